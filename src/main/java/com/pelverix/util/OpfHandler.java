package com.pelverix.util;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads an EPUB package file (OPF): the Dublin Core metadata, the manifest, the spine, and where
 * the table of contents (NCX, or the EPUB 3 nav document) and the cover image are. Manifest "src"
 * values carry the OPF folder (basePath) in front, so they are entry names of the archive; the
 * NCX and cover paths stay relative to that folder. Parsing again (a tolerant second try) starts
 * from scratch.
 */
public class OpfHandler extends DefaultHandler {

    private final String basePath;

    private ArrayList<HashMap<String, String>> spineList;
    private HashMap<String, HashMap<String, String>> manifestMap;
    private HashMap<String, String> hrefById;
    private HashMap<String, String> metadata;

    private String ncxPath;
    private String navPath;
    private String tocId;
    private String coverId;
    private String coverHref;

    private StringBuilder text;

    public OpfHandler(String basePath) {
        // A null base becomes "", so manifest src values never start with "null".
        this.basePath = basePath == null ? "" : basePath;
        startDocument();
    }

    @Override
    public void startDocument() {
        spineList = new ArrayList<HashMap<String, String>>();
        manifestMap = new HashMap<String, HashMap<String, String>>();
        hrefById = new HashMap<String, String>();
        metadata = new HashMap<String, String>();
        ncxPath = null;
        navPath = null;
        tocId = null;
        coverId = null;
        coverHref = null;
        text = null;
    }

    /**
     * Uses qName when the parser is not namespace aware and gives no local name, then drops any
     * prefix: "dc:title" gives "title".
     */
    static String localName(String localName, String qName) {
        String name = localName != null && localName.length() > 0 ? localName : qName;
        int colon = name.indexOf(':');
        return colon >= 0 ? name.substring(colon + 1) : name;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String name = localName(localName, qName);
        if ("item".equals(name)) {
            String id = attributes.getValue("id");
            String href = attributes.getValue("href");
            String mediaType = attributes.getValue("media-type");
            String properties = attributes.getValue("properties");
            // Items without an id or href are left out of the manifest and of every path lookup.
            if (id == null || href == null) {
                return;
            }
            hrefById.put(id, href);
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("id", id);
            // The id stands in as title until something else names the item.
            item.put("title", id);
            item.put("src", basePath + href);
            manifestMap.put(id, item);
            // When several items qualify, the last one wins; the same goes for navPath and
            // coverHref.
            if ("application/x-dtbncx+xml".equals(mediaType)) {
                ncxPath = href;
            }
            if (properties != null && properties.contains("nav")) {
                navPath = href;
            }
            if (properties != null && properties.contains("cover-image")) {
                coverHref = href;
            }
        } else if ("itemref".equals(name)) {
            String idref = attributes.getValue("idref");
            if (idref != null) {
                // Spine entries carry only the id; the file is found through getManifestMap.
                HashMap<String, String> ref = new HashMap<String, String>();
                ref.put("id", idref);
                spineList.add(ref);
            }
        } else if ("spine".equals(name)) {
            tocId = attributes.getValue("toc");
        } else if ("meta".equals(name)) {
            // The EPUB 2 way of naming the cover; it points at a manifest id, resolved in
            // getCoverPath.
            if ("cover".equals(attributes.getValue("name"))) {
                coverId = attributes.getValue("content");
            }
        } else if ("title".equals(name) || "creator".equals(name) || "description".equals(name)
                || "publisher".equals(name) || "language".equals(name) || "subject".equals(name)
                || "date".equals(name)) {
            // Collection starts here, and the element that closes next stores the text under its
            // local name.
            text = new StringBuilder();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (text != null) {
            text.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Only a closing element that follows one of the metadata starts is of interest here.
        if (text == null) {
            return;
        }
        String name = localName(localName, qName);
        // The first value of each field wins (e.g. the first of several authors).
        if (!metadata.containsKey(name)) {
            metadata.put(name, text.toString().trim());
        }
        text = null;
    }

    public ArrayList<HashMap<String, String>> getSpineList() {
        // The handler's own list; a later parse builds new lists and leaves this one as it was.
        return spineList;
    }

    public HashMap<String, HashMap<String, String>> getManifestMap() {
        return manifestMap;
    }

    /**
     * The NCX named by the spine's toc or by its media type; EPUB 3 books without one give their
     * nav document. "" when there is none.
     */
    public String getNcxPath() {
        // A toc id that names no manifest item is passed over in favour of the media-type match.
        if (tocId != null && hrefById.containsKey(tocId)) {
            return hrefById.get(tocId);
        }
        if (ncxPath != null) {
            return ncxPath;
        }
        return navPath == null ? "" : navPath;
    }

    /**
     * The cover image: the manifest item named by &lt;meta name="cover"&gt;, else the item marked
     * cover-image; "" when there is none.
     */
    public String getCoverPath() {
        // A cover meta pointing at a missing manifest id falls back to the cover-image item.
        if (coverId != null && hrefById.containsKey(coverId)) {
            return hrefById.get(coverId);
        }
        return coverHref == null ? "" : coverHref;
    }

    public String getTitle() {
        // These getters give null when the field is absent, else the trimmed text of its first
        // occurrence.
        return metadata.get("title");
    }

    public String getAuthor() {
        return metadata.get("creator");
    }

    public String getSummary() {
        return metadata.get("description");
    }

    public String getPublisher() {
        return metadata.get("publisher");
    }

    public String getLanguage() {
        return metadata.get("language");
    }

    public String getSubject() {
        return metadata.get("subject");
    }

    public String getUpdateDate() {
        return metadata.get("date");
    }
}
