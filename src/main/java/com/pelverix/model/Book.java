/*
 * Holds one book's catalogue, purchase and reading-state data, which ORMLite persists into the
 * _book table: fields annotated with DatabaseField become columns, and the rest live only in
 * memory. Several getters derive or normalise a value and write it back into its field, so reading
 * a Book can change what is later saved; getBookTitle, getBookDesc and getBookFormat all do this.
 * Format detection runs from getBookType through getBookFormat into getBookTypeByBookURL, and
 * isNeedBuyAll builds on that result. Promotion checks combine bookTag, endDate and the static
 * BookDuiHuanUtil and User lookups, with end dates parsed by getMillisByEndDate. The class also
 * offers a hand-built insert statement, an upload parameter map and a BookItem conversion for
 * other layers.
 */
package com.pelverix.model;

import api.ApiClient;

import android.text.TextUtils;

import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.adapter.ItemDataType;
import com.pelverix.adapter.TypedAdapterEntity;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.model.temp.SF;
import com.pelverix.model.tj.UploadParamsMap;
import com.pelverix.service.SettingService;
import com.pelverix.task.BookDuiHuanUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Each annotated field maps to a column of _book. Because the class is Serializable and Cloneable,
 * every non-transient field, including the in-memory ones, travels with serialization and is
 * copied by clone.
 */
@DatabaseTable(tableName = "_book")
public class Book implements TypedAdapterEntity, UploadParamsMap, Serializable, Cloneable {

    public static final int OLD_TO_NEW_DOWNLOAD = 10000;

    /**
     * isImportedBook counts this bookFrom value as an imported book, alongside 2, 3 and 4.
     */
    public static final int OLD_TO_NEW_IMPORTED = 10003;

    /**
     * getBookTypeByBookURL returns these values, and getBookFormat stores their lowercase names.
     * Each stored name maps back to the same constant: for example "pdfv2" contains "pdf" but not
     * "ylpdf", so it resolves to PDFV2 again.
     */
    public enum BookType {
        TXT, PDF, EPUB, UNKNOW, ONLINE, PDFV2, EBK2, UMD
    }

    private static final long serialVersionUID = 1L;

    /**
     * This is the primary key (id = true), so ORMLite reads, updates and deletes rows by this
     * value.
     */
    @DatabaseField(id = true, columnName = "bookID")
    private String bookID;// 书ID

    @DatabaseField(columnName = "bookTitle")
    private String bookTitle;// 书标题

    @DatabaseField(columnName = "bookAuthor")
    private String bookAuthor;// 作者

    @DatabaseField(columnName = "requestId")
    private String requestId;

    /**
     * Not a column, so this field always starts at 1 after loading from the database.
     * getTempInfoIsFull can still report 0 from the promotion fields.
     */
    private int tempInfoIsFull = 1;//0表示未完整，需要加载，1表示完整

    @DatabaseField(columnName = "bookDesc")
    private String bookDesc;

    @DatabaseField(columnName = "bookIntre")
    private String bookIntre;

    @DatabaseField(columnName = "booklanguage")
    private String booklanguage;// 语言

    @DatabaseField(columnName = "bookScore")
    private float bookScore;

    @DatabaseField(columnName = "BookOriginalScore")
    private int BookOriginalScore;

    @DatabaseField(columnName = "bookCoverURL")
    private String bookCoverURL;// 封面URL

    @DatabaseField(columnName = "ebookCoverURL")
    private String ebookCoverURL;// 封面URL

    @DatabaseField(columnName = "bookURL")
    private String bookURL;// 下载URL

    @DatabaseField(columnName = "ebookURL")
    private String ebookURL;// 下载URL

    @DatabaseField(columnName = "bookOriginalFileName")
    private String bookOriginalFileName;// 原始文件名称

    @DatabaseField(columnName = "bookFormat")
    private String bookFormat;// ebook类型

    @DatabaseField(columnName = "bookStatus")
    private int bookStatus;// ebook状态

    @DatabaseField(columnName = "bookSize")
    private int bookSize;// ebook大小

    @DatabaseField(columnName = "bookAverageRating")
    private int bookAverageRating;

    @DatabaseField(columnName = "primaryCategory")
    private String primaryCategory;// 主类别

    @DatabaseField(columnName = "bookPublishedDate")
    private String bookPublishedDate;

    @DatabaseField(columnName = "bookLastUpdateDate")
    private String bookLastUpdateDate;

    @DatabaseField(columnName = "lastLoadedTime")
    private String lastLoadedTime;
    @DatabaseField(columnName = "lastReadingChapter")
    private int lastReadingChapter;// 记录上次读到第几章
    @DatabaseField(columnName = "contentRating")
    private int contentRating;// 是否有暴力，色情章节
    @DatabaseField(columnName = "groupId")
    private int groupId = 0;// 分组ID

    /**
     * The default of 1 is not one of the values isImportedBook checks, so a new Book counts as a
     * download unless bookFrom or tmpImportFilePath is changed.
     */
    @DatabaseField(columnName = "bookFrom")
    private int bookFrom = 1;// 书来源 1 服务器 2 文件导入

    @DatabaseField(columnName = "md5BookId")
    private String md5BookId;

    @DatabaseField(columnName = "downloadTime")
    private long downloadTime = 0;// 下载时间
    /**
     * Not a column, so the read time is lost when the row is reloaded.
     */
    private long lastReadTime = 0;// 最近一次阅读时间

