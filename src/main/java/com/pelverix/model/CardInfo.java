/*
 * Holds one card of books, with an id, a name, an order number, a display type and a book list,
 * for use in adapters. compareTo sorts cards by their order strings read as integers, and
 * getHobbyIdByName maps three fixed card names to hobby ids.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.util.List;

public class CardInfo implements AdapterEntity, Comparable<CardInfo> {
	private String ID;
	private String Name;
	private String OrderNum;
	private String ShowType;
	private List<Book> BookList;

	public CardInfo() {
		super();
	}

	public CardInfo(String id, String name, String orderNum, String showType,
                    List<Book> bookList) {
		super();
		ID = id;
		Name = name;
		OrderNum = orderNum;
		ShowType = showType;
		BookList = bookList;
	}

	public String getID() {
		return ID;
	}

	public void setID(String id) {
		ID = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getOrderNum() {
		return OrderNum;
	}

	public void setOrderNum(String orderNum) {
		OrderNum = orderNum;
	}

	public String getShowType() {
		return ShowType;
	}

	public void setShowType(String showType) {
		ShowType = showType;
	}

	public List<Book> getBookList() {
		return BookList;
	}

	public void setBookList(List<Book> bookList) {
		BookList = bookList;
	}

	@Override
	public int compareTo(CardInfo another) {
		// r stays 0 when either order string is null or not an integer, because parseInt throws
		// and the empty catch keeps 0, so such cards compare equal to any card. Order is numeric:
		// "3" against "10" gives -1.
		int r = 0;
		try {
			Integer thisOrder = Integer.valueOf(Integer.parseInt(getOrderNum()));
			Integer thatOrder = Integer.valueOf(Integer
					.parseInt(another.getOrderNum()));
			r = thisOrder.compareTo(thatOrder);
		} catch (Exception e) {
		}
		return r;
	}
	
	/**
	 * 根据名称，获取对应的兴趣id
	 */
	public int getHobbyIdByName(){
		// -1000 is returned for any other name, including null, because equals is called on the
		// literal and so never throws.
		int id=-1000;
		if("女生偏好".equals(getName()))
			id=2;
		else if("男生偏好".equals(getName()))
			id=1;
		else if("出版偏好".equals(getName()))
			id=22;
		return id;
	}
}
