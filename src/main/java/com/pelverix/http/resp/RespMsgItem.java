package com.pelverix.http.resp;

import com.pelverix.model.MsgItem;
import java.io.Serializable;
import java.util.List;

/**
 * Holds a reply's list of MsgItem entries; may be null.
 */
public class RespMsgItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<MsgItem> msgs;

	public List<MsgItem> getMsgs() {
		return msgs;
	}
}