    @DatabaseField(columnName = "payWay")
    private int payWay = 0;//章节/集 消费金币/赠币的优先级,0建议使用金币,1金币 是必须的
    @DatabaseField(columnName = "isDaKa")
    private int isDaKa = 0;//0 不是大咖 ，1是大咖

    @DatabaseField(columnName = "downloadStatus",defaultValue = "0")
    private int downloadStatus = 0;//小说下载状态

    @DatabaseField(columnName = "upload_to_server")
    private boolean uploadToServer = false;//是否已上传到服务器

    /**
     * The column default of -1 applies only at the database level. A Book built in Java holds 0
     * until it is set or loaded.
     */
    @DatabaseField(columnName = "last_update_chapter_order", defaultValue = "-1")
    private int lastUpdateChapterOrder;//更新最后更新的顺序

    @DatabaseField(columnName = "writestatus", defaultValue = "0")
    private int writestatus;//连载状态

    @DatabaseField(columnName = "purchaseFlag", defaultValue = "0")
    private int purchaseFlag;

    @DatabaseField(columnName = "tmpImportFilePath")
    private String tmpImportFilePath = null;// 临时文件路径

    @DatabaseField(columnName = "tags")
    private String tags;

    @DatabaseField(columnName = "categoryName")
    private String categoryName;

    @DatabaseField(columnName = "bookWords", defaultValue = "0")
    private int bookWords;// 字数

    @DatabaseField(columnName = "bookTag")
    private int bookTag;

    @DatabaseField(columnName = "bookPartner")
    private String bookPartner;

    @DatabaseField(columnName = "bookIdBak")
    private String bookIdBak;

    @DatabaseField(columnName = "last_update_time_online")
    private String lastUpdateTimeForOnLine;

    @DatabaseField(columnName = "bookUploadedUserName")
    private String bookUploadedUserName;


    /**
     * These chapter lists are not columns. Because clone is shallow, a clone shares the same list
     * objects.
     */
    private ArrayList<HashMap<String, String>> bookChapter;
    private ArrayList<HashMap<String, String>> opfchapter;

    @DatabaseField(columnName = "nbk")
    private String nbk;

    public String getNbk() {
        return nbk;
    }

    public void setNbk(String nbk) {
        this.nbk = nbk;
    }

    /**
     * The column list and the placeholders must stay in step with gennerInsertSqlArgs: there are
     * 16 columns, 16 "?" marks and 16 arguments, matched by position. Adding a column means
     * changing all three.
     */
    public String gennerInsertSql() {
        StringBuffer sb = new StringBuffer("insert into _book(bookID,groupId,md5BookId,bookFrom,bookTitle,bookAuthor,bookScore,bookURL,bookCoverURL");
        sb = sb.append(",bookFormat,bookStatus,bookSize,bookAverageRating,lastReadingChapter,downloadTime,downloadStatus)  values(");

        // Fifteen "?," pairs and a final "?" give the 16 placeholders.
        sb = sb.append("?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");
        sb = sb.append(")");
        return sb.toString();
    }

    /**
     * The values come from getters, not raw fields, so an imported book's title is filtered and a
     * missing format may be derived from the URL before binding. Numbers are bound as decimal
     * strings, for example a bookScore of 1.5f becomes "1.5".
     */
    public String[] gennerInsertSqlArgs() {
        return new String[]{getBookID(), getGroupId() + "", getMd5BookId(), getBookFrom() + "", getBookTitle(),
                getBookAuthor(), getBookScore() + "", getBookURL(), getBookCoverURL(),
                getBookFormat(), getBookStatus() + "", getBookSize() + "",
                getBookAverageRating() + "", getLastReadingChapter() + "", getDownloadTime() + "", getDownloadStatus() + ""};
    }

    public Book() {
    }

