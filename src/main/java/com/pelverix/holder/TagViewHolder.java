/*
 * Binds a BookTag into a label whose text is the tag name and whose background is a rounded
 * rectangle in the tag's color. Bind and refresh both run bindTag, which builds a new drawable
 * each time.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.model.BookTag;

/**
 * 标签
 */
public class TagViewHolder extends BaseViewHolder<BookTag, Void> {

    public TagViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    TextView tagNameView;

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        bindTag();
    }

    @Override
    protected void onInitViews(View itemView) {
        tagNameView=(TextView)find(R.id.item_tag_name_tv);
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onBindItem() {
        bindTag();
    }

    @Override
    protected void onDestroy() {
        onRecycleItem();
    }
    private void bindTag(){
        BookTag bookTag=getItem().getData();
        int color=bookTag.getTagColor();
        // A color of 0 counts as unset and is replaced by the fixed fallback color, so fully
        // transparent black can never be chosen.
        color=color==0?0xffffb376:color;
        tagNameView.setText(bookTag.getTagName());
        // The corner radius is 4dp converted to pixels for this holder's context.
        int radius=ScreenUtil.dip2px(getMyContext(),4);
        GradientDrawable gradientDrawable=new GradientDrawable();
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius(radius);
        getRootView().setBackgroundDrawable(gradientDrawable);
    }
}
