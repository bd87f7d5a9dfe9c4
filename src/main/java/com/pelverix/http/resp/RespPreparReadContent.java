package com.pelverix.http.resp;

import com.pelverix.model.PrepareReadContent;
import java.io.Serializable;
import java.util.List;

/**
 * Holds a reply's list of PrepareReadContent entries; may be null.
 */
public class RespPreparReadContent implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<PrepareReadContent> prcs;

	public List<PrepareReadContent> getPrcs() {
		return prcs;
	}
}
