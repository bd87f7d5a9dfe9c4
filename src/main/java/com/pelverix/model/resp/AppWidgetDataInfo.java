package com.pelverix.model.resp;

import java.io.Serializable;

/**
 * Holds no fields, so a serialized copy carries no data.
 */
public class AppWidgetDataInfo implements Serializable {
	private static final long serialVersionUID = 1L;
}
