/*
 * Recycler adapter with no registered view types whose holder factory returns null for every
 * request.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.divider.BaseItemHolder;
import com.pelverix.divider.BaseRecyclerAdapter;

/**
 * 功能描述: holder为null的空adapter处理
 */
public class NullHolderAdapter extends BaseRecyclerAdapter<BaseItemHolder> {

    public NullHolderAdapter(Context context) {
        super(context);
    }

    /**
     * No types are registered, so this adapter declares no layouts.
     */
    @Override
    protected void initViewTypes() {
    }

    @Override
    protected BaseItemHolder onCreateItemHolder(View view, Context context, int viewType) {
        return null;
    }

    @Override
    protected void onDestroy() {

    }
}
