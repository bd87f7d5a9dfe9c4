/*
 * Mutable holder for one label string, set at construction and replaceable through setLabel.
 */
package com.pelverix.enums;

public class LabelHolder {

	private String label;

	public LabelHolder(String label) {
		super();
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

}
