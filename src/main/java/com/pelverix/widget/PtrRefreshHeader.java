package com.pelverix.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.pelverix.divider.RefreshHeaderLayout;

/**
 * The pull-to-refresh header placed in layouts as the header of a PtrFrameLayout.
 */
public class PtrRefreshHeader extends RefreshHeaderLayout {

    /**
     * Adds nothing to RefreshHeaderLayout; the two constructors let layouts inflate it under this
     * name.
     */
    public PtrRefreshHeader(Context context) {
        super(context);
    }

    public PtrRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
