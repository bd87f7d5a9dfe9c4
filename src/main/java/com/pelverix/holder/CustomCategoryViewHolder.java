/*
 * Draws one small-category chip for the personalized-recommendation screen. The chip is a rounded
 * pill whose color comes from the parent big category in the row's CategoryState. Its fill shows
 * whether the chip's id is a key in the static selectedCategoryIds map on
 * PersonalityRecommendCustomActivity. This holder only reads the map, creating an empty one if it
 * is null, and onBindItem and onRefreshView both redraw from it.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.activity.PersonalityRecommendCustomActivity;
import com.pelverix.model.SmallCategory;

import java.util.TreeMap;

/**
 * 个性化推荐自定义类型实现
 */
public class CustomCategoryViewHolder extends BaseViewHolder<SmallCategory, CategoryState> {

    private TextView nameView;

    public CustomCategoryViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View itemView) {
        this.nameView = (TextView) find(R.id.tv_pr_custom_item);
    }

    @Override
    protected void onBindItem() {
        // With no item or no data there is nothing to draw, so the chip keeps its previous look.
        if (getItem() == null || getItem().getData() == null) {
            return;
        }
        bindItem();
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        bindItem();
    }

    @Override
    protected void onDestroy() {
        onRecycleItem();
    }

    private int getColor(int res) {
        return getMyContext().getResources().getColor(res);
    }

    private void bindItem() {
        // The four colors follow the same big-category order as in PersonalityCategoryViewHolder:
        // ids "1", "2" and "4", then any other id.
        int[] colors = new int[]{getColor(R.color.col_529bff), getColor(R.color.col_ff87ba),
                getColor(R.color.col_ffda3e), getColor(R.color.col_1fe192)};
        String name = getItem().getData().getName();
        this.nameView.setText(name);
        //所属大类，决定颜色
        String categoryId = getItem().getState().getCategoryId();
        GradientDrawable drawable = new GradientDrawable();
        String normalColor = "#d8d8d8";
        String selectedColor = "#949494";
        int strokeWidth = 2;
        // These gray defaults are always overwritten below, because each branch, including the
        // final else, sets both colors.
        int strokeColor = Color.parseColor(normalColor);
        int bgColor = Color.parseColor(selectedColor);
        String id = getItem().getData().getId();
        if (PersonalityRecommendCustomActivity.selectedCategoryIds == null) {
            PersonalityRecommendCustomActivity.selectedCategoryIds = new TreeMap<String, String>();
        }
        // Selection is keyed only by the small-category id, so the same id shown under two big
        // categories shares one selected state.
        boolean containKey = PersonalityRecommendCustomActivity.selectedCategoryIds.containsKey(id);
        // A selected chip is filled with its category color. An unselected chip uses that color as
        // the outline over a white fill.
        if (categoryId.equals("1")) {
            if (containKey) {
                strokeColor = bgColor = colors[0];
            } else {
                strokeColor = colors[0];
                bgColor = (Color.WHITE);
            }
        } else if (categoryId.equals("2")) {
            if (containKey) {
                strokeColor = bgColor = colors[1];
            } else {
                strokeColor = colors[1];
                bgColor = (Color.WHITE);
            }
        } else if (categoryId.equals("4")) {
            if (containKey) {
                strokeColor = bgColor = colors[2];
            } else {
                strokeColor = colors[2];
                bgColor = (Color.WHITE);
            }
        } else {
            if (containKey) {
                strokeColor = bgColor = colors[3];
            } else {
                strokeColor = colors[3];
                bgColor = (Color.WHITE);
            }
        }
        drawable.setStroke(strokeWidth, strokeColor);
        drawable.setColor(bgColor);
        // The corner radius is 15dp converted to pixels.
        drawable.setCornerRadius(ScreenUtil.dip2px(getMyContext(), 15));
        this.nameView.setBackgroundDrawable(drawable);
        // Color.WHITE is the int -1. So a filled, selected chip gets white text, and an unselected
        // white chip gets text in its category color.
        this.nameView.setTextColor(bgColor != -1 ? Color.WHITE : strokeColor);
    }

}
