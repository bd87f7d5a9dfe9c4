/*
 * Shows one big category on the recommendation-setup screen: a colored title with side lines and a
 * grid of its small categories, drawn by a SmallCategoryAdapter. Tapping a cell toggles that small
 * category's id in the static selectedCategoryIds map on PersonalityRecommendCustomActivity,
 * capped at 10 entries. The grid is then refreshed so the chips redraw their selected look. Each
 * small item receives the parent id as a CategoryState, so the chips and the title share a color.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.gridview.ScrollbarGridView;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.activity.PersonalityRecommendCustomActivity;
import com.pelverix.adapter.SmallCategoryAdapter;
import com.pelverix.model.BigCategory;
import com.pelverix.model.SmallCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 个性化推荐类型选择单条实现
 */
public class PersonalityCategoryViewHolder extends BaseViewHolder<BigCategory, Void> implements AdapterView.OnItemClickListener {

    private TextView titleView;

    private TextView leftLine;

    private TextView rightLine;

    private ScrollbarGridView gridView;

    public PersonalityCategoryViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View itemView) {
        this.titleView = (TextView) find(R.id.item_prc_classify_title);
        this.gridView = (ScrollbarGridView) find(R.id.item_prc_classify_grid);
        this.leftLine = (TextView) find(R.id.item_prc_classify_title_left_line);
        this.rightLine = (TextView) find(R.id.item_prc_classify_title_right_line);
    }

    @Override
    protected void onBindItem() {
        if (getItem() == null || getItem().getData() == null) {
            return;
        }
        bindCategory();
    }

    /**
     * 绑定大类
     */
    private void bindCategory() {
        BigCategory category = getItem().getData();
        String categoryId = category.getId();
        // An empty id leaves the whole row unbound, including the grid.
        if (!StringUtil.isEmpty(categoryId)) {
            int color;
            String text = "";
            // Ids "1", "2" and "4" each get their own color and label. Any other non-empty id
            // falls back to the last color and label.
            if (categoryId.equals("1")) {
                color = getColor(R.color.col_529bff);
                text = "男生";
            } else if (categoryId.equals("2")) {
                color = getColor(R.color.col_ff87ba);
                text = "女生";
            } else if (categoryId.equals("4")) {
                color = getColor(R.color.col_ffda3e);
                text = "漫画";
            } else {
                color = getColor(R.color.col_1fe192);
                text = "出版";
            }
            if (StringUtil.isNotEmpty(text)) {
                this.titleView.setText(text);
                this.titleView.setTextColor(color);
                this.leftLine.setBackgroundColor(color);
                this.rightLine.setBackgroundColor(color);
            }
            bindSmallCategories(category);
        }
    }

    private int getColor(int res) {
        return getMyContext().getResources().getColor(res);
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        bindCategory();
    }

    @Override
    protected void onDestroy() {
        // Clears the grid and title references when the holder is destroyed.
        this.gridView = null;
        this.titleView = null;
    }

    /**
     * 绑定小类
     */
    private void bindSmallCategories(BigCategory category) {
        List<SmallCategory> smallCategories = category.getCats();
        // A null or empty list returns before the grid's adapter is touched, so the grid keeps any
        // adapter set by an earlier bind.
        if (smallCategories == null || smallCategories.size() == 0) {
            return;
        }
        // A new adapter is built on every bind. One CategoryState is made per small category, so
        // states[i] pairs with smallCategories[i] and every entry carries the parent id.
        SmallCategoryAdapter adapter = new SmallCategoryAdapter(getMyContext());
        List<CategoryState> states = new ArrayList<CategoryState>();
        for (int i = 0; i < smallCategories.size(); i++) {
            states.add(new CategoryState(category.getId()));
        }
        adapter.addItems(smallCategories, states);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter is read back from the grid that was clicked, so the item at that position
        // belongs to this big category.
        SmallCategoryAdapter smallCategoryAdapter = (SmallCategoryAdapter) parent.getAdapter();
        AdapterItem<SmallCategory, CategoryState> categoryItem = smallCategoryAdapter.getItem(position);
        if (categoryItem == null) {
            return;
        }
        // Creates the shared map if no code has done so yet. CustomCategoryViewHolder does the
        // same, so either one may create it first.
        if (PersonalityRecommendCustomActivity.selectedCategoryIds == null) {
            PersonalityRecommendCustomActivity.selectedCategoryIds = new TreeMap<String, String>();
        }
        Map<String, String> selectedCategoryIds = PersonalityRecommendCustomActivity.selectedCategoryIds;
        String id_temp = categoryItem.getData().getId();
        // Deselecting has no limit check, so a selected chip can always be cleared.
        if (selectedCategoryIds.containsKey(id_temp)) {
            if (selectedCategoryIds.containsKey(id_temp)) {
                selectedCategoryIds.remove(id_temp);
            }
        } else {
            // With 10 ids already selected, a new tap shows a toast and returns without changing
            // the map. With 9 selected, the tap adds an id and reaches 10.
            if (selectedCategoryIds.size() == 10) {
                ToastUtil.show(this.getMyContext(), "最多可以选择10条记录!");
                return;
            }
            // The map is used as a set of ids and its value is not read. Being a TreeMap, it keeps
            // the ids in sorted string order.
            selectedCategoryIds.put(id_temp, "");
        }
        // Only this grid's adapter is notified, so chips in other big categories' grids are not
        // redrawn by this call.
        smallCategoryAdapter.notifyDataSetChanged();
    }

}
