package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * An item that can be added to an {@link SwipeMenu}
 * with {@link SwipeMenu#addMenuItem(SwipeMenuItem)}.
 */
public class SwipeMenuItem {
	
	/**
	 * Used only by the resId setters to resolve strings and drawables.
	 */
	private Context mContext;
	
	/**
	 * Not assigned automatically, so items without setId all have id 0.
	 */
	private int mId;
	
	private String mTitle;
	
	private Drawable mIcon;
	
	private Drawable mBackground;

    /**
     * Width, height and title color are 0 until set.
     */
    private int mWidth;

    private int mHeight;

	
	private int mTitleColor;
	
	private int mTitleSize = 0;
	
	private int mTitleStyle = 0;
	
	private int mPaddingTop = 0;
	
	private int mPaddingLeft = 0;
	
	private int mPaddingRight = 0;
	
	private int mPaddingBottom = 0;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}
	
	public int getWidth() {
		return mWidth;
	}
	
	public int getHeight() {
		return mHeight;
	}

	public void setHeight(int height) {
		this.mHeight = height;
	}
	
	public void setWidth(int width) {
		this.mWidth = width;
	}
	

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	/**
	 * The string is resolved through the context given to the constructor.
	 */
	public void setTitle(int resId) {
		setTitle(mContext.getString(resId));
	}

	public Drawable getIcon() {
		return mIcon;
	}

	public void setIcon(Drawable icon) {
		this.mIcon = icon;
	}

	public void setIcon(int resId) {
		// The Drawable is loaded here, once. The item keeps it, not the resource id.
		this.mIcon = mContext.getResources().getDrawable(resId);
	}

	public Drawable getBackground() {
		return mBackground;
	}

	public void setBackground(Drawable background) {
		this.mBackground = background;
	}

	public void setBackground(int resId) {
		// Same as setIcon(int): the Drawable is resolved now and kept.
		this.mBackground = mContext.getResources().getDrawable(resId);
	}

	public int getTitleColor() {
		return mTitleColor;
	}

	/**
	 * mTitleColor has no default, so it is 0 until set.
	 */
	public void setTitleColor(int mTitleColor) {
		this.mTitleColor = mTitleColor;
	}

	public int getTitleSize() {
		return mTitleSize;
	}

	public void setTitleSize(int titleSize) {
		this.mTitleSize = titleSize;
	}

	public int getTitleStyle() {
		return mTitleStyle;
	}

	public void setTitleStyle(int titleStyle) {
		this.mTitleStyle = titleStyle;
	}
	
	/**
	 * Arguments run left, top, right, bottom, as in View.setPadding, not in field order.
	 */
	public void setPadding(int left,int top,int right,int bottom){
		this.mPaddingLeft = left;
		this.mPaddingTop = top;
		this.mPaddingRight = right;
		this.mPaddingBottom = bottom;
	}
	
	
	public int getPaddingTop(){
		return mPaddingTop;
	}
	
	public void setPaddingTop(int paddingTop){
		this.mPaddingTop = paddingTop;
	}
	
	
	public int getPaddingLeft(){
		return mPaddingLeft;
	}
	
	public void setPaddingLeft(int paddingLeft){
		this.mPaddingLeft = paddingLeft;
	}
	
	
	public int getPaddingRight(){
		return mPaddingRight;
	}
	
	public void setPaddingRight(int paddingRight){
		this.mPaddingRight = paddingRight;
	}
	
	
	public int getPaddingBottom(){
		return mPaddingBottom;
	}
	
	public void setPaddingBottom(int paddingBottom){
		this.mPaddingBottom = paddingBottom;
	}

}
