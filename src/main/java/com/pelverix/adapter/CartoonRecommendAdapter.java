/*
 * Grid adapter for BookItem entries using item_cartoon_recommend_recycler. Holder creation goes
 * through the protected createHolder, which a subclass may override to supply its own
 * CartoonRecommendHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;


import com.pelverix.R;
import com.pelverix.holder.CartoonRecommendHolder;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.holder.AbstractBookItemHolder;

/**
 * 功能描述:猜你喜欢adapter
 */
public class CartoonRecommendAdapter extends GridAdapter {
    public CartoonRecommendAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        addViewType(BookItem.class, R.layout.item_cartoon_recommend_recycler);
    }

    @Override
    protected AbstractBookItemHolder onCreateItemHolder(View convertView, Context context, int viewType) {
        return createHolder(convertView, context, viewType);
    }

    /**
     * Ignores its view type argument and returns a new CartoonRecommendHolder on every call.
     */
    protected CartoonRecommendHolder createHolder(View convertView, Context context, int viewType) {
        return new CartoonRecommendHolder(convertView, context);
    }

    @Override
    protected void onDestroy() {

    }

}
