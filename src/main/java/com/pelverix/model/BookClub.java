/*
 * Serializable adapter entity for one book in a category listing: id, description, title, cover
 * URL, a count and a cartoon flag. The full constructor sets every field except isCartoon, which
 * starts false and changes only through setCartoon.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.Serializable;

/***
 * 书的分类
 *
 */
public class BookClub implements AdapterEntity, Serializable
{
    private static final long serialVersionUID = 1L;
    private String BookId;
    private String BookDesc;
    private String BookTitle;
    private String BookCoverURL;
    private int Count;

    /**
     * Leaves every string null and Count at 0.
     */
    public BookClub()
    {
        super();
    }

    /**
     * Copies the five arguments as given, with no null or range checks.
     */
    public BookClub(String bookId, String bookDesc, String bookTitle,
                    String bookCoverUrl, int count)
    {
        super();
        BookId = bookId;
        BookDesc = bookDesc;
        BookTitle = bookTitle;
        BookCoverURL = bookCoverUrl;
        Count = count;
    }

    public String getBookId()
    {
        return BookId;
    }

    public void setBookId(String bookId)
    {
        BookId = bookId;
    }

    public String getBookDesc()
    {
        return BookDesc;
    }

    public void setBookDesc(String bookDesc)
    {
        BookDesc = bookDesc;
    }

    public String getBookTitle()
    {
        return BookTitle;
    }

    public void setBookTitle(String bookTitle)
    {
        BookTitle = bookTitle;
    }

    public String getBookCoverURL()
    {
        return BookCoverURL;
    }

    public void setBookCoverURL(String bookCoverUrl)
    {
        BookCoverURL = bookCoverUrl;
    }

    public int getCount()
    {
        return Count;
    }

    public void setCount(int count)
    {
        Count = count;
    }

    /**
     * Initialised to false for every instance, whichever constructor builds it.
     */
    private boolean isCartoon = false;

    public boolean isCartoon() {
        return isCartoon;
    }

    public void setCartoon(boolean cartoon) {
        isCartoon = cartoon;
    }
}
