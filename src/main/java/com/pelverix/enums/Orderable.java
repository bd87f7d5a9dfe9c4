/*
 * Contract for types that expose an int sort code through getOrder.
 */
package com.pelverix.enums;

public interface Orderable {

	public int getOrder();
	
}
