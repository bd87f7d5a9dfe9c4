/*
 * Per-item UI state for a font entry: one of the four ITEM_ constants plus a progress int, both
 * mutable.
 */
package com.pelverix.model;

public class ReadFontStatus {

    public static final int ITEM_DEFAULT = 0;

    public static final int ITEM_CHECKED = 1;

    public static final int ITEM_DOWN_LOAD_PRE = 2;

    public static final int ITEM_DOWN_LOAD_ING = 3;

    public ReadFontStatus() {

    }

    public ReadFontStatus(int stateUI) {
        this.stateUI = stateUI;
    }

    /**
     * Field initializers run before either constructor body, so ReadFontStatus(int) overrides this
     * ITEM_DEFAULT (0) value.
     */
    private int stateUI = ITEM_DEFAULT;
    private int progress = 0;

    public int getStateUI() {
        return stateUI;
    }

    public void setStateUI(int stateUI) {
        this.stateUI = stateUI;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
