package com.pelverix.http.resp;

import com.pelverix.model.VipCard;
import java.io.Serializable;
import java.util.List;

/**
 * Holds a reply's bookTags list of VipCard entries; may be null.
 */
public class RespVipCard implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<VipCard> bookTags;

	public List<VipCard> getBookTags() {
		return bookTags;
	}
}
