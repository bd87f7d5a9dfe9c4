package com.pelverix.http.resp;

import com.pelverix.model.BookUpdateFlagNew;
import java.io.Serializable;
import java.util.List;

/**
 * Holds a reply's list of update flags; the getter may return null.
 */
public class RespBookUpdateFlag implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<BookUpdateFlagNew> infos;

	public List<BookUpdateFlagNew> getInfos() {
		return infos;
	}
}
