/*
 * BaseException for chapter loading whose only constructor requires an ErrorCode.
 */
package com.pelverix.exception;

public class LoadChapterException extends BaseException {

    public LoadChapterException(String detailMessage, ErrorCode code) {
        super(detailMessage, code);
    }
}
