/*
 * Shows one suggestion string with the current search text colored. Bind and refresh both go
 * through bindText, and onDestroy drops the view reference, so no bind may follow it.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.activity.BookSearchActivity;
import com.pelverix.model.StringItem;
import com.pelverix.util.TextSpanUtil;

public class SearchLenovoViewHolder extends BaseItemViewHolder {

    TextView lenovoView;

    public SearchLenovoViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void initViews(View rootView) {
       lenovoView= (TextView) findView(R.id.item_book_search_lenovo_tv);
    }

    @Override
    protected void bindItem() {
        bindText();
    }

    @Override
    protected void recycleItem() {

    }

    @Override
    protected void refreshView() {
        bindText();
    }

    @Override
    protected void destroy() {
        lenovoView=null;
    }

    private void bindText(){
        Object o= getItem().getData();
        // instanceof already rejects null. For any other data the view keeps both its text and its
        // visibility from before.
        if(o!=null&&o instanceof  StringItem){
            // Forced visible on each matching bind, whatever visibility the recycled view had.
            lenovoView.setVisibility(View.VISIBLE);
            String text=((StringItem)o).getStr();
            SpannableStringBuilder spanBuilder = TextSpanUtil.buildColorSpan(text, BookSearchActivity.getSearchText(),
                    Color.parseColor("#529bff"));
            lenovoView.setText(spanBuilder);


        }
    }
}
