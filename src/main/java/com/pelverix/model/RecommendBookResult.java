/*
 * Holds one page of recommended books, a flag saying whether the list has ended, and a lastDate
 * string, all exposed through plain getters and setters as an adapter entity.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.util.List;

public class RecommendBookResult implements AdapterEntity {

    private List<RecommendBook> books;

    private boolean isEnd;

    private String lastDate;

    public List<RecommendBook> getBooks() {
        return books;
    }

    public void setBooks(List<RecommendBook> books) {
        this.books = books;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public void setEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }

    public String getLastDate() {
        return lastDate;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }
}
