package com.pelverix.http.resp;

import java.io.Serializable;

/**
 * Holds one url from a reply; the getter may return null.
 */
public class RespShareUrl implements Serializable {
	private static final long serialVersionUID = 1L;

	private String url;

	public String getUrl() {
		return url;
	}
}
