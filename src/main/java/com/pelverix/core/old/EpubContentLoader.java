/*
 * Reads the chapters of an EPUB book and turns each chapter into a list of showable items for the
 * reader. The constructor opens the book through EpubAnalyzer and, for files ending in ".ylepub",
 * picks a decryption key from the book's fields. initSpacing loads the chapter list and then the
 * current chapter and, when paying rules allow, its neighbours. readContent enforces the purchase
 * rules, reads or decrypts the chapter, and cuts it down to the part between its own anchor and
 * the next chapter's anchor. splitIntoPages strips markup through cleanHtml into paragraph and
 * image markers and emits items. bookExtraInfo is fetched lazily and shared by all the paying
 * checks.
 */
package com.pelverix.core.old;

import android.content.Context;
import android.graphics.Bitmap;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.activity.R2aActivity;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.db.BookExtraInfoDao;
import com.pelverix.exception.EpubNeedBuyException;
import com.pelverix.model.Book;
import com.pelverix.model.BookExtraInfo;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.EpubAnalyzer;
import com.pelverix.util.PathUtil;
import app.content.AesHelper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlcleaner.HtmlCleaner;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Node;

public class EpubContentLoader extends BookPageBuilder {

    /**
     * Source of the book's extra info and its purchase records, used by every paying check below.
     */
    BookExtraInfoDao database;

    /**
     * Stays null until first needed, and is fetched only when the book has a score above zero.
     */
    BookExtraInfo bookExtraInfo = null;

    /**
     * Matches SVG-style image tags; group 1 holds the xlink:href value.
     */
    private static final String imageHrefPattern = "<image[^>]*\\s+xlink:href\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";
    public final static String imgPattern = "<img[^>]*\\s+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";
    /**
     * Like imgPattern, but the quotes are optional, so unquoted src values also match; group 1
     * holds the URL.
     */
    public final static String imgPatternLoose = "<img[^>]*\\s+src\\s*=\\s*['\"]*([^'\"]+)['\"]*[^>]*>";
    /**
     * Set only for ".ylepub" books; readContent uses its first 16 characters as the AES key.
     */
    private String decryptKey = null;
    private boolean isYlepub = false;


    public EpubContentLoader(Context context, ReaderStyle readerStyle, ReadRecord readRecord, Book book, BookExtraInfoDao db) throws Exception {
        super(context, readerStyle, readRecord, book);
        long start = System.currentTimeMillis();
        bookHelper = new EpubAnalyzer(book);
        LogUtil.i(logTag, "new AnalysisEpub(),usedTime=" + (System.currentTimeMillis() - start));
        String p = PathUtil.getEpubBookPath(book);
        // Trimmed and lower-cased first, so the extension test ignores case and trailing blanks.
        isYlepub = p.toLowerCase().trim().endsWith(".ylepub");
        this.database = db;
        if (isYlepub) {
            // Key choice in order: the book's nbk value, else bookKey2 if it is longer than 10
            // characters, else the book's storage path.
            String bn = book.getNbk();
            if (StringUtil.isEmpty(bn) && book.getBookKey2() != null && book.getBookKey2().length() > 10) {
                bn = book.getBookKey2();
            }

            if (StringUtil.isEmpty(bn)) {
                bn = PathUtil.getBookStoragePath(book);
            }
            setDecryptKey(bn);
        }
    }

    /**
     * Order matters: resetPosition returns at once if the chapter list is still null or empty.
     */
    public void initSpacing() throws Exception {
        loadChapterList();
        resetPosition();
    }

