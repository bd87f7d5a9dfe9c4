/*
 * Holds one book comment together with the book it is about and the user who wrote it, as plain
 * fields read and written only through getters and setters. Implementing AdapterEntity lets
 * instances be items in the SDK adapters, and Serializable lets them be written out with Java
 * serialization. No method checks, derives or converts a value: each setter stores its argument as
 * given, null included, and each getter returns it unchanged. The capitalized field names are part
 * of the serialized form, so renaming one makes its value drop when older serialized objects are
 * read.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.Serializable;

/**
 * The two times, BookCommentsDate and AddTime, are longs, while the ids and texts are Strings; the
 * class itself never interprets either time.
 */
public class BookComment implements AdapterEntity,Serializable {

    /**
     * Held at 1 so that serialized instances stay readable while the fields stay compatible;
     * changing it makes earlier serialized objects fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 图书ID
     */
    private String BookId;

    /**
     * 图书名称
     */
    private String BookTitle;

    /**
     * 图书作者
     */
    private String BookAuthor;

    /**
     * 图书简介
     */
    private String BookDesc;

    /**
     * 图书封面
     */
    private String BookCoverURL;

    /**
     * 评论ID
     */
    private String BookCommentsID;

    /**
     * 评论用户Nick
     */
    private String NickName;

    /**
     * 评论时间
     */
    private long BookCommentsDate;

    /**
     * 评论用户ID
     */
    private String BookCommentsByUserID;

    /**
     * 评论用户头像
     */
    private String UserIconURL;

    /**
     * 评论星级
     */
    private int BookRating;

    /**
     * 评论内容
     */
    private String BookComments;

    /**
     * 回复数
     */
    private int ReplyCount;

    /**
     * 点赞数
     */
    private int PraiseCount;

    /**
     * 简介
     */
    private String Intro;

    /**
     * 评论加入时间
     */
    private long AddTime;

    /**
     * 回复ID
     */
    private String CommentId;

    /**
     * 用户简介
     */
    private String UserIntro;

    /**
     * 类型标记，默认为0
     */
    private int ClickType = 0;

    /**
     * 获得图书id
     *
     * @return
     */
    public String getBookId()
    {
        // Returns null until setBookId is called, as does every String getter here, because no
        // String field in this class has an initializer.
        return BookId;
    }

    /**
     * 设置图书id
     *
     * @param bookId
     */
    public void setBookId(String bookId)
    {
        BookId = bookId;
    }

    /**
     * 获得图书名
     *
     * @return
     */
    public String getBookTitle()
    {
        return BookTitle;
    }

    /**
     * 设置图书名
     *
     * @param bookTitle
     */
    public void setBookTitle(String bookTitle)
    {
        BookTitle = bookTitle;
    }

    /**
     * 获得图书作者
     *
     * @return
     */
    public String getBookAuthor()
    {
        return BookAuthor;
    }

    /**
     * 设置图书作者
     *
     * @param bookAuthor
     */
    public void setBookAuthor(String bookAuthor)
    {
        BookAuthor = bookAuthor;
    }

    /**
     * 获得图书简介
     *
     * @return
     */
    public String getBookDesc()
    {
        return BookDesc;
    }

    /**
     * 设置图书简介
     *
     * @param bookDesc
     */
    public void setBookDesc(String bookDesc)
    {
        BookDesc = bookDesc;
    }

    /**
     * 获得图书封面链接
     *
     * @return
     */
    public String getBookCoverURL()
    {
        return BookCoverURL;
    }

    /**
     * 设置图书封面链接
     *
     * @param bookCoverURL
     */
    public void setBookCoverURL(String bookCoverURL)
    {
        BookCoverURL = bookCoverURL;
    }

    /**
     * 获得评论内容
     *
     * @return
     */
    public String getBookComments()
    {
        return BookComments;
    }

    /**
     * 设置评论内容
     *
     * @param bookComments
     */
    public void setBookComments(String bookComments)
    {
        BookComments = bookComments;
    }

    /**
     * 获得评论id
     *
     * @return
     */
    public String getBookCommentsID()
    {
        // BookCommentsID and CommentId are separate fields; neither getter falls back to the other
        // when its own value is missing.
        return BookCommentsID;
    }

