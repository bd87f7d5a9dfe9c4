/*
 * Checked exception signalling too few gold coins, with the four standard Exception constructors
 * and a fixed serialVersionUID.
 */
package com.pelverix.exception;

public class GoldCoinTooLittleException extends Exception {

	private static final long serialVersionUID = 1L;

	public GoldCoinTooLittleException(){
		super();
	}
	
	public GoldCoinTooLittleException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public GoldCoinTooLittleException(String detailMessage) {
		super(detailMessage);
	}

	public GoldCoinTooLittleException(Throwable throwable) {
		super(throwable);
	}

}
