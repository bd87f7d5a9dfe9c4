package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.Serializable;

/**
 * A bookshelf category entry with its book count, kind and top and bottom divider flags; the kind
 * defaults to normal.
 */
public class UserCloudBFCategory implements AdapterEntity, Serializable {
	/*** 分类类型*/
	public static enum CATEGORY_TYPE {normal, upload, all;}
	private int count;/*分类下的书籍数量*/
	private Category category;/*分类*/
	private CATEGORY_TYPE dataType=CATEGORY_TYPE.normal;//类型
	
	private boolean isShowLine;/*是否显示底部的边线*/
	
	private boolean isShowTopLine;/*是否显示顶部边线*/
	/**
	 * 构造函数
	 * @param count	分类下的书籍数量
	 * @param category 分类
	 * @param dataType 类型
	 * @param isShowLine 是否显示底部的边线
	 * @param isShowTopLine 是否显示顶部边线
	 */
	public UserCloudBFCategory(int count, Category category,CATEGORY_TYPE dataType,boolean isShowLine,boolean isShowTopLine) {
		super();
		this.count = count;
		this.category = category;
		this.dataType=dataType;
		this.isShowLine=isShowLine;
		this.isShowTopLine=isShowTopLine;
	}

	/**
	 * 获取分类下的书籍数量
	 * @return
	 */
	public int getCount() {
		return count;
	}

	/**
	 * 设置分类下的书籍数量
	 * @param count
	 */
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * 获取分类
	 * @return
	 */
	public Category getCategory() {
		return category;
	}

	/**
	 * 设置分类
	 * @param category
	 */
	public void setCategory(Category category) {
		this.category = category;
	}

	/**
	 * Leaves category null and count 0, so callers must set them before use.
	 */
	public UserCloudBFCategory() {
		super();
	}
	
	/**
	 * 设置是否显示底部线条
	 * @param isShowLine
	 */
	public void setShowLine(boolean isShowLine) {
		this.isShowLine = isShowLine;
	}

	/***
	 * 是否显示底部边线
	 * @return
	 */
	public boolean isShowLine() {
		return isShowLine;
	}

	/**
	 * Same effect as setShowLine; both write the bottom divider flag.
	 */
	public void setIsShowLine(boolean isShowLine) {
		this.isShowLine = isShowLine;
	}
	
	public boolean isShowTopLine() {
		return isShowTopLine;
	}

	public void setShowTopLine(boolean isShowTopLine) {
		this.isShowTopLine = isShowTopLine;
	}

	private static final long serialVersionUID = 1L;

	public CATEGORY_TYPE getDataType() {
		return dataType;
	}

	public void setDataType(CATEGORY_TYPE dataType) {
		this.dataType = dataType;
	}
	
	
}
