/*
 * Shows a single wide category picture with 8 dp rounded corners and no dividers, and routes taps
 * through LandUtil. bindData and onRefreshView both run bindPicture inside a try that prints and
 * swallows any exception. bindPicture skips items whose data is not a PictureCategory and attaches
 * a new click listener each time.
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

public class SinglePictureCategoryHolder extends AbstractBookItemHolder {
    RoundImageView pictureView;

    public SinglePictureCategoryHolder(View rootView, Context context) {
        super(rootView, context);
    }

    @Override
    protected void initViews(View rootView) {
        pictureView = (RoundImageView) findView(R.id.fg_book_library_singlepic_iv);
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
            pictureView.setBorderRadius(ScreenUtil.dip2px(getMyContext(), 8));
            ImageLoaderUtil.displayCdnImage(ApiClient.appendUrlForCDN(item.getImg()), pictureView);
            // The first size argument is the screen width minus 110 dp, and the second is half of
            // it: 1080 px at density 3 gives 1080 - 330 = 750 and 375.
            int imageHeight = SupperApplication.getScreenWidth()-ScreenUtil.dip2px(getMyContext(), 110);
            int imageWeight = imageHeight / 2;
            ImageUtil.setLayoutParamsByPX(pictureView, imageHeight, imageWeight);

            pictureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event is logged even when the item has no land model.
                    PlatformUtil.onEventWithParam("Category_Image_Click",item.getChannelName()+"-"+item.getTitle());
                    // The click does nothing if the item has no land model.
                    MsgLandModel landModel = item.getLand();
                    if (landModel == null) {
                        return;
                    }
                    // Marks the shu_ku page as the landing's source before LandUtil handles it.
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
     * the callers catch.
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
