package com.pelverix.model.temp;

import java.io.Serializable;

/**
 * Holds no fields, so a serialized copy carries no data.
 */
public class TempUserSourceResult implements Serializable {
	private static final long serialVersionUID = 1L;
}
