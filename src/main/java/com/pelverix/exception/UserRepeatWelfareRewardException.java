/*
 * Checked exception for a repeated welfare reward, built from a message only.
 */
package com.pelverix.exception;

public class UserRepeatWelfareRewardException extends Exception {

    public UserRepeatWelfareRewardException(String detailMessage) {
        super(detailMessage);
    }
}
