/*
 * Error code constants: CODE_NORMAL is 0 and CODE_001 is 1.
 */
package com.pelverix.exception;

public enum ErrorCode {
	CODE_001(1),
	CODE_NORMAL(0);
	
	int value=0;
	ErrorCode(int value){
		this.value=value;
	}
}
