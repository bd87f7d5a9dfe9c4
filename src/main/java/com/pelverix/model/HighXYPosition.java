package com.pelverix.model;

import java.io.Serializable;

public class HighXYPosition implements Serializable {
	private static final long serialVersionUID = 1L;

	private float startY;
	private float endY;
	private float startX;
	private PageInfoPositionRecord ppr;
	private boolean noteTag;
	private float endX;

	public HighXYPosition() {
	}

	/**
	 * Takes both x values before both y values, unlike the field order. Swapping endX and startY
	 * still compiles, since all four are floats.
	 */
	public HighXYPosition(float startX, float endX, float startY, float endY, PageInfoPositionRecord ppr, boolean noteTag) {
		this.startX = startX;
		this.endX = endX;
		this.startY = startY;
		this.endY = endY;
		this.ppr = ppr;
		this.noteTag = noteTag;
	}

	public float getStartY() {
		return startY;
	}

	public float getEndY() {
		return endY;
	}

	public float getStartX() {
		return startX;
	}

	public PageInfoPositionRecord getPpr() {
		return ppr;
	}

	public boolean isNoteTag() {
		return noteTag;
	}

	public float getEndX() {
		return endX;
	}
}
