/*
 * A Button whose background is a RoundDrawable built from the same XML attributes and default
 * style used to inflate it, so its rounded corners, fill and stroke come from layout attributes.
 */
package com.pelverix.widget.roundwidget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.pelverix.util.DrawableUtil;

/**
 * 带圆角的Button
 *
 */
public class RoundButton extends AppCompatButton {

    public RoundButton(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Each constructor calls this after super, so the view's own attribute handling has finished
     * before the background is built.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        DrawableUtil.setBackgroundCompat(this, RoundDrawable.create(context, attrs, defStyleAttr));
    }

}
