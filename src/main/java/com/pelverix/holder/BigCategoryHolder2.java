/*
 * Binds a big category into a coloured header and a grid of its small categories, and hides the
 * whole row when there are none. bindData picks an accent colour from the category id, then calls
 * bindGrid. bindGrid reads hot positions from the stored config for the hobby id, adds a
 * placeholder cell when the count is not divisible by three, and sets the hot, last-row, VIP and
 * cartoon flags on each cell. It then installs a new adapter. Grid taps reach onItemClick, which
 * opens a VIP zone list or a category details screen.
 */
package com.pelverix.holder;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.core.sdk.ui.gridview.ScrollbarGridView;
import com.pelverix.R;
import com.pelverix.activity.ClassifyDetailsActivity;
import com.pelverix.activity.NewBookListActivity;
import com.pelverix.adapter.SmallCategoryGridAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.enums.VIPReqType;
import com.pelverix.model.BigCategory;
import com.pelverix.model.SmallCategory;
import com.pelverix.model.UmengAllConfig;
import com.pelverix.model.temp.SF;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PlatformUtil;

import java.util.HashMap;
import java.util.List;

public class BigCategoryHolder2 extends BaseItemViewHolder implements AdapterView.OnItemClickListener {

    private TextView titleView;
    private View leftFlagView;
    private View rightFlagView;
    /**
     * Receives a new SmallCategoryGridAdapter on every bind, with this holder as its item click
     * listener.
     */
    private ScrollbarGridView gridView;

    public BigCategoryHolder2(View rootView, Context context) {
        super(rootView, context);
    }

    @Override
    protected void initViews(View rootView) {
        this.titleView = (TextView) findView(R.id.item_fg_blc_title);
        this.leftFlagView = findView(R.id.item_fg_blc_left_flag);
        this.rightFlagView = findView(R.id.item_fg_blc_right_flag);
        this.gridView = (ScrollbarGridView) findView(R.id.item_fg_blc_gridView);
    }

    @Override
    protected void bindData() {
        BigCategory bigCategory = (BigCategory) getItem().getData();
        if (bigCategory != null) {
            // An item with no small categories collapses the row with GONE; a null BigCategory
            // leaves the row's visibility and contents as an earlier bind set them.
            if (bigCategory.getCats() == null || bigCategory.getCats().size() == 0) {
                getRootView().setVisibility(View.GONE);
            } else {
                getRootView().setVisibility(View.VISIBLE);
                int color = 0;
                String id = bigCategory.getId();
                // The colour is chosen by the id string: ids "1", "22" and "2" each get their own
                // colour and any other id gets the last one; it tints both flags and the title.
                if ("1".equals(id)) {
                    color = 0xff529bff;
                } else if ("22".equals(id)) {
                    color = 0xff00d37d;
                } else if ("2".equals(id)) {
                    color = 0xffff87ba;
                } else {
                    color = 0xffb88ff1;
                }
                // One drawable instance with a 2 px corner radius backs both flag views.
                GradientDrawable gd = new GradientDrawable();
                gd.setCornerRadius(2);
                gd.setColor(color);
                leftFlagView.setBackgroundDrawable(gd);
                rightFlagView.setBackgroundDrawable(gd);
                titleView.setTextColor(color);
                titleView.setText(bigCategory.getName());
                bindGrid(bigCategory);
            }
        }
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {

    }

    private void bindGrid(BigCategory bigCategory) {

        UmengAllConfig umengAllConfig = AppPreferences.getUmengConfig();
        int hobbyId = bigCategory.getHobbyIdByTypename();
        String[] hotFlags = null;
        // The hot list is chosen by the hobby id derived from the type name, only for ids 1, 2 and
        // 22; any other id leaves hotFlags null, so no cell is marked hot.
        switch (hobbyId) {
            case 1:
                hotFlags = umengAllConfig.getManHotFlag().split(",");
                break;
            case 2:
                hotFlags = umengAllConfig.getWomanHotFlag().split(",");
                break;
            case 22:
                hotFlags = umengAllConfig.getPublishHotFlag().split(",");
                break;
        }
        boolean hasHotFlag = hotFlags != null && hotFlags.length > 0;
        HashMap<Integer, String> hotFlagMap = new HashMap<>();
        if (hasHotFlag) {
            // Each comma-separated entry is a grid position, so "0,4" marks cells 0 and 4. Parsing
            // stops at the first entry that is not an integer and keeps the positions read before
            // it.
            try {
                for (String hot : hotFlags) {
                    hotFlagMap.put(Integer.parseInt(hot), hot);
                }
            } catch (Exception e) {
                // 忽略无法解析的标记
            }
        }
        List<SmallCategory> smallCategories = bigCategory.getCats();
        if (smallCategories == null || smallCategories.size() == 0) {
            return;
        }
        // A list whose size is not divisible by three gets exactly one placeholder cell, marked
        // null, which onItemClick ignores.
        if (smallCategories.size() % 3 != 0) {
            SmallCategory emptySmall = new SmallCategory();
            emptySmall.setNull(true);
            smallCategories.add(emptySmall);
        }

        SmallCategoryGridAdapter adapter = new SmallCategoryGridAdapter(getMyContext());
        int mCount = smallCategories.size();
        boolean isVip = bigCategory.isVip();
        int gap = mCount % 3;
        // lastPos is the first index of the last row of three, whose cells hide their base line: 5
        // cells give gap 2 and lastPos 3, and 6 cells give gap 0 and lastPos 3.
        int lastPos = gap == 0 ? mCount - 3 : mCount - gap;
        // Hobby id 4 marks every cell as cartoon.
        boolean isCartoon = hobbyId == 4;
        for (int i = 0; i < mCount; i++) {
            SmallCategory smallCategory = smallCategories.get(i);
            if (hasHotFlag && hotFlagMap.containsKey(i)) {
                smallCategory.setHot(true);
            }
            if (i >= lastPos) {
                smallCategory.setHideBaseLine(true);
            }
            smallCategory.setVip(isVip);
            smallCategory.setCartoon(isCartoon);
            adapter.addItem(smallCategory, null);
        }
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SmallCategoryGridAdapter adapter = (SmallCategoryGridAdapter) parent.getAdapter();
        SmallCategory smallCategory = (SmallCategory) adapter.getAdapterItem(position).getData();
        // Taps on placeholder cells or cells without data do nothing.
        if (smallCategory == null || smallCategory.isNull()) return;
        // VIP categories open the VIP zone list with the category request type, id and name.
        // Others open category details and log a Category_Click event with the name. Both intents
        // carry the same SF tag.
        if (smallCategory.isVip()) {
            Intent intent = NewBookListActivity.createVipZoneIntent(getMyContext(), VIPReqType.Category.value, smallCategory.getId(), smallCategory.getName());
            SupperActivity.putSfToIntent(SF.create("012"), intent);
            getMyContext().startActivity(intent);
        } else {
            Intent intent = ClassifyDetailsActivity.newIntent(getMyContext(), smallCategory);
            SupperActivity.putSfToIntent(SF.create("012"), intent);
            getMyContext().startActivity(intent);
            HashMap<String, String> map = new HashMap<>();
            map.put("Category_Click", smallCategory.getName());
            PlatformUtil.onEventWithMap(getMyContext(), "Category_Click", map);
        }

    }

}
