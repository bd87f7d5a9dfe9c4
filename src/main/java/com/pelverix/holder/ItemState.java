/*
 * Mutable checked flag carried as per-item state; false unless the constructor or setChecked sets
 * it.
 */
package com.pelverix.holder;

public class ItemState {
	private boolean checked=false;

	public ItemState() {
	}

	public ItemState(boolean checked) {
		this.checked = checked;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}
