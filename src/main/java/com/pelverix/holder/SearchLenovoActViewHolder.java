/*
 * Binds a suggestion row for an author, category or tag: the name with the current search text
 * colored, plus a label for the kind. The highlight uses the search text that BookSearchActivity
 * holds at bind time. refreshView reruns the full bind.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.activity.BookSearchActivity;
import com.pelverix.model.SearchLenovoItem;
import com.pelverix.util.TextSpanUtil;

public class SearchLenovoActViewHolder extends BaseItemViewHolder {



    private TextView titleView;

    private TextView tagView;
    public SearchLenovoActViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void initViews(View rootView) {
        titleView = (TextView) findView(R.id.item_book_search_lenovo_act_title);
        tagView = (TextView) findView(R.id.item_book_search_lenovo_act_tag);
    }

    @Override
    protected void bindItem() {
        Object o = getItem().getData();
        if (o instanceof SearchLenovoItem) {
            SearchLenovoItem lenovoItem = (SearchLenovoItem) o;
            // The span is rebuilt from the static search text, so a row keeps the highlight from
            // the moment it was last bound.
            SpannableStringBuilder spanBuilder = TextSpanUtil.buildColorSpan(lenovoItem.getName(), BookSearchActivity.getSearchText(),
                    Color.parseColor("#529bff"));
            titleView.setText(spanBuilder);
            // Only types 0, 1 and 2 set the label; any other type leaves the text from this view's
            // previous bind in place.
            int type = lenovoItem.getItemType();
            if (type == 0) {
                // 作者
                tagView.setText("作者");
            } else if (type == 1) {
                // 分类
                tagView.setText("分类");
            } else if (type == 2) {
                // 标签
                tagView.setText("标签");
            }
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
