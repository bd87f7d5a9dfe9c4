/*
 * Serializable wrapper for a list of BigCategory results; the getter returns the stored list as it
 * is, or null if it was never set.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class CategoryResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<BigCategory> results;

    public List<BigCategory> getResults() {
        return results;
    }

    public void setResults(List<BigCategory> results) {
        this.results = results;
    }
}
