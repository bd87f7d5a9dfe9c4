/*
 * Describes one line of text drawn inside a share image: the text and an integer alignment type,
 * both set through the two-argument constructor or the setters.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * 分享图片内文字Model
 * <p>Function: 
 */
public class ShareRowText implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/** 对其类型*/
	private int alignType;

	/** 显示的内容*/
	private String rowText;

	
	/**
	 * The alignment value is stored without checks; this class gives no meaning to particular
	 * numbers.
	 */
	public int getAlignType() {
		return alignType;
	}

	public void setAlignType(int alignType) {
		this.alignType = alignType;
	}

	public String getRowText() {
		return rowText;
	}

	public void setRowText(String rowText) {
		this.rowText = rowText;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public ShareRowText() {
		super();
	}

	public ShareRowText(int alignType, String rowText) {
		super();
		this.alignType = alignType;
		this.rowText = rowText;
	}
	
}
