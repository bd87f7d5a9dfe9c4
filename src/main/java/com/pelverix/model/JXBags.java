/*
 * Serializable book-bag group holding a name, a list of JXBookBag entries and an int position, all
 * exposed through plain getters and setters.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * 金选套内容 书袋
 */
public class JXBags implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * Null until set; the getter returns the stored list itself, not a copy.
     */
    private List<JXBookBag> bookBags;

    private int position;

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<JXBookBag> getBookBags() {
        return bookBags;
    }

    public void setBookBags(List<JXBookBag> bookBags) {
        this.bookBags = bookBags;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

}
