/*
 * Shows the name of a SearchLenovoLookAllLocalItem in a single title view. Data of any other type
 * leaves the title as it was, and refreshView simply reruns the bind.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.SearchLenovoLookAllLocalItem;

public class SearchLenovoLookAllViewHolder extends BaseItemViewHolder {


    private TextView titleView;
    public SearchLenovoLookAllViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void initViews(View rootView) {
        titleView = (TextView) findView(R.id.item_book_search_lenovo_look_all_title);
    }

    @Override
    protected void bindItem() {
        Object data = getItem().getData();
        // The instanceof test also rejects null data, so such a row keeps its old text.
        if(data instanceof SearchLenovoLookAllLocalItem){
            SearchLenovoLookAllLocalItem lenovoLookAllLocalItem= (SearchLenovoLookAllLocalItem) data;
            titleView.setText(lenovoLookAllLocalItem.getName());
        }
    }

    @Override
    protected void recycleItem() {

    }

    @Override
    protected void refreshView() {
        bindItem();
    }

    @Override
    protected void destroy() {

    }
}
