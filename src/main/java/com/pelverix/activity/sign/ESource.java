/*
 * Tags which request failed when Signer reports an error to its listener.
 */
package com.pelverix.activity.sign;

public enum ESource {

    ERROR_FOR_SIGN_INFO(0),
    ERROR_FOR_SIGNING(1),
    ERROR_FOR_PRIZE(2);

    final int value;
    ESource(int value) {
        this.value = value;
    }
}
