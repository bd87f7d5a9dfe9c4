package com.pelverix.holder;

import android.content.Context;
import android.view.View;

/**
 * Holder of one cell of a GridAdapter (a RecyclerView list or grid); it has the hooks of
 * BaseItemViewHolder.
 */
public abstract class AbstractBookItemHolder extends BaseItemViewHolder {

    /**
     * The context passed in is the one returned by every context getter.
     */
    public AbstractBookItemHolder(View rootView, Context context) {
        super(rootView, context);
    }
}
