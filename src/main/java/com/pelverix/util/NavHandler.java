package com.pelverix.util;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the table of contents of an EPUB: the navPoints of an NCX (nested points give deeper
 * NavLevel values), or the links of an EPUB 3 nav document. Each chapter gets id, title, src
 * (basePath + the link, an archive entry name), order, playOrder and NavLevel (0 = top).
 */
public class NavHandler extends DefaultHandler {

    private final String basePath;

    private ArrayList<HashMap<String, String>> chapterList;

    /**
     * NCX navPoints still open; the top one receives the label and content read inside it.
     */
    private ArrayList<HashMap<String, String>> openPoints;

    private boolean inLabelText;
    private HashMap<String, String> openLink;
    private int navDepth;

    /**
     * Only the first nav element (the table of contents) of a nav document is read.
     */
    private boolean tocRead;
    private StringBuilder text;

    public NavHandler(String basePath) {
        // A null base becomes "", so src values never start with "null".
        this.basePath = basePath == null ? "" : basePath;
        // Called here as well, so the lists exist before any parse and getChapterList on an
        // unparsed handler gives an empty list.
        startDocument();
    }

    @Override
    public void startDocument() {
        chapterList = new ArrayList<HashMap<String, String>>();
        openPoints = new ArrayList<HashMap<String, String>>();
        inLabelText = false;
        openLink = null;
        navDepth = 0;
        tocRead = false;
        text = null;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String name = OpfHandler.localName(localName, qName);
        if ("navPoint".equals(name)) {
            HashMap<String, String> point = new HashMap<String, String>();
            point.put("id", attributes.getValue("id"));
            point.put("playOrder", attributes.getValue("playOrder"));
            // The level is the number of enclosing navPoints still open: 0 at the top, 1 inside
            // one point, and so on.
            point.put("NavLevel", String.valueOf(openPoints.size()));
            openPoints.add(point);
            // Added when it opens, so a parent always precedes its children in the list and in
            // order.
            add(point);
        } else if ("text".equals(name) && !openPoints.isEmpty()) {
            inLabelText = true;
            text = new StringBuilder();
        } else if ("content".equals(name) && !openPoints.isEmpty()) {
            String src = attributes.getValue("src");
            if (src != null) {
                openPoints.get(openPoints.size() - 1).put("src", basePath + src);
            }
        } else if ("nav".equals(name) && !tocRead) {
            // Counts nested nav elements, so the table of contents ends only when the outermost
            // one closes.
            navDepth++;
        } else if ("a".equals(name) && navDepth > 0) {
            String href = attributes.getValue("href");
            if (href != null) {
                openLink = new HashMap<String, String>();
                openLink.put("id", attributes.getValue("id"));
                openLink.put("src", basePath + href);
                // Links of a nav document all sit at level 0; list nesting is not tracked.
                openLink.put("NavLevel", "0");
                text = new StringBuilder();
            }
        }
    }

    private void add(HashMap<String, String> chapter) {
        // Order is the position among all entries, including points later dropped for lacking a
        // src; if the second of three points has none, the kept ones get orders 0 and 2.
        String order = String.valueOf(chapterList.size());
        chapter.put("order", order);
        // Without a playOrder attribute, the order stands in for it.
        if (chapter.get("playOrder") == null) {
            chapter.put("playOrder", order);
        }
        chapterList.add(chapter);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (text != null) {
            text.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = OpfHandler.localName(localName, qName);
        if ("navPoint".equals(name) && !openPoints.isEmpty()) {
            openPoints.remove(openPoints.size() - 1);
        } else if ("text".equals(name) && inLabelText) {
            HashMap<String, String> point = openPoints.get(openPoints.size() - 1);
            // Only the first label text of a point is kept.
            if (point.get("title") == null) {
                point.put("title", text.toString().trim());
            }
            inLabelText = false;
            text = null;
        } else if ("a".equals(name) && openLink != null) {
            // All character data inside the link, including that of nested elements, makes up the
            // title.
            openLink.put("title", text.toString().trim());
            add(openLink);
            openLink = null;
            text = null;
        } else if ("nav".equals(name) && navDepth > 0) {
            navDepth--;
            tocRead = navDepth == 0;
        }
    }

    /**
     * Chapters in document order; navPoints without a content src are left out.
     */
    public ArrayList<HashMap<String, String>> getChapterList() {
        ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
        for (HashMap<String, String> chapter : chapterList) {
            if (chapter.get("src") != null) {
                result.add(chapter);
            }
        }
        return result;
    }
}
