/*
 * Shows the text of a StringItem as a section title; a refresh just rebinds, and data of any other
 * type leaves the view as it was.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.StringItem;

public class StringTitleHolder extends BaseItemViewHolder {

    private  TextView titleView;

    public StringTitleHolder(View parentView, Context context) {
        super(parentView, context);
    }

    @Override
    protected void initViews(View rootView) {
        titleView=findView(R.id.item_ph_title_tv);
    }

    @Override
    protected void onBindItem() {
        if(getItem().getData() instanceof StringItem){
            StringItem stringItem= (StringItem) getItem().getData();
            if(stringItem!=null){
                // getStr() is shown exactly as stored, with no formatting.
                titleView.setText(stringItem.getStr());
            }
        }
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        onBindItem();
    }

    @Override
    protected void onDestroyItem() {

    }
}
