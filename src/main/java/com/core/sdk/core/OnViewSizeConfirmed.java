/*
 * Callback receiving a view and two integers, w and h.
 */
package com.core.sdk.core;

import android.view.View;

public interface OnViewSizeConfirmed {
    void onViewSizeConfirmed(View view, int w, int h);
}
