/*
 * Wraps a list of BookStackCategories; unlike most models here it is not Serializable, and the
 * list stays null until set.
 */
package com.pelverix.model;

import java.util.List;

public class BookStackResult {

    private List<BookStackCategories> bookStackCategories;

    public BookStackResult(){

    }

    public List<BookStackCategories> getBookStackCategories() {
        return bookStackCategories;
    }

    public void setBookStackCategories(List<BookStackCategories> bookStackCategories) {
        this.bookStackCategories = bookStackCategories;
    }
}
