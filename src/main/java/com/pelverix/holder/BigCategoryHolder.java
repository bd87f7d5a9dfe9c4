/*
 * Binds a BigCategory to one row of a category list, showing its name in a checked or unchecked
 * style and hiding rows whose sub-category list is empty. bindSubCategories prepares those
 * sub-categories for a three-column grid adapter. It marks hot positions read from the stored
 * remote config, pads the list and flags the last row. onItemClick handles taps on such a grid: it
 * reads the tapped SmallCategory from the adapter and opens either the VIP zone list or the
 * category detail screen.
 */
package com.pelverix.holder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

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


public class BigCategoryHolder extends BaseItemViewHolder implements AdapterView.OnItemClickListener {
    private TextView titleView;

    public BigCategoryHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void initViews(View view) {
        titleView = (TextView) findView(R.id.item_fg_blc_title);
    }

    @Override
    protected void bindData() {
        // With no data, the row keeps whatever visibility and colours it had from its previous
        // bind.
        Object o = getItem().getData();
        if (o != null) {
            BigCategory category = (BigCategory) o;
            if (category.getCats() != null && category.getCats().size() != 0) {
                getRootView().setVisibility(View.VISIBLE);
                titleView.setText(category.getName());
                // Checked rows get a white background and blue text, and others get the col_e5e5e5
                // background and black text, so a reused row always has both colours reset.
                if (category.isChecked()) {
                    titleView.setBackgroundColor(Color.WHITE);
                    titleView.setTextColor(Color.BLUE);
                } else {
                    titleView.setBackgroundColor(titleView.getResources().getColor(R.color.col_e5e5e5));
                    titleView.setTextColor(Color.BLACK);
                }
            } else {
                // A category without sub-categories hides its whole row; a category with
                // sub-categories makes it visible again when the view is reused.
                getRootView().setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void resetViews() {

    }

    @Override
    protected void recycleItem() {

    }

    @Override
    protected void destroyView() {

    }

    private void bindSubCategories(BigCategory category) {

        UmengAllConfig allConfig = AppPreferences.getUmengConfig();
        // The hobby id picks which comma-separated hot list from the config applies; any id other
        // than 1, 2 and 22 leaves array null, so no item is marked hot.
        int hobby = category.getHobbyIdByTypename();
        String[] array = null;
        switch (hobby) {
            case 1:
                array = allConfig.getManHotFlag().split(",");
                break;
            case 2:
                array = allConfig.getWomanHotFlag().split(",");
                break;
            case 22:
                array = allConfig.getPublishHotFlag().split(",");
                break;
        }

        boolean bFindArray = (array != null && array.length > 0);
        // Each entry is a grid position, and parsing them into integer keys lets the loop below
        // test position i directly. An entry that fails to parse ends the loop but keeps the
        // positions parsed before it, e.g. "0,2,x,5" marks only 0 and 2.
        HashMap<Integer, String> hs = new HashMap<Integer, String>();
        if (bFindArray) {
            try {
                for (String s : array) {
                    int n = Integer.parseInt(s);
                    hs.put(n, s);
                }
            } catch (Exception ex) {

            }
        }
        List<SmallCategory> smallCategorys = category.getCats();
        if (smallCategorys == null || smallCategorys.size() == 0) {
            return;
        }
        // One placeholder flagged as null is appended when the count isn't a multiple of three: 7
        // items become 8 and 8 become 9. onItemClick ignores these placeholders.
        if (smallCategorys.size() % 3 != 0) {
            SmallCategory sc = new SmallCategory();
            sc.setNull(true);
            smallCategorys.add(sc);
        }
        SmallCategoryGridAdapter categoryGridAdapter = new SmallCategoryGridAdapter(getContext());
        int sizeOfSmallCategorys = smallCategorys.size();

        boolean hasIsVip = category.isVip();
        // Start index of the last grid row: for 9 items it is 6, for 8 items 8 - 2 = 6, for 5
        // items 3. Items from that index on hide their bottom line.
        int rowIndexStart = sizeOfSmallCategorys % 3 == 0 ? sizeOfSmallCategorys - 3 : sizeOfSmallCategorys - (sizeOfSmallCategorys % 3);
        // Hobby id 4 sets the cartoon flag on every item.
        boolean isCartoon = hobby == 4;

        for (int i = 0; i < sizeOfSmallCategorys; i++) {
            SmallCategory smallCategory = smallCategorys.get(i);
            if (bFindArray) {
                if (hs.containsKey(i)) {
                    smallCategory.setHot(true);
                }
            }

            if (i >= rowIndexStart) {
                smallCategory.setHideBaseLine(true);
            }
            // The category's VIP flag is copied to every item and later decides which screen
            // onItemClick opens.
            smallCategory.setVip(hasIsVip);
            smallCategory.setCartoon(isCartoon);
            categoryGridAdapter.addItem(smallCategory, null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Assumes the grid's adapter is a SmallCategoryGridAdapter; null and placeholder items are
        // ignored.
        SmallCategoryGridAdapter vcga = (SmallCategoryGridAdapter) parent.getAdapter();
        SmallCategory sc = (SmallCategory) vcga.getAdapterItem(position).getData();
        if (sc == null || sc.isNull()) {
            return;
        }
        // VIP items open the VIP zone list by category id and name. Others open the detail screen
        // and also send a Category_Click event with the item's name. Both intents carry the same
        // SF marker.
        if (sc.isVip()) {
            Intent intent = NewBookListActivity.createVipZoneIntent(getContext(), VIPReqType.Category.value, sc.getId(), sc.getName());
            SupperActivity.putSfToIntent(SF.create("012"), intent);
            getContext().startActivity(intent);
        } else {
            Intent intent = ClassifyDetailsActivity.newIntent(getContext(), sc);
            SupperActivity.putSfToIntent(SF.create("012"), intent);
            getContext().startActivity(intent);
            HashMap<String, String> hm = new HashMap<>();
            hm.put("Category_Click", sc.getName());
            PlatformUtil.onEventWithMap(getContext(), "Category_Click", hm);

        }

    }
}
