/*
 * Abstract GridAdapter base whose view holders must extend BaseTimeViewHolder; it adds nothing but
 * passing the context up to GridAdapter.
 */
package com.pelverix.adapter;

import android.content.Context;

import com.pelverix.holder.BaseTimeViewHolder;

public abstract class AbstractHolderAdapter<Holder extends BaseTimeViewHolder> extends GridAdapter<Holder> {

    public AbstractHolderAdapter(Context context) {
        super(context);
    }
}
