/*
 * Adapter entity for one user's comment on a book, made of the book id, rating, comment text,
 * commenter id and comment date. It also carries display data about the book itself: title, cover
 * link, author, description and score. With only a no-argument constructor and plain accessors,
 * every field starts as null or 0 and is filled one setter at a time.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

public class Comments implements AdapterEntity {
    private String bookID;
    /**
     * This rating belongs to the comment and is separate from bookScore; the two are set and read
     * independently, and neither is range-checked.
     */
    private int BookRating;
    private String BookComments;
    private String BookCommentsByUserID;
    /**
     * The comment date is kept as a raw string, and nothing here parses or checks its format.
     */
    private String BookCommentsDate;

    private String bookTitle;// 书籍标题
    private String bookCoverURL;// 书籍封面图片
    private String bookAuthor;// 书籍作者
    private String bookDesc;// 书籍描述
    private int bookScore;// 书籍评分

    /**
     * This is the only constructor, so callers fill each field through its setter.
     */
    public Comments() {
        super();
    }

    public String getBookID() {
        return bookID;
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    public int getBookRating() {
        return BookRating;
    }

    public void setBookRating(int bookRating) {
        BookRating = bookRating;
    }

    public String getBookComments() {
        return BookComments;
    }

    public void setBookComments(String bookComments) {
        BookComments = bookComments;
    }

    public String getBookCommentsByUserID() {
        return BookCommentsByUserID;
    }

    public void setBookCommentsByUserID(String bookCommentsByUserID) {
        BookCommentsByUserID = bookCommentsByUserID;
    }

    public String getBookCommentsDate() {
        return BookCommentsDate;
    }

    public void setBookCommentsDate(String bookCommentsDate) {
        BookCommentsDate = bookCommentsDate;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public String getBookCoverURL() {
        return bookCoverURL;
    }

    public void setBookCoverURL(String bookCoverURL) {
        this.bookCoverURL = bookCoverURL;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public String getBookDesc() {
        return bookDesc;
    }

    public void setBookDesc(String bookDesc) {
        this.bookDesc = bookDesc;
    }

    public int getBookScore() {
        return bookScore;
    }

    public void setBookScore(int bookScore) {
        this.bookScore = bookScore;
    }

}
