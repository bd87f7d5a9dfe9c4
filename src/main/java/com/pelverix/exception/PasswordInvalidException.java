/*
 * Checked exception for an invalid password, with message, cause and combined constructors.
 */
package com.pelverix.exception;

public class PasswordInvalidException extends Exception {
	
	public PasswordInvalidException(){
		super();
	}
	
	public PasswordInvalidException(String message){
		super(message);
	}

	public PasswordInvalidException(String message, Throwable cause) {
		super(message, cause);
	}

	public PasswordInvalidException(Throwable cause) {
		super(cause);
	}

	
}
