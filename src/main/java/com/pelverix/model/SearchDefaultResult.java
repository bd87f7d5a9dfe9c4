/*
 * Wraps a list of SearchDefaultItem objects; items stays null until setItems assigns it.
 */
package com.pelverix.model;

import java.util.List;

public class SearchDefaultResult {
    private List<SearchDefaultItem> items;

    public List<SearchDefaultItem> getItems() {
        return items;
    }

    public void setItems(List<SearchDefaultItem> items) {
        this.items = items;
    }
}
