package com.pelverix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List of the featured (精选) and hot channels; a ListView with header and footer rows.
 */
public class HotListView extends ListView {

    /**
     * Adds nothing to ListView; the constructors cover creation from code and inflation from XML.
     */
    public HotListView(Context context) {
        super(context);
    }

    public HotListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HotListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
