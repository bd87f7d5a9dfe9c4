package com.pelverix.http.resp;

import java.io.Serializable;
import java.util.Map;

/**
 * Holds a reply's config entries as string pairs; may be null.
 */
public class RespConfigDetail implements Serializable {
	private static final long serialVersionUID = 1L;

	private Map<String, String> configDetail;

	public Map<String, String> getConfigDetail() {
		return configDetail;
	}
}
