package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.Serializable;

/**
 * A user's review together with its book's details. Note the mixed field casing: BookRating,
 * BookComments and the other capitalised names must keep their exact form if they are mapped by
 * name.
 */
public class BookReviewInfo implements  AdapterEntity,Serializable {

    /**
     * serialVersionUID序列化id
     */
    private static final long serialVersionUID = 1L;

    /**
     * bookID 图书ID
     */
    private String bookID;

    /**
     * BookRating 评分
     */
    private int BookRating;

    /**
     * bookComments 评论
     */
    private String BookComments;

    /**
     * bookCommentsByUserID 评论用户id
     */
    private String BookCommentsByUserID;

    /**
     * bookCommentsDate 评论时间
     */
    private String BookCommentsDate;

    /**
     *bookTitle 图书名字
     */
    private String bookTitle;

    /**
     *bookCoverURL 封面URL
     */
    private String bookCoverURL;

    /**
     *bookAuthor 作者
     */
    private String bookAuthor;

    /**
     * bookScore 书评星级
     */
    private int bookScore;

    /**
     * 点击事件的标记，默认为-1
     */
    private int clickType = -1;

    /**
     * 电子书下载链接
     */
    private String ebookurl;

    /**
     * 写书状态
     */
    private int writeStatus;



    /**
     * getBookID(获得图书ID)
     *
     * @return String
     */
    public String getBookID() {
        return bookID;
    }

    /**
     * setBookID(设置图书ID)
     *
     * @param bookID
     */
    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    /**
     * getBookRating(获得评分)
     *
     * @return int
     */
    public int getBookRating() {
        // BookRating holds the comment rating, while bookScore is a separate star field; the two
        // are set independently.
        return BookRating;
    }

    /**
     * setBookRating(设置评分)
     *
     * @param bookRating
     */
    public void setBookRating(int bookRating) {
        BookRating = bookRating;
    }

    /**
     * getBookComments(获得评论内容)
     *
     * @return String
     */
    public String getBookComments() {
        return BookComments;
    }

    /**
     * setBookComments(设置评论内容)
     *
     * @param bookComments
     */
    public void setBookComments(String bookComments) {
        BookComments = bookComments;
    }

    /**
     * getBookCommentsByUserID(获得评论用户ID)
     *
     * @return String
     */
    public String getBookCommentsByUserID() {
        return BookCommentsByUserID;
    }

    /**
     * setBookCommentsByUserID(设置评论用户ID)
     *
     * @param bookCommentsByUserID
     */
    public void setBookCommentsByUserID(String bookCommentsByUserID) {
        BookCommentsByUserID = bookCommentsByUserID;
    }

    /**
     * getBookCommentsDate(获得评论时间)
     *
     * @return String
     */
    public String getBookCommentsDate() {
        // Kept as a raw string, unlike the long timestamp in BookComment, so any parsing is left
        // to the caller.
        return BookCommentsDate;
    }

    /**
     * setBookCommentsDate(设置评论时间)
     *
     * @param bookCommentsDate
     */
    public void setBookCommentsDate(String bookCommentsDate) {
        BookCommentsDate = bookCommentsDate;
    }

    /**
     * getBookTitle(获得图书名字)
     *
     * @return String
     */
    public String getBookTitle() {
        return bookTitle;
    }

    /**
     * setBookTitle(设置图书名字)
     *
     * @param bookTitle
     */
    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    /**
     * getBookCoverURL(获得封面URL)
     *
     * @return String
     */
    public String getBookCoverURL() {
        return bookCoverURL;
    }

    /**
     * setBookCoverURL(设置封面URL)
     *
     * @param bookCoverURL
     */
    public void setBookCoverURL(String bookCoverURL) {
        this.bookCoverURL = bookCoverURL;
    }

    /**
     * getBookAuthor(获得作者名)
     *
     * @return String
     */
    public String getBookAuthor() {
        return bookAuthor;
    }

    /**
     * setBookAuthor(设置作者名)
     *
     * @param bookAuthor
     */
    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    /**
     * getBookScore(获得书评星级)
     *
     * @return int
     */
    public int getBookScore() {
        // Set only through the setter or the full constructor; no conversion from BookRating
        // happens here.
        return bookScore;
    }

    /**
     * setBookScore(设置书评星级)
     *
     * @param bookScore
     */
    public void setBookScore(int bookScore) {
        this.bookScore = bookScore;
    }

    /**
     * getEbookurl(获得电子书下载链接)
     *
     * @return String
     */
    public String getEbookurl() {
        return ebookurl;
    }

    /**
     * setEbookurl(设置电子书下载链接)
     *
     * @param ebookurl
     */
    public void setEbookurl(String ebookurl) {
        this.ebookurl = ebookurl;
    }


    /**
     * @return 写书状态
     */
    public int getWriteStatus() {
        // Defaults to 0 when the value was never set.
        return writeStatus;
    }

    /**
     * @param writeStatus
     */
    public void setWriteStatus(int writeStatus) {
        this.writeStatus = writeStatus;
    }


    /**
     * The no-arg form leaves every field at its default, with clickType at -1.
     */
    public BookReviewInfo() {
        super();
    }

    /**
     * @param bookID             图书ID
     * @param bookRating         评分
     * @param bookComments       评论
     * @param bookCommentsByUserID 评论用户id
     * @param bookCommentsDate   评论时间
     * @param bookTitle          图书名字
     * @param bookCoverURL       封面url
     * @param bookAuthor         作者
     * @param bookScore          书评星级
     * @param ebookurl           电子书下载链接
     * @param writeStatus        写书状态
     */
    public BookReviewInfo(String bookID, int bookRating, String bookComments,
                          String bookCommentsByUserID, String bookCommentsDate,
                          String bookTitle, String bookCoverURL, String bookAuthor,
                          int bookScore, String ebookurl,int writeStatus) {
        // Every field except clickType is filled; clickType keeps its default of -1.
        super();
        this.bookID = bookID;
        BookRating = bookRating;
        BookComments = bookComments;
        BookCommentsByUserID = bookCommentsByUserID;
        BookCommentsDate = bookCommentsDate;
        this.bookTitle = bookTitle;
        this.bookCoverURL = bookCoverURL;
        this.bookAuthor = bookAuthor;
        this.bookScore = bookScore;
        this.ebookurl = ebookurl;
        this.writeStatus=writeStatus;
    }

    /**
     * Defaults to -1, which marks that no click type was set; BookComment uses 0 for the same
     * default.
     */
    public int getClickType() {
        return clickType;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }
}
