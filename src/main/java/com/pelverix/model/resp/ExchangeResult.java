package com.pelverix.model.resp;

import com.pelverix.model.MsgLandModel;
import com.pelverix.model.bookdetail.BookInfo;
import java.io.Serializable;

/**
 * count is a String while coupon and days are ints, so count needs parsing before any arithmetic.
 * bookInfo is the only field that can be replaced after the object is built.
 */
public class ExchangeResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private int awardType;
	private String bookId;
	private BookInfo bookInfo;
	private int coupon;
	private String expire;
	private String count;
	private String name;
	private String img;
	private int days;
	private MsgLandModel land;

	public int getAwardType() {
		return awardType;
	}

	public String getBookId() {
		return bookId;
	}

	public int getCoupon() {
		return coupon;
	}

	public String getExpire() {
		return expire;
	}

	public String getCount() {
		return count;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	public BookInfo getBookInfo() {
		return bookInfo;
	}

	public int getDays() {
		return days;
	}

	public MsgLandModel getLand() {
		return land;
	}

	public void setBookInfo(BookInfo bookInfo) {
		this.bookInfo = bookInfo;
	}
}
