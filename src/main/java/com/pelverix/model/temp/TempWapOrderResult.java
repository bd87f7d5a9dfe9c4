package com.pelverix.model.temp;

import java.io.Serializable;

/**
 * Carries a single html string and nothing else; it is null when not filled.
 */
public class TempWapOrderResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private String html;

	public String getHtml() {
		return html;
	}
}
