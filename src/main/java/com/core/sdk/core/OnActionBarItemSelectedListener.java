/*
 * Callback that is handed the clicked action bar view.
 */
package com.core.sdk.core;

import android.view.View;

public interface OnActionBarItemSelectedListener {

    void onActionBarClick(View view);

}
