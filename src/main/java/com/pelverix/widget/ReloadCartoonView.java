/*
 * A text view that adds no behaviour of its own; its three constructors pass the context,
 * attributes and default style straight to AppCompatTextView.
 */
package com.pelverix.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class ReloadCartoonView extends AppCompatTextView {
    public ReloadCartoonView(Context context) {
        super(context);
    }

    public ReloadCartoonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReloadCartoonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
