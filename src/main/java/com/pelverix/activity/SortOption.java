package com.pelverix.activity;

import java.io.Serializable;

/**
 * A sort order of a book list: the id sent to the server and its label.
 */
public class SortOption implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int id;

    private final String name;

    public SortOption(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
