package com.pelverix.model;

import com.pelverix.model.bookdetail.BookItem;

/**
 * A book of a featured (JX) card: a BookItem plus the card it was shown in.
 */
public class JXBookItem extends BookItem {
	private String tempCardName;
	/**
	 * Typed as Object so any kind of card can be held here. Readers must cast it back themselves.
	 */
	private Object tempCard;

	public void setTempCardName(String tempCardName) {
		this.tempCardName = tempCardName;
	}

	public void setTempCard(Object tempCard) {
		this.tempCard = tempCard;
	}
}
