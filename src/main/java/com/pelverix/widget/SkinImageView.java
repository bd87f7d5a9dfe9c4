/*
 * An image view that carries a fill colour read from its fillColor XML attribute, with a getter
 * and setter so other code can read or change it.
 */
package com.pelverix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelverix.R;

public class SkinImageView extends ImageView {
    int fillColor = -1;
    final int DEFAULT_BORDER_COLOR = -1;

    public SkinImageView(Context context) {
        this(context, null);
    }

    public SkinImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SkinImageView, defStyle, 0);
            // A missing attribute, or a view built in code without attributes, leaves -1;
            // setFillColor only stores the value and does not redraw.
            fillColor = a.getColor(R.styleable.SkinImageView_fillColor, DEFAULT_BORDER_COLOR);
            a.recycle();
        }
    }


    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }
}
