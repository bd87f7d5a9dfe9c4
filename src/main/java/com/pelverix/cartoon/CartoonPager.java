package com.pelverix.cartoon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image of a comic page in the horizontal (paged) mode: the whole page fitted into the screen.
 */
public class CartoonPager extends ImageView {

    public CartoonPager(Context context) {
        super(context);
        // Set after the super constructor, so FIT_CENTER overrides any scaleType from XML and the
        // whole page always fits the view.
        setScaleType(ScaleType.FIT_CENTER);
    }

    public CartoonPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public CartoonPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
