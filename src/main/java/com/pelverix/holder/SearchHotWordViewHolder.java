/*
 * Binds one hot search word, with its rank number shown on a small rounded badge. bindItem sets
 * the word and the rank text, then a background from createBackground whose color depends only on
 * the rank. refreshView repeats the whole bind.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.model.SearchHotWordsItem;

public class SearchHotWordViewHolder extends BaseItemViewHolder {
    public SearchHotWordViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    private TextView indexView;

    private TextView nameView;

    @Override
    protected void initViews(View rootView) {
        indexView = (TextView) findView(R.id.item_book_search_hot_key_index);
        nameView = (TextView) findView(R.id.item_book_search_hot_key_name);
    }

    @Override
    protected void bindItem() {
        Object data = getItem().getData();
        if (data instanceof SearchHotWordsItem) {
            SearchHotWordsItem item = (SearchHotWordsItem) data;
            nameView.setText(item.getWords());
            // 设置索引
            indexView.setText(item.getIndex() + "");
            // A new drawable is built on every bind, so no two badges share one background object.
            Drawable drawable = this.createBackground(item.getIndex());
            indexView.setBackgroundDrawable(drawable);
        }

    }

    /**
     * Ranks 1, 2 and 3 each get their own color, and every other rank, including 0 and negative
     * numbers, shares a fourth. The badge corners are rounded by 1dp, converted to pixels.
     */
    private Drawable createBackground(int index) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        int bgColor = index == 1 ? Color.parseColor("#e8554d") : (index == 2 ? Color.parseColor("#f0841b") :
                (index == 3 ? Color.parseColor("#f0ad39") : Color.parseColor("#cccccc")));
        gradientDrawable.setColor(bgColor);
        gradientDrawable.setCornerRadius(ScreenUtil.dip2px(this.getContext(), 1));
        return gradientDrawable;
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
