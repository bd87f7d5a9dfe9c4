/*
 * Per-item pair of flags that tell a row whether to show its top and bottom dividers;
 * PictureCategoryHolder reads both, while SmallCategoryHolder2 reads only the top one.
 */
package com.pelverix.holder;

public class DividerState {
    private boolean topDivider;
    private boolean bottomDivider;

    public DividerState(boolean topDivider, boolean bottomDivider) {
        this.topDivider = topDivider;
        this.bottomDivider = bottomDivider;
    }

    public boolean getBottomDivider() {
        return bottomDivider;
    }

    public void setBottomDivider(boolean bottomDivider) {
        this.bottomDivider = bottomDivider;
    }

    public boolean getTopDivider() {
        return topDivider;
    }

    public void setTopDivider(boolean topDivider) {
        this.topDivider = topDivider;
    }
}
