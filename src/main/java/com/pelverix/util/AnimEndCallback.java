/*
 * Callback run once when an animation set finishes; it takes no arguments.
 */
package com.pelverix.util;

public interface AnimEndCallback {
    void animEnd();
}
