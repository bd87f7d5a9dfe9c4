/*
 * BaseException taking only a message, so getErrCode returns CODE_NORMAL unless setErrCode changes
 * it.
 */
package com.pelverix.exception;

public class YZMErrorException extends BaseException {

    private static final long serialVersionUID = 1L;

    public YZMErrorException(String detailMessage) {
        super(detailMessage);
    }
}
