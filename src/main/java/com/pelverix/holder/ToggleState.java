/*
 * Holds two independent boolean flags, selected and expanded. Both are false unless set through
 * the one-argument constructor (selected only) or the setters.
 */
package com.pelverix.holder;

/**
 * 开关对象
 */
public class ToggleState {

    private boolean selected=false;

    private boolean expanded=false;

    /**
     * 默认状态为false:false
     */
    public ToggleState() {
    }

    /**
     * 此构造函数创建的对象 expanded字段会设置为false
     */
    public ToggleState(boolean selected) {
        this.selected = selected;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

}
