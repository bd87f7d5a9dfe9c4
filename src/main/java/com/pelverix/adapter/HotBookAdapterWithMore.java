/*
 * Extends HotAdapter with one extra view type for an end-of-list row: that type takes the number
 * equal to HotAdapter's type count, inflates item_br_end_more_layout and gets a
 * BookRecommendationHolder, while every other type falls through to HotAdapter.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.holder.BookRecommendationHolder;
import com.pelverix.holder.HotHolderBase;
import com.pelverix.model.HotModel;

public class HotBookAdapterWithMore extends HotAdapter {
    public HotBookAdapterWithMore(Context context) {
        super(context);
    }

    @Override
    public int getViewTypeCount() {
        // Example: if HotAdapter reports 3 types (0 to 2), this returns 4 and type 3 is the extra
        // one.
        return super.getViewTypeCount()+1;
    }

    public int getBaseViewTypeCount(){
        // Exposes the base count, which is also the number of the extra type, to code outside the
        // class.
        return super.getViewTypeCount();
    }

    @Override
    protected View createItemView(int viewType) {
        if (viewType == super.getViewTypeCount()) {
            // Inflated with a null parent, so no parent layout params are applied to the root
            // view.
            return inflater.inflate(R.layout.item_br_end_more_layout, null);
        }
        return super.createItemView(viewType);
    }

    @Override
    protected HotHolderBase createHolder(int viewType, HotModel hotModel, int position) {
        if (viewType == super.getViewTypeCount()) {
            BookRecommendationHolder bookRecommendationHolder = new BookRecommendationHolder();
            // The extra holder is given its model and position right here before being returned.
            bookRecommendationHolder.setHotModel(hotModel);
            bookRecommendationHolder.setPosition(position);
            return bookRecommendationHolder;
        }
        return super.createHolder(viewType, hotModel, position);
    }
}
