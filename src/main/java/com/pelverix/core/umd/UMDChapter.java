/*
 * Locates a chapter by character offset and length in the full text, stores its title twice, links
 * to its block and flags header or virtual entries.
 */
package com.pelverix.core.umd;

import java.io.Serializable;

/**
 * 章节信息类
 *
 */
public class UMDChapter implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * 章节所在文件的区块
	 */
	public UMDBlock block;

	/**
	 * 是否为头区块
	 */
	public boolean header = false;

	/**
	 * 是否为虚拟章节
	 */
	public boolean virtual = false;

	/**
	 * 章节标题,同"name"
	 */
	public String title;

	/**
	 * 章节标题,同"title"
	 */
	public String name;
	/**
	 * 章节在全文中字符位置偏移值
	 */
	public int offset;
	/**
	 * 章节字符长度
	 */
	public int length;
}
