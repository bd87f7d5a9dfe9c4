/*
 * Shows one small category as a cover image, a name and an optional top divider. Tapping the row
 * opens a VIP zone list or a category details screen, with the shu_ku page recorded as the source.
 * bindData binds the title, then the cover and divider, then attaches the click listener.
 * onRefreshView rebinds only the title.
 */
package com.pelverix.holder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import api.ApiClient;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.pelverix.R;
import com.pelverix.activity.ClassifyDetailsActivity;
import com.pelverix.activity.NewBookListActivity;
import com.pelverix.base.SupperActivity;
import com.pelverix.enums.VIPReqType;
import com.pelverix.model.SmallCategory;
import com.pelverix.model.temp.SF;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.PlatformUtil;

import java.util.HashMap;

public class SmallCategoryHolder2 extends AbstractBookItemHolder {
    ImageView coverView;
    TextView titleView;
    /**
     * Child view with the id rootview, found inside the layout; it is not the rootView given to
     * the constructor, and the initViews parameter with the same name shadows it.
     */
    View rootView;
    View dividerView;

    public SmallCategoryHolder2(View rootView, Context context) {
        super(rootView, context);
    }

    @Override
    protected void initViews(View rootView) {
        coverView = (ImageView) findView(R.id.fg_book_library_body_iv);
        titleView = (TextView) findView(R.id.fg_book_library_body_tv);
        this.rootView = findView(R.id.rootview);
        this.dividerView = findView(R.id.top_divider);
    }

    @Override
    protected void bindData() {
        if (getItem() != null) {
            // The title and the cover are bound in separate try blocks, so a failure in one still
            // lets the other run, and the click listener is attached either way.
            try {
                bindTitle();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                bindCoverAndDivider();
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is read at tap time, so the listener follows whatever item the
                    // holder holds then; cells with no data or marked null do nothing.
                    SmallCategory smallCategory = (SmallCategory) getItem().getData();
                    if (smallCategory == null || smallCategory.isNull()) return;
                    // Same routing as the grid click in BigCategoryHolder2, with the shu_ku page
                    // also added as the from-address on both intents.
                    if (smallCategory.isVip()) {
                        Intent intent = NewBookListActivity.createVipZoneIntent(getMyContext(), VIPReqType.Category.value, smallCategory.getId(), smallCategory.getName());
                        SupperActivity.putSfToIntent(SF.create("012"), intent);
                        SupperActivity.putFromAddressToIntent(intent, StatPageType.shu_ku.name());
                        getMyContext().startActivity(intent);
                    } else {
                        Intent intent = ClassifyDetailsActivity.newIntent(getMyContext(), smallCategory);
                        SupperActivity.putSfToIntent(SF.create("012"), intent);
                        SupperActivity.putFromAddressToIntent(intent, StatPageType.shu_ku.name());
                        getMyContext().startActivity(intent);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("Category_Click", smallCategory.getName());
                        PlatformUtil.onEventWithMap(getMyContext(), "Category_Click", map);
                    }
                }
            });
        }
    }

    private void bindCoverAndDivider() {
        if (getItem().getData() instanceof SmallCategory) {
            ImageLoaderUtil.displayCdnImage(ApiClient.appendUrlForCDN(((SmallCategory) getItemData()).getImg()), coverView);
        }
        // The divider is handled whatever the data type, but only when the state is a
        // DividerState; otherwise it keeps its previous visibility.
        if (getItem().getState() instanceof DividerState) {
            DividerState dividerState = (DividerState) getItem().getState();
            if (dividerState.getTopDivider()) {
                dividerView.setVisibility(View.VISIBLE);
            } else {
                dividerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unchecked cast typed by the assignment target; a mismatch throws ClassCastException, which
     * the callers catch.
     */
    private <T extends AdapterEntity> T getItemData() {
        return (T) getItem().getData();
    }

    private void bindTitle() {
        if (getItem().getData() instanceof SmallCategory) {
            SmallCategory item = getItemData();
            titleView.setText(item.getName());
        }

    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRefreshView() {
        // A refresh rebinds only the title; the cover, divider and listener stay as the last bind
        // left them.
        if (getItem() != null) {
            try {
                bindTitle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onRecycleItem() {

    }

}
