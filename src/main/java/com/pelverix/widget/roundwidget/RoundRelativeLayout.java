/*
 * A RelativeLayout whose background is a RoundDrawable built from its layout attributes, giving it
 * the same rounded fill, stroke and corner options as the other round widgets.
 */
package com.pelverix.widget.roundwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.pelverix.util.DrawableUtil;

/**
 * 带圆角RelativeLayout
 *
 */
public class RoundRelativeLayout extends RelativeLayout {

    public RoundRelativeLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * This makes the same create call as the other round widgets, so a style passed as
     * defStyleAttr can supply the corner and color attributes.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        DrawableUtil.setBackgroundCompat(this, RoundDrawable.create(context, attrs, defStyleAttr));
    }

}