    private void resetPosition() throws Exception {
        if (chapters == null || chapters.size() == 0) {
            return;
        }

        // The current chapter is always loaded; its neighbours are loaded only when reading them
        // is allowed.
        int currentIndex = readRecord.getChapterIndex();
        loadChapter(true, currentIndex);
        if (bookExtraInfo == null && book.getBookScore() > 0) {
            bookExtraInfo = database.getExtraInfo(book.getBookID());
        }
        User loginUser = AppPreferences.getUser();

        boolean canReadAll = false;

        VipInfo vipInfo = AppPreferences.getVipInfo();

        // A VIP book read while the user has VIP free time left counts as fully readable.
        if (book.isVip() && vipInfo != null && vipInfo.getVipFreeTime() > 0) {
            canReadAll = true;
        }

        // Otherwise a logged-in user can read everything only if a purchase record exists for this
        // book.
        if (loginUser != null && !canReadAll) {
            String userID = loginUser.getUserID();
            canReadAll = database.hasBuyRecordForBook(book.getBookID(), userID);
        }
        // Example with freeCount 5 and currentIndex 4: the next index 5 is not below 5, so chapter
        // 5 is loaded only when the user may read all, the book is free, or no extra info exists.
        if (canReadAll || bookExtraInfo == null || book.getBookScore() <= 0 || currentIndex + 1 < bookExtraInfo.getFreeCount()) {
            loadChapter(true, currentIndex + 1);
        }
        // Same rule for the previous chapter; with currentIndex 4 and freeCount 5, index 3 is
        // below 5, so it loads.
        if (canReadAll || bookExtraInfo == null || book.getBookScore() <= 0 || currentIndex - 1 < bookExtraInfo.getFreeCount()) {
            loadChapter(true, currentIndex - 1);
        }
    }

