/*
 * Image-type display item holding only a string in path, plus a settable index that starts at
 * zero.
 */
package com.pelverix.core.old;

/**
 * 占位符显示项。
 */
public class PlaceholderItem extends ShowableItem {
	private int index = 0;

	public PlaceholderItem(String content) {
		this.path = content;
	}

	@Override
	public int getType() {
		return ShowableItem.TYPE_IMAGE;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