    /**
     * 设置评论id
     *
     * @param bookCommentsID
     */
    public void setBookCommentsID(String bookCommentsID)
    {
        BookCommentsID = bookCommentsID;
    }

    /**
     * 获得用户昵称
     *
     * @return
     */
    public String getNickName()
    {
        return NickName;
    }

    /**
     * 设置用户昵称
     *
     * @param nickName
     */
    public void setNickName(String nickName)
    {
        NickName = nickName;
    }

    /**
     * 获得用户id
     *
     * @return
     */
    public String getBookCommentsByUserID()
    {
        return BookCommentsByUserID;
    }

    /**
     * 设置用户id
     *
     * @param bookCommentsByUserID
     */
    public void setBookCommentsByUserID(String bookCommentsByUserID)
    {
        BookCommentsByUserID = bookCommentsByUserID;
    }

    /**
     * 获得用户头像
     *
     * @return
     */
    public String getUserIconURL()
    {
        return UserIconURL;
    }

    /**
     * 设置用户头像
     *
     * @param userIconURL
     */
    public void setUserIconURL(String userIconURL)
    {
        UserIconURL = userIconURL;
    }

    /**
     * 获得评分
     *
     * @return
     */
    public int getBookRating()
    {
        // Any int set is returned as is; nothing keeps the rating within a star range, so a view
        // drawing stars gets the raw value.
        return BookRating;
    }


    /**
     * 设置评分
     *
     * @param bookRating
     */
    public void setBookRating(int bookRating)
    {
        BookRating = bookRating;
    }

    /**
     * 获得回复数
     *
     * @return
     */
    public int getReplyCount()
    {
        // Counts are primitive ints, so an unset count reads as 0 rather than null.
        return ReplyCount;
    }

    /**
     * 设置回复数
     *
     * @param replyCount
     */
    public void setReplyCount(int replyCount)
    {
        ReplyCount = replyCount;
    }

    /**
     * 获得点赞数
     *
     * @return
     */
    public int getPraiseCount()
    {
        return PraiseCount;
    }

    /**
     * 设置点赞数
     *
     * @param praiseCount
     */
    public void setPraiseCount(int praiseCount)
    {
        PraiseCount = praiseCount;
    }

    /**
     * 获得简介
     *
     * @return
     */
    public String getIntro()
    {
        return Intro;
    }

    /**
     * 设置简介
     *
     * @param intro
     */
    public void setIntro(String intro)
    {
        Intro = intro;
    }

    /**
     * 回复时间
     *
     * @return
     */
    public long getAddTime()
    {
        // AddTime and BookCommentsDate are independent longs, both 0 until set; neither getter
        // derives one from the other.
        return AddTime;
    }

    /**
     * 设置回复时间
     *
     * @param addTime
     */
    public void setAddTime(long addTime)
    {
        AddTime = addTime;
    }

    /**
     * 获得回复id
     *
     * @return
     */
    public String getCommentId()
    {
        return CommentId;
    }

    /**
     * 设置回复id
     *
     * @param commentId
     */
    public void setCommentId(String commentId)
    {
        CommentId = commentId;
    }

    /**
     * 获得用户简介
     *
     * @return
     */
    public String getUserIntro()
    {
        return UserIntro;
    }

    /**
     * 设置用户简介
     *
     * @param userIntro
     */
    public void setUserIntro(String userIntro)
    {
        UserIntro = userIntro;
    }

    /**
     * 评论时间
     *
     * @return
     */
    public long getBookCommentsDate()
    {
        return BookCommentsDate;
    }

    /**
     * 设置评论时间
     *
     * @param bookCommentsDate
     */
    public void setBookCommentsDate(long bookCommentsDate)
    {
        BookCommentsDate = bookCommentsDate;
    }

    public int getClickType() {
        // ClickType starts at 0 through its initializer, whereas BookReviewInfo starts its click
        // flag at -1, so code that handles both kinds must not assume one shared default.
        return ClickType;
    }

    public void setClickType(int clickType) {
        // Any int is accepted; the class does not interpret the value, leaving its meaning to
        // whoever reads getClickType.
        ClickType = clickType;
    }
}
