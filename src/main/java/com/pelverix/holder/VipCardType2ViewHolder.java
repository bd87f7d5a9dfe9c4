/*
 * Shows a book's title next to its one-based position in the list. Items whose data is not a
 * BookItem leave the views as they were, and a refresh does nothing.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.bookdetail.BookItem;


public class VipCardType2ViewHolder extends BaseItemViewHolder {

    TextView indicatorView;

    TextView descView;

    public VipCardType2ViewHolder(View rootView, Context context) {
        super(rootView, context);
    }

    @Override
    protected void onInitViews(View view) {
        indicatorView=find(R.id.item_vip_card_type2_indicator);
        descView=find(R.id.item_vip_card_type2_desc);
    }

    @Override
    protected void onBindItem() {
        Object object=getItem().getData();
        if(object instanceof BookItem) {
            BookItem item=(BookItem)object;
            descView.setText(item.getTitle());
            // The expression is evaluated left to right, so the number is added before it becomes
            // a string: position 2 shows 3, not 21.
            indicatorView.setText(getPosition()+1+"");
        }
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRefreshView() {

    }

    @Override
    protected void onDestroy() {

    }

}
