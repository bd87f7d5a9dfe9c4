/*
 * Serializable search query item with a type, position, book, image and land model.
 */
package com.pelverix.model;

import com.pelverix.model.bookdetail.BookItem;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 调接口下发数据
 */
public class KeyWordSearchQuery implements Serializable {

	private static final long serialVersionUID = 1L;
	private int type;
	private int position;
	private BookItem book;
	private String img;
	private MsgLandModel land;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public MsgLandModel getLand() {
		return land;
	}

	public void setLand(MsgLandModel land) {
		this.land = land;
	}

	public BookItem getBook() {
		return book;
	}

	public void setBook(BookItem book) {
		this.book = book;
	}

	/**
	 * Builds a new HashMap on each call. Type 1 yields URL, land and position, e.g. {URL=img,
	 * land=land, position=3}, and any other type yields book_id and position.
	 */
	public Map<String, Object> buildUploadParams() {
		Map<String,Object> params = new HashMap<String, Object>();
		// Any type other than 1 reads book, so book must be set for those types.
		if(type==1)
		{
			params.put("URL",img);
			params.put("land",land);
		}
		else
		{
			params.put("book_id",book.getId());
		}
		params.put("position",position);
		return params;
	}
}
