package com.pelverix.model;

import com.pelverix.model.bookdetail.BookItem;

/**
 * A book of a featured (JX) card: a BookItem plus the card it was shown in.
 */
public class JXBookItem extends BookItem {
	private String tempCardName;
	private JXBookTagInfo tempCard;

	public void setTempCardName(String tempCardName) {
		this.tempCardName = tempCardName;
	}

	public void setTempCard(JXBookTagInfo tempCard) {
		this.tempCard = tempCard;
	}
}