    @Override
    public void loadChapterList() throws Exception {
        long start = System.currentTimeMillis();

        String coverPath = PathUtil.getBookCoverPath(book);
        // The cover is written at quality 90 only when no file exists yet, and the cover URL is
        // updated only if the save succeeded.
        if (!IOUtil.fileExist(coverPath)) {//保存封面
            Bitmap bitmap = bookHelper.getCoverBitmap();
            if (bitmap != null) {
                boolean success = false;
                try {
                    success = IOUtil.saveBitmap(coverPath, bitmap, 90);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (success) {
                    book.setBookCoverURL(coverPath);
                }
            }
        }

        chapters = bookHelper.getChapters();
        LogUtil.i(logTag, "loadChapterInfoList(),usedTime=" + (System.currentTimeMillis() - start));
    }

    @Override
    public String readContent(int chapterIndex) throws Exception {
        // Loaded lazily here as well, since readContent can run before resetPosition.
        if (bookExtraInfo == null && book.getBookScore() > 0) {
            bookExtraInfo = database.getExtraInfo(book.getBookID());
        }

        VipInfo vipInfo = AppPreferences.getVipInfo();

        // The purchase check is skipped for VIP books during VIP free time and whenever global
        // free reading is on.
        boolean needPayCheck = true;

        if (book.isVip() && vipInfo != null && vipInfo.getVipFreeTime() > 0) {
            needPayCheck = false;
        }

        if (needPayCheck && User.hasGlobalFree()) {
            needPayCheck = false;
        }

        if (needPayCheck) {
            // Only priced books are checked, and only chapters at or after the free count; a user
            // who is not logged in is looked up with a null user ID.
            if (R2aActivity.getPayInfo(book).getPayNum() > 0) {
                if (bookExtraInfo != null && chapterIndex >= bookExtraInfo.getFreeCount()) {
                    User loginUser = AppPreferences.getUser();
                    String userID = null;
                    if (loginUser != null) {
                        userID = loginUser.getUserID();
                    }
                    boolean isHasBuyRecord = database.hasBuyRecordForBook(book.getBookID(), userID);
                    boolean canRead = isHasBuyRecord;
                    if (User.hasGlobalFree()) {
                        canRead = true;
                    }
                    if (!canRead) {
                        // The chapter index travels with the exception so the caller knows which
                        // chapter needs buying.
                        throw new EpubNeedBuyException("需要购买!", chapterIndex);
                    }
                }
            }
        }

        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        StringBuilder content = null;
        long start = System.currentTimeMillis();


        int size = chapters.size();
        // Clamps the index into the chapter list: a negative index becomes 0, and one past the end
        // becomes the last chapter.
        if (chapterIndex < 0) {
            chapterIndex = 0;
        } else if (chapterIndex >= size) {
            chapterIndex = size - 1;
        }
        if (size > 0 && chapterIndex >= size - 1) {
            chapterIndex = size - 1;
        }

        String contentStart = null;
        String contentEnd = null;
        String chapterSrc = chapters.get(chapterIndex).getSrc();
        // Example: the src "text/ch1.xhtml#sec2" gives contentStart "sec2"; a src without '#'
        // leaves it null, so copying starts at the top.
        int positionOfSharpChar = chapterSrc.indexOf("#");
        if (positionOfSharpChar >= 0) {
            contentStart = chapterSrc.split("#")[1];
        }

        if (chapterIndex + 1 <= size - 1)//下一章的开始即使本章的结束
        {
            // Example: the next src "text/ch1.xhtml#sec3" gives contentEnd "sec3"; if that anchor
            // is in another file, no matching id is found and copying runs to the end of this
            // file.
            String nextChapterSrc = chapters.get(chapterIndex + 1).getSrc();
            if (nextChapterSrc != null && nextChapterSrc.contains("#")) {
                String[] nexts = nextChapterSrc.split("#");
                contentEnd = nexts[1];
            }
        }

        try {
            inputStream = bookHelper.openChapterStream(chapterIndex);

            // Encrypted chapters are read whole, decrypted in place with the first 16 key
            // characters, then decoded with the platform default charset; if decryption fails,
            // content stays null and null is returned.
            if (isYlepub) {
                if (decryptKey != null) {
                    inputStreamReader = new InputStreamReader(inputStream);
                    byte[] temp = readAllBytes(inputStream);
                    try {
                        // decrypts the buffer in place
                        AesHelper.decrypt(temp, decryptKey.substring(0, 16));
                        content = new StringBuilder(new String(temp));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else {
                    // Without a key, a placeholder of two full-width spaces is returned; the
                    // finally block still closes the stream.
                    return "　　";
                }
            }

        else

        {
            try {
                inputStreamReader = new InputStreamReader(inputStream);
                // readLine drops line terminators and lines are joined with nothing between them,
                // so line breaks in plain files never become paragraph markers in cleanHtml.
                bufferedReader = new BufferedReader(inputStreamReader, 16 * 1024);
                StringBuilder lines = new StringBuilder();
                String line = bufferedReader.readLine();
                while (line != null) {
                    lines.append(line);
                    line = bufferedReader.readLine();
                }
                content = lines;
            } catch (Exception e1) {
                // On a read failure the error is logged and content stays null, so null is
                // returned.
                LogUtil.e(logTag, "Exception", e1);
            } finally {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
            }
        }

    } finally

    {
        // Runs on every path, including the early return; close errors are logged, not thrown.
        try {
            if (inputStreamReader != null) {
                inputStreamReader.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }

        } catch (Exception e) {
            LogUtil.e(logTag, "IO Close Exception", e);
        }
    }

        String res = content != null ? content.toString() : null;

        // Cutting is done only when the chapter has a start anchor or the next chapter has one.
        if (res != null && (contentStart != null || contentEnd != null))

    {
        StringBuffer contentBuf = new StringBuffer();
        try {
            HtmlCleaner cleaner = new HtmlCleaner();
            // HtmlCleaner normalizes the markup before Jsoup parses it, so ids are compared on
            // well-formed top-level nodes.
            String htmlData = cleaner.getInnerHtml(cleaner.clean(res));
            Document doc = Jsoup.parse(htmlData);
            List<Node> childNodes = doc.body().childNodes();
            boolean canStart = contentStart == null ? true : false;
            // Only the body's direct children are checked; copying begins with the child whose id
            // equals contentStart, ignoring case, and stops before the child whose id equals
            // contentEnd.
            for (Node element : childNodes) {
                String id = element.attr("id");
                if (contentStart != null) {
                    if (StringUtil.isNotEmpty(id) && id.equalsIgnoreCase(contentStart)) {
                        canStart = true;
                    }
                }
                if (canStart) {
                    if (contentEnd != null) {
                        // The end anchor is tested only once copying has started, so an end anchor
                        // placed before the start anchor is ignored.
                        if (StringUtil.isNotEmpty(id) && id.equalsIgnoreCase(contentEnd)) {
                            break;
                        }
                    }
                    String val = element.toString();
                    if (val != null) {
                        val = val.trim();
                        if (val.length() != 0) {
                            contentBuf.append(val);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // If nothing was copied, for example because the anchor sits on a nested element, the
        // whole chapter text is kept.
        if (contentBuf.length() > 0) {
            res = contentBuf.toString();
        }
    }
        LogUtil.
    i(logTag,"loadChapterContet("+chapterIndex+")"+",usedTime="+(System.currentTimeMillis()-start));
        return res;
}

    /**
     * 将epub章节内容转换成showableItem列表
     *
     * @param index          章节索引
     */
    @Override
    public ArrayList<ShowableItem> splitIntoPages(String chapterContent, int index) throws Exception {
        // The list always starts with the book title added with type 3.
        long start = System.currentTimeMillis();
        ArrayList<ShowableItem> resultList = new ArrayList<ShowableItem>();
        addParagraphWithType(resultList, book.getBookTitle(), 3);

        //内容图片
        Queue<String> images = new ConcurrentLinkedQueue<>();
        // Null content becomes two full-width spaces so the parsing below always has a string.
        if (chapterContent == null) {
            chapterContent = "　　";
        }
        String start_body_tag = "<body";
        // Content starts right after the '>' of the first "<body" tag; only the all-lowercase and
        // all-uppercase spellings are found, otherwise it starts at 0.
        int bodyStart = chapterContent.indexOf(start_body_tag);
        if (bodyStart > -1) {
            bodyStart = chapterContent.indexOf(">", bodyStart);
            // If no '>' follows, indexOf gives -1, so from is 0 and the text is kept from its
            // first character.
            int from = bodyStart + 1;
            if (from > -1) {
                bodyStart = from;
            } else {
                bodyStart = 0;
            }
        } else {
            start_body_tag = "<BODY";
            bodyStart = chapterContent.indexOf(start_body_tag);
            if (bodyStart > -1) {
                bodyStart = chapterContent.indexOf(">", bodyStart);
                int from = bodyStart + 1;
                if (from > -1) {
                    bodyStart = from;
                } else {
                    bodyStart = 0;
                }
            } else {
                bodyStart = 0;
            }
        }

        String end_body_tag = "</body>";
        // The last closing body tag ends the content; without one, the content runs to the end of
        // the text.
        int bodyEnd = chapterContent.lastIndexOf(end_body_tag);
        if (bodyEnd == -1) {
            end_body_tag = "</BODY>";
            bodyEnd = chapterContent.lastIndexOf(end_body_tag);
        }

        if (bodyEnd == -1) {
            bodyEnd = chapterContent.length();
        }

        chapterContent = chapterContent.substring(bodyStart, bodyEnd);
        chapterContent = chapterContent.trim();

        // All img URLs are numbered first, then all SVG image URLs, with keys "0", "1" and so on;
        // the queue is used only to take the first image.
        Pattern p = Pattern.compile(imgPatternLoose, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(chapterContent);
        Map<String, String> imageSrcMap = new HashMap<String, String>();
        int imageIndex = 0;
        while (m.find()) {
            String url = m.group(1);
            images.add(url);
            imageSrcMap.put("" + imageIndex, url);
            imageIndex += 1;
        }
        p = Pattern.compile(imageHrefPattern, Pattern.CASE_INSENSITIVE);
        m = p.matcher(chapterContent);
        while (m.find()) {
            String url = m.group(1);
            images.add(url);
            imageSrcMap.put("" + imageIndex, url);
            imageIndex += 1;
        }
        //去掉多于<p></p>等标签
        String pureHtml = cleanHtml(chapterContent);

        int index2Begin = 0;
        // Example: "##i#text##p#more" becomes "...##i#text##p#more" and splits into "..." and
        // "text##p#more"; segment 0 is skipped, image 0 is emitted first, and after segment k
        // image k follows.
        if (pureHtml.startsWith("##i#")) {
            pureHtml = "..." + pureHtml;
            if (images.size() > 0) {
                //存在图片,去第一张图片添加到开头
                String path = images.poll();
                if (StringUtil.isNotEmpty(path)) {
                    TextParagraph txt = new TextParagraph(path);
                    resultList.add(txt);

                    String occupy = "　　";
                    PlaceholderItem occupyTxt = new PlaceholderItem(occupy);
                    resultList.add(occupyTxt);
                }
            }
            // Marks segment 0 as already handled by the image taken from the queue.
            index2Begin = 1;
        }
        // Without a leading marker, segment 0 is text, followed by image "0"; this keeps the k-th
        // marker matched to key k.
        String[] segment = pureHtml.split("##i#");
        for (int imageIndex2 = index2Begin; imageIndex2 < segment.length; imageIndex2++) {
            String segValue = segment[imageIndex2];
            if (StringUtil.isNotEmpty(segValue)) {
                // Paragraph markers split each segment; empty paragraphs, such as the one between
                // the two markers from "\r\n", become full-width-space placeholders.
                String[] pargraphs = segValue.split("##p#");
                for (String p1 : pargraphs) {
                    if (p1 == null || p1.length() == 0) {
                        p1 = "　　";
                    }
                    // Long paragraphs are cut into 2000-character chunks; 4500 characters give
                    // chunks 0-2000, 2000-4000 and 4000-4500.
                    if (p1.length() > 2000) {
                        for (int t = 0; t < p1.length(); t += 2000) {
                            int endIndex = t + 2000;
                            if (endIndex > p1.length()) {
                                endIndex = p1.length();
                            }
                            if (t == endIndex) {
                                break;
                            }
                            String tempValue = p1.substring(t, endIndex);
                            addParagraph(resultList, tempValue);
                        }
                    } else {
                        addParagraph(resultList, p1);
                    }
                }
            }

            String path = imageSrcMap.get("" + imageIndex2);
            if (StringUtil.isNotEmpty(path)) {
                // An image is added as a TextParagraph holding its URL, followed by a placeholder
                // item.
                TextParagraph txt = new TextParagraph(path);
                resultList.add(txt);
                String occupy = "　　";
                PlaceholderItem occupyTxt = new PlaceholderItem(occupy);
                resultList.add(occupyTxt);
            }
        }
        long end = System.currentTimeMillis();
        LogUtil.e(logTag, "createShowableList(),chapterIndex=" + index + ",usedTime=" + (end - start));

        // Ensures at least one item exists so the last one can be marked.
        if (resultList.size() == 0) {
            resultList.add(new PlaceholderItem("　　"));
        }
        // The last item of each chapter always gets page index 1000.
        resultList.get(resultList.size() - 1).setPageIndex(1000);
        return resultList;
    }

    private void setDecryptKey(String decryptKey) {
        this.decryptKey = decryptKey;
    }

    /**
     * Copies the stream into a byte array 16 KB at a time; an empty stream yields an empty array,
     * and the input stream is left for the caller to close.
     */
    public static byte[] readAllBytes(InputStream inputStream) throws Exception {
        final int bufLen = 16 * 0x400; // 16KB
        byte[] buf = new byte[bufLen];
        int readLen;
        ByteArrayOutputStream outputStream = null;
        DataOutputStream responseOutputStream = null;
        try {

            outputStream = new ByteArrayOutputStream(bufLen);
            responseOutputStream = new DataOutputStream(outputStream);
            readLen = inputStream.read(buf);
            while (readLen != -1) {
                responseOutputStream.write(buf, 0, readLen);
                readLen = inputStream.read(buf);
            }

        } finally {
            if (responseOutputStream != null) {
                responseOutputStream.close();
            }

            if (outputStream != null) {
                outputStream.close();
            }
        }
        // Reading the array after close works because closing a ByteArrayOutputStream has no
        // effect on its contents.
        return outputStream.toByteArray();
    }

    /**
     * Order matters: image tags become "##i#" markers before the generic tag stripping further
     * down, which would otherwise delete them.
     */
    public static String cleanHtml(String line) {
        line = line.replaceAll(imageHrefPattern, "##i#");
        line = line.replaceAll(imgPatternLoose, "##i#");
        line = line.replaceAll("<image.*src=(.*?)[^>]*?>", "##i#");
        line = line.replaceAll("<img.*src=(.*?)[^>]*?>", "##i#");
        // Opening heading tags are dropped, while closing heading tags become paragraph markers a
        // few steps later.
        line = line.replaceAll("<[h|H]+[0-9]([^/]*)>", "");
        // Matches only "<p>" and "<p/>" in any case; a <p> with attributes is turned into two
        // spaces further down instead.
        line = line.replaceAll("<(?i)p[/]?>", "##p#");
        line = line.replaceAll("<(?i)b[/]?>", "##p#");
        line = line.replaceAll("<(?i)br[/]?>", "##p#");
        line = line.replaceAll("</(h|H)[0-9]>", "##p#");
        // Every closing tag left at this point is removed, along with the text-free markup it
        // carries.
        line = line.replaceAll("</([^>]*)>", "");
        line = line.replaceAll("<div(/s)*[^>]*>", "");
        line = line.replaceAll("<p(/s)*[^>]*>", "  ");
        // Strips any remaining opening tag, including those with attributes.
        line = line.replaceAll("<[a-zA-Z]+[1-9]?[^><]*>", "");
        // Each CR and LF becomes its own marker, so "\r\n" yields two markers and an empty
        // paragraph between them.
        line = line.replaceAll("[\n\r]", "##p#");

        line = line.replaceAll(
                "(<script[\\s\\S]+</script *>)|( no[\\s\\S]*=)|(<iframe[\\s\\S]+</iframe *>)"
                        + "|(<frameset[\\s\\S]+</frameset *>)|(<style[\\s\\S]+</style *>)", "");

        // Decodes a fixed set of named and numeric entities; "&nbsp;" becomes a plain space.
        line = line.replaceAll("&(quot|#34);", "\"");
        line = line.replaceAll("&(amp|#38);", "&");
        line = line.replaceAll("&(lt|#60);", "<");
        line = line.replaceAll("&(gt|#62);", ">");
        line = line.replaceAll("&(nbsp|#160);", " ");
        line = line.replaceAll("&(iexcl|#161);", "\u00a1");
        line = line.replaceAll("&(cent|#162);", "\u00a2");
        line = line.replaceAll("&(pound|#163);", "\u00a3");
        line = line.replaceAll("&(yen|#165);", "\u00a5");
        line = line.replaceAll("&(copy|#169);", "\u00a9");
        line = line.replaceAll("&(trade|#153);", "\u2122");

        line = line.replaceAll("&145;", "\u2018");
        line = line.replaceAll("&146;", "\u2019");
        line = line.replaceAll("&147;", "\u201c");
        line = line.replaceAll("&148;", "\u201d");
        line = line.replaceAll("&ldquo;", "\u201c");
        line = line.replaceAll("&rdquo;", "\u201d");

        // Any numeric entity not decoded above, such as "&#8212;", is dropped.
        line = line.replaceAll("&#(\\d+);", "");
        line = line.trim();
        return line;
    }

    @Override
    public void reset() {
        // The analyzer is released after the base reset; it may be null here.
        super.reset();
        if (bookHelper != null) {
            bookHelper.release();
        }
    }

    /**
     * Returns STATE_NEED_PAY only for a priced book outside VIP free time, with extra info known,
     * a start position at or after the free count, and no purchase record; any exception yields
     * STATE_OK.
     */
    @Override
    public int getOnlineTaskCode(int startPosition) {
        try {
            if (bookExtraInfo == null && book.getBookScore() > 0) {
                bookExtraInfo = database.getExtraInfo(book.getBookID());
            }

            VipInfo vipInfo = AppPreferences.getVipInfo();

            boolean needPayCheck = true;
            if (book.getBookScore() <= 0) {
                needPayCheck = false;
            } else if (book.isVip() && vipInfo != null && vipInfo.getVipFreeTime() > 0) {
                // VIP用户免费
                needPayCheck = false;
            }
            // Unlike readContent, this check does not consult global free reading or the book's
            // pay info.
            if (needPayCheck && bookExtraInfo != null && startPosition >= bookExtraInfo.getFreeCount()) {
                // 章节已经超过免费章节ID
                User loginUser = AppPreferences.getUser();
                String userID = null;
                if (loginUser != null) {
                    userID = loginUser.getUserID();
                }
                boolean isHasBuyRecord = database.hasBuyRecordForBook(book.getBookID(), userID);
                if (!isHasBuyRecord) {
                    // 如果该用户没有购买记录,返回“需要购买”
                    return DownloadOnLineFreeBookTask.STATE_NEED_PAY;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DownloadOnLineFreeBookTask.STATE_OK;
    }
}
