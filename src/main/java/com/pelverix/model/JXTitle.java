package com.pelverix.model;

import java.io.Serializable;

/**
 * A featured section title whose event is given by eventType and eventData. It is read-only.
 */
public class JXTitle implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private JXEventData eventData;
	private int eventType;
	private String id;

	public String getName() {
		return name;
	}

	public JXEventData getEventData() {
		return eventData;
	}

	public int getEventType() {
		return eventType;
	}

	public String getId() {
		return id;
	}
}
