/*
 * Base type for one display item in the old reader: a string in path plus float and int layout
 * fields, with the item kind supplied by each subclass through getType. Items are produced by the
 * readers' splitIntoPages methods and carry no logic beyond plain get/set. After layout the same
 * fields are read back through the second set of getters below, so one field answers two names
 * (for example height is also getY and width is also getChapterIndex). A change to any setter
 * therefore also changes what the matching layout getter returns.
 */
package com.pelverix.core.old;

import java.util.Map;

public abstract class ShowableItem {
	public static final int TYPE_TEXT = 0;// 文本
	public static final int TYPE_IMAGE = 1;// 图片
	public static final int TYPE_HEADER = 2;// 章节头
	public static final int TYPE_BODY = 3;// 段落文字
	public static final int MODE_SINGLE = 1;// 单栏排版
	public static final int MODE_DOUBLE = 2;// 双栏排版
	protected String path; // 当元素类型为文字时，这里是文字数据，否则为显示的图片文件
	protected float height; // 显示高度
	protected int width; // 显示宽度
	protected int indent; // 缩进值
	protected int spacing; // 间距
	protected int rank; // 标记
	protected float progress = 0.0F; // 阅读进度

	/**
	 * Free-form string pairs; left null unless setExtras is called, and also returned by
	 * getExtraParams.
	 */
	private Map<String, String> extras;
	/**
	 * Starts at 0; also returned by getExtraType.
	 */
	private int pageIndex = 0;
	private float scale;

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float getHeight() {
		return height;
	}

	public abstract int getType();

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getIndent() {
		return indent;
	}

	public void setIndent(int indent) {
		this.indent = indent;
	}

	public int getSpacing() {
		return spacing;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	/**
	 * Returns this so the call can be chained when an item is built and added in one expression.
	 */
	public ShowableItem setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
		return this;
	}

	public Map<String, String> getExtras() {
		return extras;
	}

	public void setExtras(Map<String, String> extras) {
		this.extras = extras;
	}

	// 排版后各字段的含义：height=行顶部坐标，path=文字，progress=两端对齐的字间距，
	// indent=段落索引，spacing=行在段落中的起始偏移，width=章节索引，pageIndex=附加类型
	public float getY() {
		return height;
	}

	public String getContent() {
		return path;
	}

	/**
	 * Same value as getContent and getPath; all three read the path field.
	 */
	public String getText() {
		return path;
	}

	public float getWordSpacing() {
		return progress;
	}

	public int getParagraphIndex() {
		return indent;
	}

	public int getOffsetInParagraph() {
		return spacing;
	}

	public int getChapterIndex() {
		return width;
	}

	public int getExtraType() {
		return pageIndex;
	}

	public Map<String, String> getExtraParams() {
		return extras;
	}
}
