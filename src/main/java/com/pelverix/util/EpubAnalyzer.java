/*
 * Opens a book's EPUB archive and builds chapter and metadata information for it, reusing a JSON
 * cache when the cache is usable and otherwise parsing the package files. The constructor loads
 * the cached EpubInfo or parses container.xml, then the OPF, then the NCX through SAX handlers,
 * and writes the result back to the cache. The zipFile, opfPath and epubInfo set up there are
 * shared by the later readers of chapters, images and the cover. Chapter text from ".ylepub" files
 * is AES-decrypted in memory before it is returned. release() clears the state and closes the
 * archive, so it is meant to be the last call.
 */
package com.pelverix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Xml;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.old.EpubContentLoader;
import com.pelverix.exception.ServerException;
import com.pelverix.model.Book;
import com.pelverix.model.EpubInfo;
import com.umeng.analytics.MobclickAgent;

import app.content.AesHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParser;

/**
 * EPUB文件解析工具(解析OPF文件，读取章节、图片与封面)
 */
public class EpubAnalyzer {

    private static final String TAG = "AnalysisEpub";

    /**
     * Opened in the constructor and closed only by release(); every entry lookup reads from it.
     */
    private ZipFile zipFile;
    private EpubInfo epubInfo = null; // 信息
    /**
     * Zip entry path of the OPF file, such as "OEBPS/content.opf". Its directory is the base that
     * image paths are resolved against.
     */
    private String opfPath; //opf详细路径

    private Book book = null;


    /**
     * Throws when the archive cannot be opened, or when parsing is needed and no OPF path is
     * found.
     */
    public EpubAnalyzer(Book book) throws Exception {
        this.book = book;
        String path = PathUtil.getEpubBookPath(book);
        zipFile = new ZipFile(path);

        epubInfo = loadEpubInfo();

        boolean hasBookChapters = true;
        boolean hasSpineCharpterList = true;

        if (epubInfo == null) {
            hasBookChapters = false;
            hasSpineCharpterList = false;
        } else {
            if (epubInfo.getBookChapter() == null || epubInfo.getBookChapter().size() <= 0) {
                hasBookChapters = false;
            }

            if (epubInfo.getSpineCharpterList() == null || epubInfo.getSpineCharpterList().size() <= 0) {
                hasSpineCharpterList = false;
            }
        }

        // Parses again when the cache is missing or unreadable, has no extra metadata, or has
        // neither chapter list. Otherwise only opfPath is recovered, because it is not among the
        // cached fields that this code reads back.
        if (epubInfo == null || epubInfo.getExtraMap() == null || epubInfo.getExtraMap().size() <= 0 || (!hasBookChapters && !hasSpineCharpterList)) {
            epubInfo = parseEpubInfo();
            saveEpubInfo();
        } else {
            // parseEpubInfo sets opfPath itself, so only the cache path needs this call.
            opfPath = getOpfPath();
        }
    }

    public EpubInfo getEpubInfo() {
        return epubInfo;
    }

