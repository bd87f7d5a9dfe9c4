/*
 * Mutable selection flag with an optional text label; selected starts false unless the boolean
 * constructor sets it, and text stays null until setText is called.
 */
package com.pelverix.holder;

public class SelectableState {

    private String text;

    private boolean selected = false;

    public SelectableState() {

    }

    public SelectableState(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
