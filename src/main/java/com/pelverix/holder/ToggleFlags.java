/*
 * Holds five on/off flags for an item: checked, expanded, hidden, enabled and selected. The
 * constructor sets three of them, and hidden and selected start false.
 */
package com.pelverix.holder;

public class ToggleFlags {

    /**
     * 是否被选中
     */
    private boolean checked = false;

    /**
     * 是否展开
     */
    private boolean expanded = false;

    /**
     * 是否隐藏
     */
    private boolean hidden = false;

    /**
     * 是否启用
     */
    private boolean enabled;

    /**
     * 是否选定
     */
    private boolean selected = false;

    /**
     * enabled has no field default, so its value comes from this constructor argument.
     */
    public ToggleFlags(boolean checked, boolean expanded, boolean enabled) {
        this.checked = checked;
        this.expanded = expanded;
        this.enabled = enabled;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
