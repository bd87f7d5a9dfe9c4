/*
 * Serializable content tag with an id, layout, name, book list, hide flag and a temporary total
 * count.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * 金选套内容标签
 */
public class JXBookTagInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	private String id;
	private int layout;
	private String name;
	private List<JXBookItem> books;
	/**
	 * Starts at 1, which getTempCard and getSimpleClone pass on unless setTagDataSource changes
	 * it.
	 */
	private int tagDataSource = 1;// 0，为表示任务横条 1：表示精选分类数据  2：表示排行
	private int tempTotalCount = -1;
	private int hideMore;
	
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}


	public int getHideMore() {
		return hideMore;
	}


	public void setHideMore(int hideMore) {
		this.hideMore = hideMore;
	}


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getLayout() {
		return layout;
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<JXBookItem> getBooks() {
		return books;
	}

	public void setBooks(List<JXBookItem> books) {
		this.books = books;
	}

	public int getTagDataSource() {
		return tagDataSource;
	}

	public void setTagDataSource(int tagDataSource) {
		this.tagDataSource = tagDataSource;
	}
	
	/**
	 * Builds a new TempCard on each call from the name, the data source and this tag itself, so
	 * the card refers back to this object.
	 */
	public TempCard getTempCard(){
		return new TempCard(this.name,this.tagDataSource,this);
	}
	
	/**
	 * Any stored value of 0 or below, including the initial -1, reads as 10; e.g. a stored 0 gives
	 * 10, and a stored 25 gives 25.
	 */
	public int getTempTotalCount(){
		if(tempTotalCount<=0) return 10;
		return tempTotalCount;
	}

	public void setTempTotalCount(int tempTotalCount) {
		this.tempTotalCount = tempTotalCount;
	}
	
	/**
	 * Copies only data source, id, name and layout. Books, hideMore and the temp count stay at
	 * their defaults, so the clone holds a null book list and reports 10 from getTempTotalCount.
	 */
	public JXBookTagInfo getSimpleClone(){
		JXBookTagInfo e=new JXBookTagInfo();
		e.setTagDataSource(this.getTagDataSource());
		e.setId(this.getId());
		e.setName(this.getName());
		e.setLayout(this.getLayout());
		return e;
	}
}