    /**
     * Failures to write are ignored. The book then has no cache and is parsed again the next time
     * it is opened.
     */
    private void saveEpubInfo() {
        if (epubInfo != null) {
            String json = GsonUtil.getGson().toJson(epubInfo);
            String bookID = this.book.getBookID();
            String path = PathUtil.getConfFilePath(bookID);
            try {
                FileUtil.saveTextToFilePath(path, json);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns null when the file is missing, empty or not valid JSON, which makes the constructor
     * parse the archive.
     */
    private EpubInfo loadEpubInfo() {
        EpubInfo epubInfo = null;
        String bookID = this.book.getBookID();
        String path = PathUtil.getConfFilePath(bookID);
        String json = null;
        try {
            json = FileUtil.getTextByFilePath(path);
        } catch (Exception e) {
        }
        if (StringUtil.isEmpty(json)) {
            return epubInfo;
        }
        Type type = new TypeToken<EpubInfo>() {
        }.getType();
        try {
            epubInfo = GsonUtil.getGson().fromJson(json, type);
        } catch (Exception e) {
        }
        return epubInfo;
    }

    /**
     * Collects the whole stream and decodes it with the platform default charset. The caller
     * closes the stream.
     */
    private String readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bb = new byte[1024];
        int len;
        while ((len = inputStream.read(bb)) != -1) {
            out.write(bb, 0, len);
        }
        return new String(out.toByteArray());
    }

    /**
     * 传入一个或多个可能的文件路径
     * 如果文件不存在，则返回null
     */
    private InputStream openEntry(String... fileNames) throws Exception {
        // Entries are scanned in archive order and the first match wins. An entry matches when its
        // name equals the first name, ends with it, or equals the optional second name. Example:
        // "../Text/ch1.xhtml" becomes "Text/ch1.xhtml" and matches "OEBPS/Text/ch1.xhtml" by
        // suffix.
        if (zipFile != null && fileNames != null && fileNames.length != 0) {

            // Every "../" is removed, not only a leading one.
            String fileName = fileNames[0].replace("../", "");
            String fileName2 = fileNames.length > 1 ? fileNames[1] : null;

            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = entries.nextElement();

                String fn = zipEntry.getName();

                if (fileName.equals(zipEntry.getName())) {
                    return zipFile.getInputStream(zipEntry);
                }

                if (fn.endsWith(fileName)) {
                    return zipFile.getInputStream(zipEntry);
                }

                if (fileName2 != null) {
                    if (fileName2.equals(zipEntry.getName())) {
                        return zipFile.getInputStream(zipEntry);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Strips every "../" only when the path starts with one. Example: "../Images/a.png" becomes
     * "Images/a.png", while "Images/../a.png" is left as it is.
     */
    private static String normalizePath(String path) {
        if(StringUtil.isNotEmpty(path)){
            if(path.startsWith("../")){
                return path.replace("../","");
            }
        }
        return path;
    }

    /**
     * 获取图片宽高，如果无法获取，宽高均为0
     *
     * @param imgPath 图片相对OPF文件所在目录的路径
     */
    public int[] getImageSize(String imgPath) {
        // Example: with opfPath "OEBPS/content.opf", the path "../Images/a.png" becomes the key
        // "OEBPS/Images/a.png".
        int[] res = new int[]{0, 0};

        imgPath = normalizePath(imgPath);

        String entryPathKey = getBasePath(opfPath) + imgPath;

        if (StringUtil.isNotEmpty(imgPath)) {
            byte[] imgData = readEntryBytes(entryPathKey);
            if (imgData == null) {
                return res;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the image header is decoded, so no bitmap memory is allocated just to learn the
            // size.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(imgData, 0, imgData.length, options);
            res[0] = options.outWidth;
            res[1] = options.outHeight;
        }

        return res;
    }

    /**
     * 获取图片宽高，如果无法获取，宽高均为0
     *
     * @param imgPath 图片文件路径
     */
    public static int[] getImageSizeFromFile(String imgPath) {
        // Works like getImageSize but reads a file on disk instead of an archive entry. Read
        // errors are printed, and the {0, 0} result is then returned.
        int[] res = new int[]{0, 0};

        if (StringUtil.isNotEmpty(imgPath)) {
            try {
                byte[] imgData = IOUtil.getFileForBytes(imgPath);
                if (imgData == null) return res;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(imgData, 0, imgData.length, options);
                res[0] = options.outWidth;
                res[1] = options.outHeight;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return res;
    }

    /**
     * 根据文件路径, 获取到文件并转换成字节数组（如果路径都不存在,则返回null）
     */
    private byte[] readEntryBytes(String entryPathKey) {
        // Returns null when the zip is absent, no entry matches, or reading fails. The stream is
        // closed in every case.
        byte[] result = null;
        if (zipFile != null) {
            InputStream is = null;
            try {
                is = openEntry(entryPathKey);
                if (is != null) {
                    // available() only sets the starting buffer size; the loop still reads to the
                    // end of the stream.
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(is.available());
                    byte[] bytes = new byte[2048];
                    int len = -1;
                    while ((len = is.read(bytes)) != -1) {
                        byteArrayOutputStream.write(bytes, 0, len);
                    }
                    result = byteArrayOutputStream.toByteArray();
                    byteArrayOutputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * 尝试取封面路径的图片，如果读取到返回图片，
     * 读取失败返回null
     */
    public Bitmap getCoverBitmap() {
        // cover_path already contains the OPF base directory, so it is passed to openEntry
        // unchanged. Any error, including a missing epubInfo, is printed and gives null.
        Bitmap res = null;
        try {
            Map<String, String> extraMap = epubInfo.getExtraMap();
            String cp = extraMap.get("cover_path");
            if (cp == null || cp.trim().length() == 0) {
                return null;
            }
            InputStream inputStream = openEntry(cp);
            if (inputStream != null) {
                res = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Prefers the navigation chapter list and falls back to the spine list when that is null or
     * empty. Spine-list entries carry no "playOrder" or "NavLevel", so those fields are set to
     * null.
     */
    public ArrayList<ChapterInfo> getChapters() throws Exception {
        ArrayList<HashMap<String, String>> chapterList = epubInfo.getBookChapter();
        if (chapterList == null || chapterList.size() == 0) {
            chapterList = epubInfo.getSpineCharpterList();
        }
        ArrayList<ChapterInfo> chapterInfos = new ArrayList<>();
        if (chapterList != null) {
            for (HashMap<String, String> map : chapterList) {
                ChapterInfo chapterInfo = new ChapterInfo();
                chapterInfo.setBookID(this.book.getBookID());
                String title = map.get("title");
                String src = map.get("src");
                String order = map.get("order");
                String playOrder = map.get("playOrder");
                String navLevel = map.get("NavLevel");
                chapterInfo.setTitle(title);
                chapterInfo.setSrc(src);
                chapterInfo.setOrder(order);
                chapterInfo.setPlayOrder(playOrder);
                chapterInfo.setNavLevel(navLevel);
                chapterInfos.add(chapterInfo);
            }
        }

        return chapterInfos;
    }


    /**
     * Unlike loadBitmap, src is not normalized here; only openEntry strips its "../" segments.
     */
    public Bitmap getImage(String src) throws Exception {
        String path = getBasePath(opfPath);
        String entryPathKey = path + src;
        Bitmap bitmap = null;
        if (StringUtil.isNotEmpty(src)) {
            InputStream is = openEntry(entryPathKey);
            if (is != null) {
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            }
        }
        return bitmap;
    }

    /**
     * Resolves the path like getImageSize and lets ImageUtil decode the bytes with the requested
     * width and height.
     */
    public Bitmap loadBitmap(String bitmapPath, int reqWidth, int reqHeight) throws Exception {

        bitmapPath = normalizePath(bitmapPath);

        String path = getBasePath(opfPath);
        String entryPathKey = path + bitmapPath;
        Bitmap bitmap = null;
        if (StringUtil.isNotEmpty(bitmapPath)) {
            byte[] imgData = readEntryBytes(entryPathKey);
            if (imgData != null) {
                bitmap = ImageUtil.getBitmap(imgData, reqWidth, reqHeight);
            }
        }
        return bitmap;
    }

    /**
     * Returns a map from chapter index, as text, to chapter content for up to count chapters
     * starting at currentChapter. Example: with currentChapter 3, count 2 and 4 chapters, only key
     * "3" is filled. A start outside the list gives null, and chapters that cannot be opened are
     * left out.
     */
    public HashMap<String, String> preloadChapters(int currentChapter, int count) throws Exception {
        long st = System.currentTimeMillis();
        HashMap<String, String> chapterMap = new HashMap<String, String>();
        try {
            String aesKey = PathUtil.getBookStoragePath(this.book);
            boolean isYlepub = PathUtil.getEpubBookPath(this.book).toLowerCase().trim().endsWith(".ylepub");
            // The spine list is used only when the navigation list is null, not when it is empty,
            // unlike getChapters.
            ArrayList<HashMap<String, String>> chapterList = epubInfo.getBookChapter();
            if (chapterList == null) {
                chapterList = epubInfo.getSpineCharpterList();
            }
            int len = chapterList.size();
            if (currentChapter < 0 || currentChapter >= len) {
                return null;
            }
            for (int i = currentChapter; i < len && i < currentChapter + count; i++) {
                String cacheKey = String.valueOf(i);
                InputStream is = openChapterStream(i, chapterList);
                // When the chapter is found in a ".ylepub" file and a storage key exists, the whole
                // chapter is decrypted in memory with the
                // first 16 characters of that key. A key shorter than 16 characters throws here,
                // and the exception is reported and rethrown.
                if (is != null && isYlepub && aesKey != null && aesKey.trim().length() > 0) {
                    byte[] bb = EpubContentLoader.readAllBytes(is);
                    AesHelper.decrypt(bb, aesKey.substring(0, 16));
                    is = new ByteArrayInputStream(bb);
                }
                if (is != null) {
                    chapterMap.put(cacheKey, readStream(is));
                    is.close();
                }
            }
        } catch (Exception e) {
            // The error is sent as an analytics event before it is rethrown to the caller.
            reportError(e, "预加载章节出错1");
            throw e;
        }
        LogUtil.i("chapterMap", "totalTime=" + (System.currentTimeMillis() - st) + ";size=" + chapterMap.size());
        return chapterMap;
    }


    /**
     * The chapter's src is URL-decoded and cut at the first "#". Example: "Text/ch%201.xhtml#p3"
     * becomes "Text/ch%201.xhtml" decoded to "Text/ch 1.xhtml". When no entry matches, the next
     * chapter's src is tried as it stands, without decoding. Errors are reported and null is
     * returned.
     */
    public InputStream openChapterStream(int index, ArrayList<HashMap<String, String>> chapterList) {
        InputStream inputStream = null;
        try {
            if (chapterList == null || chapterList.size() == 0) {
                return null;
            }
            if (index >= 0 && index < chapterList.size()) {
                String path = chapterList.get(index).get("src");
                try {
                    path = Uri.decode(path);
                } catch (Exception e2) {
                    // When decoding fails, the raw src is used.
                    path = chapterList.get(index).get("src");
                }
                int fileEndIndex = path.indexOf("#");
                if (fileEndIndex >= 0)
                    path = path.substring(0, fileEndIndex);
                String entryPathKey = path;
                inputStream = openEntry(entryPathKey);
                // 当前文件不存在，则读取下个文件
                if (inputStream == null) {
                    String nextPath = null;
                    if (chapterList.size() - 1 >= index + 1) {
                        nextPath = chapterList.get(index + 1).get("src");
                    }
                    inputStream = openEntry(nextPath);
                }
            }
        } catch (Exception e) {
            reportError(e, "预加载章节出错3");
            e.printStackTrace();
        }
        return inputStream;
    }

    /**
     * Chooses the navigation list, or the spine list when that is null, and delegates; errors are
     * reported under a separate label.
     */
    public InputStream openChapterStream(int index) {
        InputStream inputStream = null;
        try {
            ArrayList<HashMap<String, String>> chapterList = epubInfo.getBookChapter();
            if (chapterList == null) {
                chapterList = epubInfo.getSpineCharpterList();
            }
            inputStream = openChapterStream(index, chapterList);
        } catch (Exception e) {
            reportError(e, "预加载章节出错2");
        }
        return inputStream;
    }

    /**
     * 获取OPF文件相对路径
     */
    private String getOpfPath() throws Exception {
        // Reads META-INF/container.xml, found by a case-insensitive name match, and decrypts it
        // first for ".ylepub" books. Returns null when the archive has no container.xml.
        String opfPath = null;
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry zipEntry = entries.nextElement();
            if ("META-INF/container.xml".equalsIgnoreCase(zipEntry.getName())) {
                InputStream inputStream = zipFile.getInputStream(zipEntry);
                String aesKey = PathUtil.getBookStoragePath(this.book);
                // Only ".ylepub" files are encrypted, as in EpubContentLoader.
                boolean isYlepub = PathUtil.getEpubBookPath(this.book).toLowerCase().trim().endsWith(".ylepub");
                if (isYlepub && aesKey != null && aesKey.trim().length() > 0) {
                    byte[] bb = EpubContentLoader.readAllBytes(inputStream);
                    AesHelper.decrypt(bb, aesKey.substring(0, 16));
                    inputStream = new ByteArrayInputStream(bb);
                }
                opfPath = parseRootFilePath(inputStream);
                inputStream.close();
                break;
            }
        }

        return opfPath;
    }

    /**
     * 解析OPF文件
     */
    private EpubInfo parseEpubInfo() throws Exception {
        // Runs in a fixed order. It finds the OPF path, parses the OPF, builds the spine chapter
        // list, parses the NCX named by the OPF, chooses the final chapter list, and then saves
        // the cover image. The OPF and NCX are each retried with parseTolerant when the strict
        // parse throws.
        int order = 0;
        EpubInfo epubInfo = new EpubInfo();
        Map<String, String> infoMap = epubInfo.getExtraMap();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        opfPath = getOpfPath();

        if (StringUtil.isEmpty(opfPath)) {
            throw new Exception("opfURL is null");
        }

        String path = getBasePath(opfPath);

        SAXParser parser = factory.newSAXParser();
        XMLReader reader = parser.getXMLReader();
        // 禁止解析外部实体
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception ignored) {
        }
        OpfHandler opfHandler = new OpfHandler(path);
        reader.setContentHandler(opfHandler);

        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry zipEntry = entries.nextElement();
            if (opfPath.equals(zipEntry.getName())) {
                InputStream inputStream = zipFile.getInputStream(zipEntry);
                try {
                    // Unlike container.xml, the OPF and NCX are parsed as read from the archive,
                    // without decryption.
                    reader.parse(new InputSource(inputStream));
                } catch (Exception err) {
                    reader.setContentHandler(opfHandler);
                    parseTolerant(zipFile.getInputStream(zipEntry), reader);
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                break;
            }
        }

        ArrayList<HashMap<String, String>> spineList = opfHandler.getSpineList();
        HashMap<String, HashMap<String, String>> mainfestMap = opfHandler.getManifestMap();
        // The NCX path from the OPF is relative to the OPF directory, and the result is compared
        // with entry names exactly.
        String ncx = path + opfHandler.getNcxPath();

        infoMap.put("author", opfHandler.getAuthor());
        infoMap.put("title", opfHandler.getTitle());
        infoMap.put("summary", opfHandler.getSummary());
        infoMap.put("publisher", opfHandler.getPublisher());
        infoMap.put("language", opfHandler.getLanguage());
        infoMap.put("subject", opfHandler.getSubject());
        infoMap.put("update_date", opfHandler.getUpdateDate());
        infoMap.put("cover_path", path + opfHandler.getCoverPath());

        ArrayList<HashMap<String, String>> charpterList = new ArrayList<>();
        if (spineList != null && mainfestMap != null) {
            for (Map<String, String> map : spineList) {
                if (map == null) {
                    continue;
                }
                // Spine items whose id has no manifest entry are skipped, so order counts only the
                // chapters that were kept.
                Map<String, String> hmap = mainfestMap.get("" + map.get("id"));
                if (hmap != null) {
                    HashMap<String, String> smap = new HashMap<String, String>();
                    smap.put("id", hmap.get("id"));
                    smap.put("title", hmap.get("title"));
                    smap.put("src", hmap.get("src"));
                    smap.put("order", "" + order);
                    charpterList.add(smap);
                    order++;
                }
            }
        }
        if (charpterList.size() > 0) {
            epubInfo.setSpineCharpterList(charpterList);
        }

        NavHandler navHandler = new NavHandler(path);
        reader.setContentHandler(navHandler);

        entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry zipEntry = entries.nextElement();
            if (ncx.equals(zipEntry.getName())) {
                InputStream inputStream = zipFile.getInputStream(zipEntry);
                try {
                    reader.parse(new InputSource(inputStream));
                } catch (Exception err) {
                    parseTolerant(zipFile.getInputStream(zipEntry), reader);
                }
                inputStream.close();
                break;
            }
        }
        ArrayList<HashMap<String, String>> chapterList = navHandler.getChapterList();

        // The spine-based list replaces the navigation list when the NCX gives none, or when it
        // has more than five fewer entries than the spine. Example: with 10 navigation entries, a
        // spine of 16 gives 15 < 16, so the list is rebuilt; a spine of 15 keeps the NCX list.
        if (chapterList == null || chapterList.size() < 1) {
            chapterList = buildChapterList(spineList, mainfestMap);
        } else {
            if (chapterList.size() + 5 < charpterList.size()) {
                chapterList = buildChapterList(spineList, mainfestMap);
            }
        }
        if (chapterList != null && chapterList.size() > 0) {
            epubInfo.setBookChapter(chapterList);
        }

        // The cover is copied to the book's cover file on disk. Any failure is ignored and leaves
        // epubInfo unchanged.
        String cormPath = infoMap.get("cover_path");
        String coverFile = PathUtil.getBookCoverPath(this.book);
        if (StringUtil.isNotEmpty(cormPath)) {
            try {
                InputStream inputStream = openEntry(cormPath);
                IOUtil.saveFileForInputStream(coverFile, inputStream);
            } catch (Exception e) {
            }
        }

        return epubInfo;
    }

    /**
     * Wraps the stack trace in a ServerException only to get its interface name and key map. The
     * full trace is then sent as "err_msg" in an analytics event with value 1.
     */
    private void reportError(Exception e, String desc) {
        String errMsg = ExceptionUtil.getStackTrace(e);
        ServerException se = new ServerException(desc, errMsg);
        se.setUserTips(desc);
        Map<String, String> keyMap = se.getKeyMap();
        if (keyMap == null) {
            keyMap = new HashMap<>();
        }
        keyMap.put("err_msg", errMsg);
        MobclickAgent.onEventValue(SupperApplication.getInstance(),
                se.getInterfaceName(), keyMap, 1);
    }

    /**
     * 解析container.xml，取出OPF文件位置
     */
    private String parseRootFilePath(InputStream inputStream) throws IOException {
        // Returns the full-path of the first rootfile tag that has a non-blank value. Parse errors
        // are printed and give the value found so far, which is usually null.
        String opf = null;
        if (inputStream != null) {
            try {
                XmlPullParser parserXml = Xml.newPullParser();
                parserXml.setInput(inputStream, "UTF-8");

                int eventType = parserXml.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            String tag = parserXml.getName();
                            if (tag.equalsIgnoreCase("rootfile")) {
                                opf = parserXml.getAttributeValue(null, "full-path");
                            }
                            break;
                    }
                    if (opf != null && opf.trim().length() > 0) {
                        break;
                    }
                    eventType = parserXml.next();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return opf;
    }


    /**
     * Builds chapters from the spine in reading order, giving each the same order and playOrder
     * starting at 0 and a NavLevel of "0". Spine items missing from the manifest are skipped
     * without using up an order number.
     */
    private ArrayList<HashMap<String, String>> buildChapterList(ArrayList<HashMap<String, String>> spineList, HashMap<String, HashMap<String, String>> mainfestMap) {
        ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
        int order = 0;
        if (spineList != null && mainfestMap != null) {
            for (Map<String, String> map : spineList) {
                HashMap<String, String> smap = new HashMap<String, String>();
                if (map == null) {
                    continue;
                }
                Map<String, String> hmap = mainfestMap.get("" + map.get("id"));
                if (hmap != null) {
                    smap.put("id", hmap.get("id"));
                    smap.put("title", hmap.get("title"));
                    smap.put("src", hmap.get("src"));
                    smap.put("order", "" + order);
                    smap.put("playOrder", "" + order);
                    smap.put("NavLevel", "0");
                    result.add(smap);
                    order++;
                }
            }
        }
        return result;
    }

    /**
     * Keeps everything up to and including the last "/". Example: "OEBPS/content.opf" gives
     * "OEBPS/", and "content.opf" gives "".
     */
    private String getBasePath(String url) {
        String path = "";
        if (StringUtil.isNotEmpty(url) && url.contains("/")) {
            path = url.substring(0, url.lastIndexOf("/") + 1);
        }
        return path;
    }

    /**
     * The retry pass for XML that the strict parser rejected. Lines are joined without newlines,
     * and entity references are removed, such as "&nbsp;" or "&#160;". The text is then fed to the
     * reader's current content handler. Content of 10 characters or fewer is not parsed. Errors
     * are wrapped in a new exception, and both streams are always closed.
     */
    private void parseTolerant(InputStream inputStream, XMLReader reader) throws Exception {
        StringBuilder sb = new StringBuilder();
        BufferedReader bf = null;
        try {
            bf = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bf.readLine()) != null) {
                line = line.replaceAll("&[a-z|A-Z|0-9]{1,8};", "").replaceAll("&#[0-9]{1,5};", "");
                sb.append(line);
            }
            if (sb.length() > 10) {
                InputSource inputSource = new InputSource(new ByteArrayInputStream(sb.toString().getBytes()));
                reader.parse(inputSource);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "processRetryErr:" + e.getMessage());
            throw new Exception("解析书籍信息出错！errMsg=" + e.getMessage());
        } finally {
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Clears the metadata and navigation chapter list and closes the archive. Methods that read
     * epubInfo or zipFile afterwards fail, so this is meant to be the last call.
     */
    public void release() {
        if (this.epubInfo == null)
            return;
        if (this.epubInfo.getExtraMap() != null) {
            this.epubInfo.getExtraMap().clear();
        }
        if (this.epubInfo.getBookChapter() != null) {
            this.epubInfo.getBookChapter().clear();
        }
        this.epubInfo = null;
        if (zipFile != null) {
            try {
                // A failure to close is ignored, because the analyzer is not used after release.
                zipFile.close();
            } catch (IOException e) {

            }
        }
    }

}
