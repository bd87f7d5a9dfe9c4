/*
 * Describes a region of decoded text by offset and length plus a string offset and length, and
 * lists the chapters that point back to it.
 */
package com.pelverix.core.umd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 章节所在文件区块类
 *
 */
public class UMDBlock implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * 区块字节偏移值
	 */
	public int offset;
	/**
	 * 区块字节长度
	 */
	public int length;
	/**
	 * 字符串数组偏移值
	 */
	public int stringOffset;
	/**
	 * 字符串数组长度
	 */
	public int stringLength;
	/**
	 * 章节数组
	 */
	public List<UMDChapter> chapters = new ArrayList<UMDChapter>();
}
