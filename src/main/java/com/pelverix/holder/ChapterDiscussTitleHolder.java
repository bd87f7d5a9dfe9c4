/*
 * Shows a section header in the chapter discussion list in one of two layouts. bindItem compares
 * the item's string with a fixed hot-topics label. An exact match shows the hot layout with that
 * text and hides the normal layout and its line; any other text does the reverse. refreshView is
 * empty, so only bindItem changes the header.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.StringItem;


public class ChapterDiscussTitleHolder extends BaseItemViewHolder {


    private TextView titleView;
    private TextView hotTitleView;

    private LinearLayout normalLayout;
    private LinearLayout hotLayout;

    private TextView normalLineView;


    public ChapterDiscussTitleHolder(View convertView, Context context) {
        super(convertView, context);
    }

    @Override
    protected void initViews(View convertView) {
        titleView = (TextView) findView(R.id.id_chapter_discuss_title_tv);
        hotTitleView = (TextView) findView(R.id.id_chapter_discuss_title_tv_hot);


        normalLayout = (LinearLayout) findView(R.id.id_chapter_discuss_title_normal);
        hotLayout = (LinearLayout) findView(R.id.id_chapter_discuss_title_hot);


        normalLineView = (TextView) findView(R.id.id_chapter_discuss_title_normal_line_b);
    }

    @Override
    protected void bindItem() {
        // The data must be a StringItem whose string is not null, because equals is called on it
        // directly.
        StringItem stringItem = (StringItem) getAdapterItem().getData();
        String chapterTitle =  stringItem.getStr();
        // Both branches set every visibility explicitly, so a reused holder switching between
        // layouts shows only one of them.
        if (chapterTitle.equals("热门话题")) {
            normalLineView.setVisibility(View.GONE);
            normalLayout.setVisibility(View.GONE);
            hotLayout.setVisibility(View.VISIBLE);
            hotTitleView.setText(chapterTitle);
        } else {
            hotLayout.setVisibility(View.GONE);
            normalLayout.setVisibility(View.VISIBLE);
            normalLineView.setVisibility(View.VISIBLE);
            titleView.setText(chapterTitle);
        }
    }

    @Override
    protected void resetViews() {

    }

    @Override
    protected void refreshView() {

    }

    @Override
    protected void recycleItem() {

    }
}
