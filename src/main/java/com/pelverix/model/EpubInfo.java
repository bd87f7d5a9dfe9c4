/*
 * Serializable holder for EPUB book data: a string map for extra values and two lists of string
 * maps, each filled by callers through its setter.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class EpubInfo implements Serializable
{
	private static final long serialVersionUID                         = 1L;

	/**
	 * Only extraMap starts non-null. The two lists stay null until set, so callers of
	 * getSpineCharpterList and getBookChapter must check for null.
	 */
	private HashMap<String, String>           extraMap               = new HashMap<String, String>();

	private ArrayList<HashMap<String, String>> spineCharpterList    = null;
	private ArrayList<HashMap<String, String>> bookChapter                = null;				// 书籍的章节列表

	public ArrayList<HashMap<String, String>> getSpineCharpterList()
	{
		return spineCharpterList;
	}

	public void setSpineCharpterList(ArrayList<HashMap<String, String>> spineList)
	{
		this.spineCharpterList = spineList;
	}

	public ArrayList<HashMap<String, String>> getBookChapter()
	{
		return bookChapter;
	}

	public void setBookChapter(ArrayList<HashMap<String, String>> bookChapter)
	{
		this.bookChapter = bookChapter;
	}

	public HashMap<String, String> getExtraMap()
	{
		return extraMap;
	}

	public void setExtraMap(HashMap<String, String> extraMap)
	{
		this.extraMap = extraMap;
	}

}