    /**
     * Fields this constructor does not set keep their declared defaults, such as bookFrom 1 and
     * groupId 0.
     */
    public Book(String bookID, String bookTitle, String bookAuthor, String bookCoverURL, String bookURL,
            String bookFormat, int writestatus) {
        this.bookID = bookID;
        this.bookTitle = bookTitle;
        this.bookAuthor = bookAuthor;
        this.bookCoverURL = bookCoverURL;
        this.bookURL = bookURL;
        this.bookFormat = bookFormat;
        this.writestatus = writestatus;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public boolean isUploadToServer() {
        return uploadToServer;
    }

    public void setUploadToServer(boolean uploadToServer) {
        this.uploadToServer = uploadToServer;
    }

    public int getContentRating() {
        return contentRating;
    }

    public void setContentRating(int contentRating) {
        this.contentRating = contentRating;
    }

    public String getBookID() {
        return bookID;
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    /**
     * Returns "" rather than null when the title is empty, so callers can use the result directly.
     */
    public String getBookTitle() {
        if (StringUtil.isEmpty(this.bookTitle)) {
            return "";
        }
        // For imported books the filtered title replaces the stored field. Later saves therefore
        // persist the filtered text, and the filter runs again on every call.
        if (this.isImportedBook()) {
            this.bookTitle = StringUtil.filterLuanMan(bookTitle);
        }
        return this.bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    /**
     * Empty descriptions come back as "". Otherwise the stripped text is written back into
     * bookDesc, so it replaces the stored value on the next save.
     */
    public String getBookDesc() {
        if (StringUtil.isEmpty(bookDesc)) return "";
        // These patterns remove paragraph and line-break tags with optional slashes and inner
        // spaces, matching the tag letters case-insensitively. For example "a<br/>b<P>c</p>"
        // becomes "abc". Other tags are left in place.
        bookDesc = bookDesc.replaceAll("<(\\s)*[/]*(?i)p[/]*(\\s)*>", "");
        bookDesc = bookDesc.replaceAll("<(\\s)*[/]*(?i)br[/]*(\\s)*>", "");
        return bookDesc;
    }

    public void setBookDesc(String bookDesc) {
        this.bookDesc = bookDesc;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public String getBooklanguage() {
        return booklanguage;
    }

    public void setBooklanguage(String booklanguage) {
        this.booklanguage = booklanguage;
    }

    public float getBookScore() {
        return bookScore;
    }

    public void setBookScore(float bookScore) {
        this.bookScore = bookScore;
    }

    public String getBookCoverURL() {
        return bookCoverURL;
    }

    public void setBookCoverURL(String bookCoverURL) {
        this.bookCoverURL = bookCoverURL;
    }

    public String getEbookCoverURL() {
        return ebookCoverURL;
    }

    public void setEbookCoverURL(String ebookCoverURL) {
        this.ebookCoverURL = ebookCoverURL;
    }

    public String getBookURL() {
        return bookURL;
    }

    public void setBookURL(String bookURL) {
        this.bookURL = bookURL;
    }

    public String getEbookURL() {
        return ebookURL;
    }

    public void setEbookURL(String ebookURL) {
        this.ebookURL = ebookURL;
    }

    public String getBookOriginalFileName() {
        return bookOriginalFileName;
    }

    public void setBookOriginalFileName(String bookOriginalFileName) {
        this.bookOriginalFileName = bookOriginalFileName;
    }

    /**
     * When no format is stored, this derives one from bookURL and caches it. A URL ending in
     * ".epub" stores "epub". An online book, where writestatus is 101 or 102 or bookID equals
     * bookURL, stores "online".
     */
    public String getBookFormat() {
        if (TextUtils.isEmpty(this.bookFormat)) {

            BookType bookTypeByBookURL = getBookTypeByBookURL(getBookURL());

            // An UNKNOW result is not cached, so the field stays null or empty and derivation is
            // retried on the next call.
            if (bookTypeByBookURL != BookType.UNKNOW) {
                this.bookFormat = StringUtil.toLowerCase(bookTypeByBookURL.name());
            }
        }
        return this.bookFormat;
    }

    /**
     * Formats are kept trimmed and lowercase so the equalsIgnoreCase and contains checks elsewhere
     * match. For example " EPUB " becomes "epub", while null stays null.
     */
    public void setBookFormat(String bookFormat) {
        this.bookFormat = bookFormat == null ? bookFormat : StringUtil.toLowerCase(bookFormat.trim());
    }

    public int getBookStatus() {
        return bookStatus;
    }

    public void setBookStatus(int bookStatus) {
        this.bookStatus = bookStatus;
    }

    public int getBookSize() {
        return bookSize;
    }

    public void setBookSize(int bookSize) {
        this.bookSize = bookSize;
    }

    public int getBookAverageRating() {
        return bookAverageRating;
    }

    public void setBookAverageRating(int bookAverageRating) {
        this.bookAverageRating = bookAverageRating;
    }

    public String getPrimaryCategory() {
        return primaryCategory;
    }

    public void setPrimaryCategory(String primaryCategory) {
        this.primaryCategory = primaryCategory;
    }

    public String getBookPublishedDate() {
        return bookPublishedDate;
    }

    public void setBookPublishedDate(String bookPublishedDate) {
        this.bookPublishedDate = bookPublishedDate;
    }

    public String getBookLastUpdateDate() {
        return bookLastUpdateDate;
    }

    public void setBookLastUpdateDate(String bookLastUpdateDate) {
        this.bookLastUpdateDate = bookLastUpdateDate;
    }

    /**
     * Turns bookLastUpdateDate into epoch milliseconds, returning 0 when the field is empty,
     * matches no branch or fails to parse. The branches are tried in order on a trimmed,
     * lowercased copy.
     */
    public long convertToLongByBookLastUpdateTime() {
        long lastTime = 0;
        if (StringUtil.isEmpty(bookLastUpdateDate)) {
            return lastTime;
        }
        String s = StringUtil.replaceTrim_R_N(bookLastUpdateDate).toLowerCase();
        // Handles wrapped timestamps. "/Date(1234567890123+0800)/" loses its slashes, then its
        // letters, then its parentheses, leaving "1234567890123+0800". The text before the last
        // "+" is then parsed. Without a "+", substring(0, -1) throws and the result stays 0.
        if (s.startsWith("/date")) {
            try {
                s = s.replaceAll("/", "");
                s = s.replaceAll("[a-z|A-z]+", "");
                s = s.replaceAll("[(|)]", "");
                String subS = (s.substring(0, s.lastIndexOf("+")));
                lastTime = Long.parseLong(subS);
            } catch (Exception e) {
            }
        } else if (s.matches("\\d+")) {
            try {
                // Up to 12 digits are taken as seconds and scaled up, so "1700000000" becomes
                // 1700000000000. Thirteen or more digits are taken as milliseconds already.
                if (s.length() < 13) {
                    lastTime = Long.valueOf(s) * 1000;
                } else {
                    lastTime = Long.valueOf(s);
                }
            } catch (Exception e) {
            }
        } else if (s.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
            // Parsed in the default time zone of SimpleDateFormat.
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                lastTime = sdf.parse(s).getTime();
            } catch (Exception e) {
            }
        } else if (s.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            try {
                // Only the date part is used, read from the first ten characters of the raw field
                // rather than the trimmed copy. Midnight of that day in the default time zone is
                // returned.
                String sub10 = bookLastUpdateDate.substring(0, 10);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                lastTime = sdf.parse(sub10).getTime();
            } catch (Exception e) {
            }
        }
        return lastTime;
    }

    public String getLastLoadedTime() {
        return lastLoadedTime;
    }

    public void setLastLoadedTime(String lastLoadedTime) {
        this.lastLoadedTime = lastLoadedTime;
    }

    public int getLastReadingChapter() {
        return lastReadingChapter;
    }

    public void setLastReadingChapter(int lastReadingChapter) {
        this.lastReadingChapter = lastReadingChapter;
    }

    public int getBookFrom() {
        return bookFrom;
    }

    public void setBookFrom(int bookFrom) {
        this.bookFrom = bookFrom;
    }

    public String getMd5BookId() {
        return md5BookId;
    }

    public void setMd5BookId(String md5BookId) {
        this.md5BookId = md5BookId;
    }

    public String getBookIntre() {
        return bookIntre;
    }

    public void setBookIntre(String bookIntre) {
        this.bookIntre = bookIntre;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * The stored cover URL is passed through ApiClient.appendUrlForCDN. bookCoverURL itself is
     * left unchanged.
     */
    public String getGenericBookCoverURL() {
        String bookCoverURL = getBookCoverURL();
        return ApiClient.appendUrlForCDN(bookCoverURL);
    }

    /**
     * Not a column, so reading progress held here is not persisted with the row.
     */
    private int progressIndex = 0;// 阅读进度

    public void setProgressIndex(int progressIndex) {
        this.progressIndex = progressIndex;
    }

    public int getProgressIndex() {
        return progressIndex;
    }

    public ArrayList<HashMap<String, String>> getBookChapter() {
        return bookChapter;
    }

    public void setBookChapter(ArrayList<HashMap<String, String>> bookChapter) {
        this.bookChapter = bookChapter;
    }

    public ArrayList<HashMap<String, String>> getOpfchapter() {
        return opfchapter;
    }

    public void setOpfchapter(ArrayList<HashMap<String, String>> opfchapter) {
        this.opfchapter = opfchapter;
    }

    /**
     * A book counts as imported when either of two tests holds. The first is an import path whose
     * trimmed length exceeds four, so "/a.txt" counts but "a.tx" does not. The second is a
     * bookFrom of 2, 3, 4 or OLD_TO_NEW_IMPORTED.
     */
    public boolean isImportedBook() {
        return (StringUtil.isNotEmpty(tmpImportFilePath) && tmpImportFilePath.trim().length() > 4)
                || bookFrom == 4 || bookFrom == 2 || bookFrom == 3 || bookFrom == OLD_TO_NEW_IMPORTED;
    }

    public boolean isDownloadBook() {
        return !isImportedBook();
    }

    @Override
    public ItemDataType getItemDataType() {
        return ItemDataType.BOOK;
    }

    public String getTmpImportFilePath() {
        return tmpImportFilePath;
    }

    public void setTmpImportFilePath(String tmpImportFilePath) {
        this.tmpImportFilePath = tmpImportFilePath;
    }

    public int getWritestatus() {
        return writestatus;
    }

    public void setWritestatus(int writestatus) {
        this.writestatus = writestatus;
    }

    public int getPurchaseFlag() {
        return purchaseFlag;
    }

    public void setPurchaseFlag(int purchaseFlag) {
        this.purchaseFlag = purchaseFlag;
    }

    public int getBookWords() {
        return bookWords;
    }

    public void setBookWords(int bookWords) {
        this.bookWords = bookWords;
    }

    public int getLastUpdateChapterOrder() {
        return lastUpdateChapterOrder;
    }

    public void setLastUpdateChapterOrder(int lastUpdateChapterOrder) {
        this.lastUpdateChapterOrder = lastUpdateChapterOrder;
    }

    /**
     * Unmapped values come back as their decimal text, for example 7 gives "7".
     */
    public String getWriteStatusText() {
        //连载101，完结102，完本0，51短文
        return (writestatus == 101 ? "连载" : (writestatus == 102 ? "完结" : (writestatus == 0 ? "完本" : (writestatus == 51 ? "短文" : "" + writestatus))));
    }


    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getBookKey2() {
        return bookKey2;
    }

    public void setBookKey2(String bookKey2) {
        this.bookKey2 = bookKey2;
    }

    @DatabaseField(columnName = "bookKey2")
    private String bookKey2;

    public String getOldBookFileName() {
        return oldBookFileName;
    }

    public void setOldBookFileName(String oldBookFileName) {
        this.oldBookFileName = oldBookFileName;
    }

    @DatabaseField(columnName = "oldBookFileName")
    private String oldBookFileName;

    /**
     * This method works like splitBookDesc but returns only the first block, after p and br tags
     * have been stripped. For "intro===========================extra" it returns "intro". A
     * description that begins with the separator gives "", because split keeps the leading empty
     * part.
     */
    public String getRealBookDesc() {
        if (getBookDesc() == null || getBookDesc().trim().length() == 0) {
            return "";
        }
        String normalSplit = "===========================";
        String[] oldArray = getBookDesc().split(normalSplit);
        String[] newArray = new String[oldArray.length];

        for (int i = 0; i < oldArray.length; i++) {
            String val = oldArray[i];
            if (val == null) val = "";
            // Trims each part and removes every full-width ideographic space (U+3000).
            newArray[i] = val.trim().replace("　", "");
        }

        return newArray[0];
    }

    /**
     * When bookIntre is non-empty, this returns it paired with "" and never reads the description.
     * Otherwise it returns every separator-delimited part, so the array has one element when no
     * separator is present and split drops trailing empty parts.
     */
    public String[] splitBookDesc() {
        if (getBookIntre() != null && getBookIntre().length() > 0) {
            return new String[]{getBookIntre(), ""};
        }
        if (getBookDesc() == null || getBookDesc().trim().length() == 0) {
            return new String[]{"", ""};
        }
        String normalSplit = "===========================";
        String[] oldArray = getBookDesc().split(normalSplit);
        String[] newArray = new String[oldArray.length];

        for (int i = 0; i < oldArray.length; i++) {
            String val = oldArray[i];
            if (val == null) val = "";
            newArray[i] = val.trim().replace("　", "");
        }

        return newArray;
    }

    /**
     * A positive BookDuiHuanUtil.hasFree result overrides the stored tag with 3. isVip,
     * hasDiscount, getDiscountGoldNum and hasYouHui all see that override, while hasFree,
     * notBatchBuy and getTempInfoIsFull read the raw field.
     */
    public int getBookTag() {
        if (BookDuiHuanUtil.hasFree(bookID)) {
            return 3;
        }
        return bookTag;
    }

    public void setBookTag(int bookTag) {
        this.bookTag = bookTag;
    }

    public String getBookPartner() {
        return bookPartner;
    }

    public void setBookPartner(String bookPartner) {
        this.bookPartner = bookPartner;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    @DatabaseField(columnName = "endDate")
    private String endDate;

    public int getBookOriginalScore() {
        return BookOriginalScore;
    }

    public void setBookOriginalScore(int bookOriginalScore) {
        BookOriginalScore = bookOriginalScore;
    }


    /**
     * Free either through BookDuiHuanUtil or through a raw bookTag of 3 whose end date is still
     * ahead of the device clock. A missing or unparsable end date gives 0, which is already past,
     * so a tag of 3 alone returns false.
     */
    public boolean hasFree() {
        if (BookDuiHuanUtil.hasFree(bookID)) {
            return true;
        }

        if (bookTag == 3) {
            long millonsByEndDate = getMillisByEndDate();
            if (System.currentTimeMillis() < millonsByEndDate) {
                return true;
            }
        }
        return false;
    }

    /**
     * The remaining time is measured against server time, not the device clock. The difference is
     * taken as an absolute value, so the figures are never negative.
     */
    public String getFreeTimeOnCoupon() {
        long millisByEndDate = getMillisByEndDate();
        long now = SettingService.getServerTime();
        long delt = Math.abs(millisByEndDate - now);
        // For example, a difference of 90,061,000 ms gives 1 day (86,400,000 ms), 1 hour
        // (3,600,000 ms) and 1 minute (60,000 ms), so the result is "还剩1天1时1分". Leftover seconds
        // are dropped.
        long day = delt / 24 / 60 / 60 / 1000;
        long hour = delt % (24 * 60 * 60 * 1000) / (60 * 60 * 1000);
        long min = (delt % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000) / (60 * 1000);
        return String.format(Locale.CHINA, "还剩%d天%d时%d分", day, hour, min);
    }

    // 整本打折
    public boolean hasDiscount() {
        // Only tags strictly between 100 and 200 count as a whole-book discount, so 100, 200 and
        // the exchange-free override of 3 all return false. The end date must also be ahead of the
        // device clock.
        if (getBookTag() <= 100 || getBookTag() >= 200) {
            return false;
        }
        long millisByEndDate = getMillisByEndDate();
        if (System.currentTimeMillis() < millisByEndDate) {
            return true;
        }
        return false;
    }

    /**
     * The default pattern uses slashes, and dash-separated date-times switch to the dash pattern.
     * An empty end date, or a parse that throws, yields 0, which every caller treats as already
     * expired.
     */
    public final long getMillisByEndDate() {
        String endDate = getEndDate();
        long millonsByEndDate = 0;
        if (!StringUtil.isEmpty(endDate)) {
            try {
                String dateFormat = "yyyy/MM/dd HH:mm:ss";
                if (endDate.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
                    dateFormat = "yyyy-MM-dd HH:mm:ss";
                }
                millonsByEndDate = DateUtil.getMillonsByDateStr(endDate, dateFormat);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return millonsByEndDate;
    }

    /**
     * Goes through getBookTag, so a book that BookDuiHuanUtil marks free reports 3 here and is not
     * VIP.
     */
    public boolean isVip() {
        return getBookTag() == 200;
    }

    /**
     * With an active discount the price is the tag minus 100, so tag 130 gives 30. Otherwise the
     * score is scaled by 100 and truncated, so 1.5f gives 150.
     */
    public int getDiscountGoldNum() {
        return hasDiscount() ?
                getBookTag() - 100 :
                (int) (getBookScore() * 100f);
    }

    /**
     * This reads the raw bookFormat field, so unlike getBookType it never triggers format
     * derivation. It returns true for writestatus 101 or 102, for a bookID equal to bookURL, or
     * for a format of "online".
     */
    public boolean isOnLineBook() {
        return getWritestatus() == 101 || getWritestatus() == 102
                || (bookID != null && bookID.equals(getBookURL()))
                || "online".equalsIgnoreCase(bookFormat);
    }

    /**
     * Both "cartoon" and "h5" count, compared after trimming and ignoring case.
     */
    public boolean isCartoonBook() {
        return StringUtil.isNotEmpty(bookFormat) && ("cartoon".equalsIgnoreCase(bookFormat.trim()) || "h5".equalsIgnoreCase(bookFormat.trim()));
    }

    public boolean isMp3Book() {
        return StringUtil.isNotEmpty(bookFormat) ? "mp3".equalsIgnoreCase(bookFormat.trim()) : false;
    }

    /**
     * 根据格式判断书籍类型，cartoon/h5/mp3 按在线书籍处理
     */
    public BookType getBookType() {
        if (isCartoonBook()) {// 说明是漫画
            return BookType.ONLINE;
        } else if (isMp3Book()) { // 说明是声音
            return BookType.ONLINE;
        }

        // The source is the stored or derived format first, then the bookURL suffix, then the
        // import path suffix. Because getBookFormat may already have derived a value from the URL,
        // the URL branch runs only when that derivation failed and left the field null.
        String tempFileNameLower = null;
        if (getBookFormat() != null) {
            tempFileNameLower = getBookFormat();
        } else if (getBookURL() != null) {
            tempFileNameLower = IOUtil.getFileSuffix(getBookURL());
        } else if (getTmpImportFilePath() != null) {
            tempFileNameLower = IOUtil.getFileSuffix(getTmpImportFilePath());
        }
        if (tempFileNameLower != null) {
            tempFileNameLower = StringUtil.toLowerCase(tempFileNameLower);
        }
        return getBookTypeByBookURL(tempFileNameLower);
    }

    /**
     * Online checks come first, so an online book is ONLINE whatever string is passed. The
     * remaining checks use contains, and their order matters: "txt" wins over everything, and
     * "ylpdfv2" must be tested before "ylpdf" because it contains it.
     */
    public BookType getBookTypeByBookURL(String tempFileNameLower) {
        if ((getWritestatus() == 101 || getWritestatus() == 102)
                || "online".equalsIgnoreCase(bookFormat)) {// 说明是在线书籍
            return BookType.ONLINE;
        }
        // 本地书籍根据后缀格式判断书籍格式
        if (bookID != null && bookID.equals(getBookURL())) {
            return BookType.ONLINE;
        }

        if (tempFileNameLower == null)
            return BookType.UNKNOW;
        tempFileNameLower = StringUtil.toLowerCase(tempFileNameLower).trim();
        if (tempFileNameLower.contains("txt")) {
            return BookType.TXT;
        } else if (tempFileNameLower.contains("ylpdfv2")) {
            return BookType.PDFV2;
        } else if (tempFileNameLower.contains("ylpdf") || tempFileNameLower.equals("pdf")) { // "pdf": PDF's own stored format
            return BookType.PDF;
        } else if (tempFileNameLower.contains("pdf")) {
            return BookType.PDFV2;
        } else if (tempFileNameLower.contains("epub")) {
            return BookType.EPUB;
        } else if (tempFileNameLower.contains("online")) {
            return BookType.ONLINE;
        } else if (tempFileNameLower.contains("ebk2")) {
            return BookType.EBK2;
        } else if (tempFileNameLower.contains("umd")) {
            return BookType.UMD;
        } else if (tempFileNameLower.contains("cartoon") || tempFileNameLower.trim().equals("cartoon")) {
            // 漫画
            return BookType.ONLINE;
        } else {
            return BookType.UNKNOW;
        }
    }

    /**
     * super.clone makes a shallow copy, so lists, hotParam and tempCard are shared with the
     * original. If cloning throws, the original instance itself is returned.
     */
    @Override
    public Book clone() {
        Book newObj = null;
        try {
            newObj = (Book) super.clone();
            return newObj;
        } catch (Exception e) {
            return newObj != null ? newObj : this;
        }
    }

    /**
     * Returns "" when the value is empty once carriage returns, line feeds and surrounding spaces
     * are removed. Otherwise it returns the stored text unchanged.
     */
    public String getLastUpdateTimeForOnLine() {
        return StringUtil.isEmpty(StringUtil.replaceTrim_R_N(this.lastUpdateTimeForOnLine)) ? "" : this.lastUpdateTimeForOnLine;
    }

    public void setLastUpdateTimeForOnLine(String lastUpdateTimeForOnLine) {
        this.lastUpdateTimeForOnLine = lastUpdateTimeForOnLine;
    }

    public String getBk3() {
        return bk3;
    }

    public void setBk3(String bk3) {
        this.bk3 = bk3;
    }

    @DatabaseField(columnName = "bk3")
    private String bk3;

    /**
     * A free book (score 0 or less) never needs a full purchase. Online books need one only while
     * purchaseFlag is 0. EPUB, TXT and PDFV2 need one whatever purchaseFlag holds, and PDF, EBK2,
     * UMD and UNKNOW never do.
     */
    public boolean isNeedBuyAll() {
        if (bookScore <= 0) {
            return false;
        }
        if (getBookType() == BookType.ONLINE && purchaseFlag == 0) {
            return true;
        } else if (getBookType() == BookType.EPUB
                || getBookType() == BookType.TXT
                || getBookType() == BookType.PDFV2) {
            return true;
        } else {
            return false;
        }
    }

    public HotParam getHotParam() {
        return hotParam;
    }

    public void setHotParam(HotParam hotParam) {
        this.hotParam = hotParam;
    }

    /**
     * Not a column, so this value exists only in memory.
     */
    private HotParam hotParam;

    public String getBookUploadedUserName() {
        return bookUploadedUserName;
    }

    public void setBookUploadedUserName(String bookUploadedUserName) {
        this.bookUploadedUserName = bookUploadedUserName;
    }

    public String getBookIdBak() {
        return bookIdBak;
    }

    public void setBookIdBak(String bookIdBak) {
        this.bookIdBak = bookIdBak;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public long getBookCommentsNum() {
        return bookCommentsNum;
    }

    public void setBookCommentsNum(long bookCommentsNum) {
        this.bookCommentsNum = bookCommentsNum;
    }

    @DatabaseField(columnName = "bookCommentsNum")
    private long bookCommentsNum;

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * Returns the first non-empty comma-separated tag. For example ",,romance,x" gives "romance",
     * while ",,," splits to an empty array and gives "".
     */
    public String getFirstTagFromTags() {
        if (StringUtil.isEmpty(this.tags)) {
            return "";
        }

        String[] array = this.tags.split(",");

        if (array.length == 0) {
            return "";
        }

        String firstTag = array[0];

        if (StringUtil.isEmpty(firstTag) && array.length > 1) {
            for (int index = 1; index < array.length; index++) {
                String tempTag = array[index];
                if (StringUtil.isNotEmpty(tempTag)) {
                    return tempTag;
                }
            }
        }

        return firstTag;
    }

    /**
     * Checks run in order: global free, exchange free, end date present and still ahead of the
     * device clock, and finally tag range. Both free checks return true even without an end date.
     */
    public boolean hasYouHui() {
        if (User.hasGlobalFree()) {
            return true;
        }
        if(BookDuiHuanUtil.hasFree(bookID)){
            return true;
        }

        String endDate = getEndDate();

        if (StringUtil.isEmpty(endDate)) { //优惠是否过期.过期了就是false
            return false;
        }

        long timeNow = System.currentTimeMillis();
        // Parsed only with the dash pattern, unlike getMillisByEndDate, which also accepts
        // slashes.
        long endDateTime = DateUtil.getMillonsByDateStr(endDate, "yyyy-MM-dd HH:mm:ss");
        if (timeNow >= endDateTime) {
            return false;
        }
        int bookTag = getBookTag();

        // Tags 3 to 8 inclusive and 101 to 199 count as an active offer.
        if ( (bookTag >= 3 && bookTag <= 8 ) ||
                (bookTag > 100 && bookTag < 200)) {
            return true;
        }
        return false;

    }

    /**
     * Fields are copied through getters, so the filtered title and the tag-stripped description
     * apply, and the description field is rewritten as a side effect.
     */
    public BookItem toBookItem() {
        BookItem bi = new BookItem();
        bi.setId(getBookID());
        bi.setImg(getBookCoverURL());
        bi.setTitle(getBookTitle());
        bi.setAuthor(getBookAuthor());
        bi.setDesc(getBookDesc());
        bi.setIntro(getBookIntre());
        bi.setRow1(getTempRow1());
        bi.setRow2(getTempRow2());
        // Categories and tags are set only when non-blank, and Arrays.asList yields fixed-size
        // lists that reject add and remove.
        if (categoryName != null && categoryName.trim().length() > 0)
            bi.setCategories(Arrays.asList(categoryName.split(",")));
        if (tags != null && tags.trim().length() > 0)
            bi.setTags(Arrays.asList(tags.split(",")));
        return bi;
    }

    @DatabaseField(columnName = "discount")
    private int discount; // 打折

    @DatabaseField(columnName = "preferentialChapterPrice")
    private int preferentialChapterPrice; // 几折

    @DatabaseField(columnName = "freeChaperNum")
    private int freeChaperNum;  // 免费章节数

    @DatabaseField(columnName = "preferentialBookGoldNum")
    private int preferentialBookGoldNum; // 整本的

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getPreferentialChapterPrice() {
        return preferentialChapterPrice;
    }

    public void setPreferentialChapterPrice(int preferentialChapterPrice) {
        this.preferentialChapterPrice = preferentialChapterPrice;
    }

    public int getFreeChaperNum() {
        return freeChaperNum;
    }

    public void setFreeChaperNum(int freeChaperNum) {
        this.freeChaperNum = freeChaperNum;
    }

    public int getPreferentialBookGoldNum() {
        return preferentialBookGoldNum;
    }

    public void setPreferentialBookGoldNum(int preferentialBookGoldNum) {
        this.preferentialBookGoldNum = preferentialBookGoldNum;
    }

    /**
     * The source code is stored in the ebookURL column, and the source time (setFromTime below) in
     * bookPublishedDate. Setting either one therefore overwrites that column's other meaning.
     */
    public void setFromSource(String code) {
        this.ebookURL = code;
    }

    public String getFromSource() {
        return this.ebookURL;
    }

    public void setFromTime(String time) {
        this.bookPublishedDate = time;
    }

    public String getFromTime() {
        return this.bookPublishedDate;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * Writes nothing unless both the code and the time are present, so the two columns are always
     * updated together.
     */
    public void setBookSF(SF sf) {
        if (sf == null || StringUtil.isEmpty(sf.getCode()) || StringUtil.isEmpty(sf.getTime())) {
            return;
        }
        setFromSource(sf.getCode());
        setFromTime(sf.getTime());
    }

    /**
     * Builds a new SF on each call and returns null unless both values are set.
     */
    public SF getBookSF() {
        if (StringUtil.isEmpty(getFromSource()) || StringUtil.isEmpty(getFromTime())) {
            return null;
        }
        return new SF(getFromSource(), getFromTime());
    }

    /**
     * Uses the raw bookTag field, so the exchange-free override in getBookTag does not apply. Tags
     * 3, 5 and 101 to 199 qualify, as does any priced book while global free is on.
     */
    public boolean notBatchBuy() {
        return bookTag == 3 ||
                bookTag == 5
                || (bookTag > 100 && bookTag < 200)
                || (bookScore > 0 && User.hasGlobalFree());
    }

    public String getTempRow1() {
        return tempRow1;
    }

    public void setTempRow1(String tempRow1) {
        this.tempRow1 = tempRow1;
    }

    public String getTempRow2() {
        return tempRow2;
    }

    public void setTempRow2(String tempRow2) {
        this.tempRow2 = tempRow2;
    }

    /**
     * tempRow1 and tempRow2 are not columns. They exist only to be copied into BookItem by
     * toBookItem.
     */
    private String tempRow1;
    private String tempRow2;

    public String getTempCardName() {
        return tempCardName;
    }

    public void setTempCardName(String tempCardName) {
        this.tempCardName = tempCardName;
    }

    private String tempCardName;

    public Object getTempCard() {
        return tempCard;
    }

    public void setTempCard(Object tempCard) {
        this.tempCard = tempCard;
    }

    private Object tempCard;


    /**
     * Builds a new map on each call. book_id is always present, even when it is null. request_id
     * is added only when non-empty, and card_info only when a temp card is set.
     */
    @Override
    public Map<String, Object> buildParamsMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("book_id", getBookID());
        String requestId = getRequestId();
        if (StringUtil.isNotEmpty(requestId)) {
            map.put("request_id", requestId);
        }
        Object tempCard = getTempCard();
        if (tempCard != null) {
            map.put("card_info", tempCard);
        }
        return map;
    }


    /**
     * Only the source codes "6" and "7" have labels. Any other value gives "".
     */
    public String getBuiltText() {
        String source = this.getFromSource();
        String sourceDesc = "";
        if (StringUtil.isEmpty(source)) {
            return sourceDesc;
        }
        if ("6".equals(source)) {
            sourceDesc = "新安装";
        } else if ("7".equals(source)) {
            sourceDesc = "非新安装";
        }
        return sourceDesc;
    }

    /**
     * Mp3 is checked before cartoon, and any other book is labelled as an e-book. getChaptersLabel and
     * getChapterUnit use the same order.
     */
    public String getBookTypeLabel(){
        return isMp3Book()?
                "音频":((isCartoonBook())?"漫画":"电子书");
    }

    public String getChaptersLabel(){
        return isMp3Book()?"集数":((isCartoonBook())?"话数":"章节");
    }

    public String getChapterUnit(){
        return isMp3Book()?"集":((isCartoonBook())?"话":"章");
    }

    /**
     * An explicit 0 is returned as is, and imported books always report 1. Otherwise 0 is reported
     * when a promotion tag lacks its data. Tags 5 to 8 each need their own field to be non-zero:
     * for example, tag 6 with freeChaperNum 0 gives 0.
     */
    public int getTempInfoIsFull() {
        if(tempInfoIsFull==0) return tempInfoIsFull;

        if(isImportedBook()) return 1;

        if(    (bookTag==5&&preferentialChapterPrice==0)
                ||
                (bookTag==6&&freeChaperNum==0)
                ||
                (bookTag==7&&preferentialBookGoldNum==0)
                ||
                (bookTag==8&&discount==0)
                ){
            return 0;
        }

        // Any promotion tag (3 to 8, or 101 to 199) also needs an end date. Without one the info
        // counts as incomplete.
        if(((bookTag>=3&&bookTag<=8)||( bookTag > 100 && bookTag < 200))&&StringUtil.isEmpty(endDate)){
            return 0;
        }

        return tempInfoIsFull;
    }

    public void setTempInfoIsFull(int tempInfoIsFull) {
        this.tempInfoIsFull = tempInfoIsFull;
    }

    public int getPayWay() {
        return payWay;
    }

    public void setPayWay(int payWay) {
        this.payWay = payWay;
    }

    public int getIsDaKa() {
        return isDaKa;
    }

    public void setIsDaKa(int isDaKa) {
        this.isDaKa = isDaKa;
    }

    public boolean canBuy(int balance, int giftBalance, int price) {
        // Negative inputs are clamped to 0. With balance 30, gift 50 and price 60, payWay 0
        // compares 80 with 60 and returns true, while payWay 1 compares 30 with 60 and returns
        // false. Any payWay other than 1 uses the combined total.
        balance = Math.max(0, balance);
        giftBalance = Math.max(0, giftBalance);
        price = Math.max(0, price);
        // payWay: 交费方式 0 支持金币和赠币,1 只支持购币
        if (payWay == 1) {
            return balance >= price;
        } else {
            return balance + giftBalance >= price;
        }
    }

    public boolean paySupportCoinOnly() {
        return payWay == 1;
    }

    /**
     * Only exactly 0 counts here, so a payWay of 2 makes both this and paySupportCoinOnly false,
     * even though canBuy treats it like 0.
     */
    public boolean paySupportAll() {
        return payWay == 0;
    }
}
