/*
 * Holds a shelf cell's editing and checked flags, plus an order value that starts at -1.
 * BookShelfViewHolder reads the two flags to show the check mark and edit background.
 */
package com.pelverix.holder;

/**
 * 书架书籍状态
 */
public class ShelfItemState
{

    private boolean editing=false;
    private boolean checked=false;
    private int order=-1;

    public ShelfItemState(boolean editing, boolean checked)
    {
        this.editing = editing;
        this.checked = checked;
    }

    public boolean isEditing()
    {
        return editing;
    }

    public void setEditing(boolean editing)
    {
        this.editing = editing;
    }

    public boolean isChecked()
    {
        return checked;
    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
