package com.pelverix.http.resp;

import java.io.Serializable;

/**
 * Salts and urlInfo have no setters; each getter may return null.
 */
public class RespIrcGeneralInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String salt1;
	private String salt2;
	private RespURLInfo urlInfo;

	public String getSalt1() {
		return salt1;
	}

	public String getSalt2() {
		return salt2;
	}

	public RespURLInfo getUrlInfo() {
		return urlInfo;
	}

	/**
	 * The info used before the server's arrives: no salts, no urls.
	 */
	public static RespIrcGeneralInfo getDefault() {
		// Every field is null, so callers must handle null salts and urlInfo.
		return new RespIrcGeneralInfo();
	}
}
