/*
 * Shows the text of a StringItem in a row whose root view is itself the TextView. The text is set
 * only on bind; refresh and the other hooks do nothing.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelverix.model.StringItem;
import com.pelverix.divider.BaseItemHolder;

public class StringHolder extends BaseItemHolder{

    private TextView textView;

    public StringHolder(View rootView, Context context) {
        super(rootView, context);
        // The root view must be a TextView; the cast fails for any other view.
        textView=(TextView) rootView;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    protected void onInitViews(View itemView) {

    }

    @Override
    protected void onBindItem() {
        // Data of any other type leaves the previous text in place.
        Object data=getItem().getData();
        if(data instanceof StringItem){
            StringItem stringItem=(StringItem)data;
            String str=stringItem.getStr();
            textView.setText(str);
        }
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRefreshView() {

    }

    @Override
    protected void onRecycleItem() {

    }
}
