package com.pelverix.http.resp;

import com.pelverix.model.ReadFontItem;
import java.io.Serializable;
import java.util.List;

/**
 * Holds a reply's list of ReadFontItem entries; may be null.
 */
public class RespReadFontItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<ReadFontItem> fonts;

	public List<ReadFontItem> getFonts() {
		return fonts;
	}
}
