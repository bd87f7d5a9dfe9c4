package com.pelverix.http.resp;

import java.io.Serializable;
import java.util.List;

/**
 * Holds a reply's list of RespHobbyItem cards; may be null.
 */
public class RespHobbyItemsWrapper implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<RespHobbyItem> tagBooks;

	public List<RespHobbyItem> getTagBooks() {
		return tagBooks;
	}
}
