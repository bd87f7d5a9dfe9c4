/*
 * Holds one page of related series for a book, with isEnd marking the last page and pageSum an int
 * page total. The list field is spelled seriess, and its getter and setter follow that spelling.
 */
package com.pelverix.model;

import com.pelverix.model.bookdetail.BookRelatedSeries;

import java.io.Serializable;
import java.util.List;

public class BookSeries implements Serializable {

    private static final long serialVersionUID = 1L;
    private boolean isEnd;

    private List<BookRelatedSeries> seriess;

    private int pageSum;

    public boolean isEnd() {
        return isEnd;
    }

    public void setEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }

    public List<BookRelatedSeries> getSeriess() {
        return seriess;
    }

    public int getPageSum() {
        return pageSum;
    }

    public void setPageSum(int pageSum) {
        this.pageSum = pageSum;
    }

    public void setSeriess(List<BookRelatedSeries> seriess) {
        this.seriess = seriess;
    }
}
