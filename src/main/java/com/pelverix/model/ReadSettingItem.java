/*
 * Row model for a settings list: a title, right-hand text, an item id and a color int for that
 * text, all mutable. The no-argument constructor leaves the strings null and both ints 0.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.Serializable;

public class ReadSettingItem implements AdapterEntity, Serializable {
	private static final long serialVersionUID = 1L;
	private String itemTitle;
	private String rightTv;
    private int itemId;
    private int rightTvColor;

    public ReadSettingItem() {

    }

    public ReadSettingItem(String itemTitle, String rightTv,int itemId,int rightTvColor) {
        this.itemTitle = itemTitle;
        this.rightTv = rightTv;
        this.itemId=itemId;
        this.rightTvColor=rightTvColor;
    }

    public String getItemTitle() {
		return itemTitle;
	}
	public void setItemTitle(String itemTitle) {
		this.itemTitle = itemTitle;
	}
	public String getRightTv() {
		return rightTv;
	}
	public void setRightTv(String rightTv) {
		this.rightTv = rightTv;
	}

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getRightTvColor() {
        return rightTvColor;
    }

    public void setRightTvColor(int rightTvColor) {
        this.rightTvColor = rightTvColor;
    }

    /**
     * Each call returns a new SettingLineItemS, and getLineBItem does the same for
     * SettingLineItemB. Neither call passes any data from a ReadSettingItem into the new object.
     */
    public static SettingLineItemS getLineSItem(){
        return new SettingLineItemS();
    }

    public static SettingLineItemB getLineBItem(){
        return new SettingLineItemB();
    }
}
