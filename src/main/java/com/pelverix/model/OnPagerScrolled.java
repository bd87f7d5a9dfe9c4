/*
 * Callback that reports a scroll as two float values.
 */
package com.pelverix.model;

public interface OnPagerScrolled {

    void onScroll(float v, float out);

}
