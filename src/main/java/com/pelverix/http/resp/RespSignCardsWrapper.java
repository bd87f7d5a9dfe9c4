package com.pelverix.http.resp;

import java.io.Serializable;

/**
 * Declares no fields of its own, so it carries no data.
 */
public class RespSignCardsWrapper implements Serializable {
	private static final long serialVersionUID = 1L;
}
