/*
 * Holds the per-row UI state of a batch download group: whether it is expanded and whether it is
 * selected, both false until set.
 */
package com.pelverix.holder;

public class BatchDownloadGroupState {

    private boolean expanded=false;

    private boolean selected=false;

    public boolean getExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
