package com.pelverix.holder;

/**
 * State of a chapter row: whether it is the chapter being read (shown highlighted) and whether a
 * divider follows it.
 */
public class ChapterInfoHolderType {

    private boolean selected;

    private boolean showDivider;

    /**
     * Both flags are fixed here with no setters, so a changed state needs a new object.
     */
    public ChapterInfoHolderType(boolean selected, boolean showDivider) {
        this.selected = selected;
        this.showDivider = showDivider;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isShowDivider() {
        return showDivider;
    }
}
