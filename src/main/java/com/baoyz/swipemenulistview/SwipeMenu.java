package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a context and the list of {@link SwipeMenuItem} items of a menu.
 */
public class SwipeMenu {

	private Context mContext;

	private List<SwipeMenuItem> mItems;

	private int mViewType;


	public SwipeMenu(Context context) {
		mContext = context;
		mItems = new ArrayList<SwipeMenuItem>();
	}

	public Context getContext() {
		return mContext;
	}

	public void addMenuItem(SwipeMenuItem item) {
		// Items keep insertion order, and the same item can be added more than once.
		mItems.add(item);
	}
	
	public void removeMenuItem(SwipeMenuItem item) {
		// SwipeMenuItem doesn't override equals, so this removes the first entry that is the same
		// instance.
		mItems.remove(item);
	}

	/**
	 * This returns the backing list itself, so changes to it change this menu.
	 */
	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
	
	public SwipeMenuItem getMenuItem(int index) {
		// Throws IndexOutOfBoundsException for an index outside 0 to size-1.
		return mItems.get(index);
	}

	public int getViewType() {
		return mViewType;
	}

	/**
	 * mViewType only stores the value. Nothing here validates it.
	 */
	public void setViewType(int viewType) {
		this.mViewType = viewType;
	}
	
}
