package com.pelverix.http.resp;

import java.io.Serializable;
import java.util.List;

/**
 * Holds a reply's signFixedEntrance list; the getter may return null.
 */
public class RespSignFixedModelWrapper implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<RespSignFixedModel> signFixedEntrance;

	public List<RespSignFixedModel> getSignFixedEntrance() {
		return signFixedEntrance;
	}
}
