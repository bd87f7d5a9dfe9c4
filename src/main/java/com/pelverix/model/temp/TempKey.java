package com.pelverix.model.temp;

import com.pelverix.model.NewKeyModel;
import java.io.Serializable;

public class TempKey implements Serializable {
	private static final long serialVersionUID = 1L;

	private String key;
	private String bookID;
	private String bookTitle;

	public String getKey() {
		return key;
	}

	/**
	 * Builds a new NewKeyModel from key, bookID and bookTitle and leaves this object unchanged.
	 */
	public NewKeyModel toNewKeyModel() {
		NewKeyModel m = new NewKeyModel();
		m.setBookID(bookID);
		m.setBookTitle(bookTitle);
		m.setKey(key);
		return m;
	}
}
