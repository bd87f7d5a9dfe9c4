/*
 * Holds the selection flag for one font theme row; FontThemeHolder reads it to show or hide the
 * check mark.
 */
package com.pelverix.holder;

public class FontThemeState {

    public FontThemeState(boolean selected){
        this.selected=selected;
    }

    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
