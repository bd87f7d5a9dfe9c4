/*
 * Shows a category picture with 4 dp rounded corners and optional top and bottom dividers, sized
 * from the screen width, and routes taps through LandUtil. bindData and onRefreshView both run
 * bindPicture inside a try that prints and swallows any exception. bindPicture skips items whose
 * data is not a PictureCategory.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;

import api.ApiClient;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.MsgLandModel;
import com.pelverix.model.PictureCategory;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.LandUtil;
import com.pelverix.util.PlatformUtil;
import com.pelverix.widget.RoundImageView;

import java.util.HashMap;
import java.util.Map;

public class PictureCategoryHolder extends AbstractBookItemHolder {
    RoundImageView pictureView;
    View dividerView;
    View topDividerView;

    public PictureCategoryHolder(View rootView, Context context) {
        super(rootView, context);
    }

    @Override
    protected void initViews(View rootView) {
        pictureView = (RoundImageView) findView(R.id.fg_book_library_pic_iv);
        dividerView = findView(R.id.divider);
        topDividerView = findView(R.id.divider_top);
    }

    @Override
    protected void bindData() {
        if (getItem() != null) {
            try {
                bindPicture();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void bindPicture() {
        if (getItem().getData() instanceof PictureCategory) {
            final PictureCategory item = getItemData();
            // Divider visibility changes only when the item state is a DividerState; otherwise
            // both views keep the visibility an earlier bind left them.
            if (getItem().getState() instanceof DividerState) {
                DividerState dividerState = (DividerState) getItem().getState();
                if (dividerState.getBottomDivider()) {
                    dividerView.setVisibility(View.VISIBLE);
                } else {
                    dividerView.setVisibility(View.GONE);
                }
                if (dividerState.getTopDivider()) {
                    topDividerView.setVisibility(View.VISIBLE);
                } else {
                    topDividerView.setVisibility(View.GONE);
                }

            }
            pictureView.setBorderRadius(ScreenUtil.dip2px(getMyContext(), 4));
            // The first size argument is half of the screen width minus 118 dp, and the second is
            // half of that. On a 1080 px wide screen at density 3, (1080 - 354) / 2 = 363 and 363
            // / 2 = 181.
            int imageHeight = (SupperApplication.getScreenWidth() - ScreenUtil.dip2px(getMyContext(), 118)) / 2;
            int imageWeight = imageHeight / 2;
            ImageUtil.setLayoutParamsByPX(pictureView, imageHeight, imageWeight);
            ImageLoaderUtil.displayCdnImage(ApiClient.appendUrlForCDN(item.getImg()), pictureView);

            // Each bind replaces the listener with one that captures the current item.
            pictureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event is logged before the land check, so taps on items without a land
                    // model are still counted.
                    PlatformUtil.onEventWithParam("Category_Image_Click",item.getChannelName()+"-"+item.getTitle());
                    // The click does nothing if the item has no land model.
                    MsgLandModel landModel = item.getLand();
                    if (landModel == null) {
                        return;
                    }
                    // Tags the landing with the shu_ku page as its source before handing it to
                    // LandUtil.
                    Map<String,String > tempIntentData = new HashMap<>();
                    tempIntentData.put("_s_from_m_address_e_", StatPageType.shu_ku.name());
                    landModel.setTempIntentData(tempIntentData);
                    LandUtil.handLand(getMyContext(), landModel);
                }
            });
        }
    }

    /**
     * Unchecked cast typed by the assignment target; a mismatch throws ClassCastException, which
     * bindData and onRefreshView catch and print.
     */
    private <T extends AdapterEntity> T getItemData() {
        return (T) getItem().getData();
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRefreshView() {
        if (getItem() != null) {
            try {
                bindPicture();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onRecycleItem() {

    }

}
