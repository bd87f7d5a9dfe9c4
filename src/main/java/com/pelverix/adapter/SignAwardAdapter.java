/*
 * Shows BookItem entries in a grid and passes the span count given at construction to every
 * SignAwardRecommendHolder it builds. createHolder hands the work to the overridable
 * createItemHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.holder.SignAwardRecommendHolder;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.holder.AbstractBookItemHolder;

public class SignAwardAdapter extends GridAdapter {

    /**
     * The column count handed to each holder. It is set once in the constructor and never changed
     * afterwards.
     */
    private int spanCount;

    @Override
    protected AbstractBookItemHolder createHolder(View convertView, Context context, int viewType) {
        return createItemHolder(convertView,context,viewType);
    }

    public SignAwardAdapter(Context context, int spanCount) {
        super(context);
        this.spanCount=spanCount;
    }

    @Override
    protected void initViewTypes() {
        addBind(BookItem.class,R.layout.item_sign_award_recommend_recycler);
    }

    @Override
    protected void onDestroy() {

    }

    protected SignAwardRecommendHolder createItemHolder(View itemView, Context context, int viewType){
        return new SignAwardRecommendHolder(itemView,context,spanCount);
    }
}
