/*
 * Describes one tag block of books with its layout and data-source numbers; getTempCard repackages
 * those two numbers into a TempCard.
 */
package com.pelverix.model.resp;

import com.pelverix.model.JXBookItem;
import com.pelverix.model.JXBookTagInfo;
import com.pelverix.model.TempCard;

import java.io.Serializable;
import java.util.List;

public class PinterestTagInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int layout;
	private List<JXBookItem> books;
	private int tagDataSource;

	public int getLayout() {
		return layout;
	}

	public void setLayout(int layout) {
		this.layout = layout;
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
	 * Builds fresh JXBookTagInfo and TempCard objects on every call from layout and tagDataSource
	 * only; the books list is not passed on, and the caller supplies tagName.
	 */
	public TempCard getTempCard(String tagName){
		JXBookTagInfo jxBookTagInfo=new JXBookTagInfo();
		jxBookTagInfo.setLayout(this.layout);
		jxBookTagInfo.setTagDataSource(tagDataSource);
		TempCard tempCard=new TempCard(tagName,this.tagDataSource,jxBookTagInfo);
		return tempCard;
	}
}
