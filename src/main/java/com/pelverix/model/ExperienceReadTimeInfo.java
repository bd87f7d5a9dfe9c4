package com.pelverix.model;

import java.io.Serializable;

/**
 * Holds only readTime, an int with no setter that is 0 unless filled from outside.
 */
public class ExperienceReadTimeInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int readTime;

	public int getReadTime() {
		return readTime;
	}
}
