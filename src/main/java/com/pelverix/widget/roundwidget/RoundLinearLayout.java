/*
 * A LinearLayout given a RoundDrawable background read from its layout attributes, so it shares
 * the rounded fill, stroke and corner options of the other round widgets.
 */
package com.pelverix.widget.roundwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.pelverix.util.DrawableUtil;

/**
 * 带圆角LinearLayout
 *
 */
public class RoundLinearLayout extends LinearLayout {

    public RoundLinearLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RoundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RoundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * With null attrs from the one-argument constructor, only the theme can supply values;
     * otherwise the color lists are null and every radius is 0.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        DrawableUtil.setBackgroundCompat(this, RoundDrawable.create(context, attrs, 0));
    }


}
