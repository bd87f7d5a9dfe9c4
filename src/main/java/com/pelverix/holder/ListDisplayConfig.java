/*
 * Holds display settings for one list item: a style and a mode, both ints meant for the MODE_*
 * values, plus enabled, visible and selected flags. Each one is read and written through a plain
 * accessor.
 */
package com.pelverix.holder;

public class ListDisplayConfig {

    /**
     * Apart from zero, the MODE_* values are distinct powers of two (2, 4, 8), so each has its own
     * bit.
     */
    public static int MODE_NONE = 0;

    public static int MODE_SHORT = 2;

    public static int MODE_MEDIUM = 4;

    public static int MODE_LONG = 8;

    /**
     * mode has no initializer, so it starts at 0, the same as MODE_NONE's initial value; style is
     * set to MODE_NONE explicitly.
     */
    private int mode;

    private int style = MODE_NONE;

    private boolean enabled = true;

    private boolean visible = true;

    private boolean selected;

    public ListDisplayConfig() {
        super();
    }

    /**
     * Visibility is not a parameter here, so it keeps its default of true.
     */
    public ListDisplayConfig(int style, boolean selected, boolean enabled) {
        super();
        this.style = style;
        this.selected = selected;
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

}
