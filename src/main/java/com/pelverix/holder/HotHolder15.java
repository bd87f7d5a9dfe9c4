/*
 * Shows one banner image sized to the screen width, with no text and no click handling. bindImage
 * resizes the image view to the screen width minus 15dp on each side at a 345:115 ratio, then
 * loads the banner URL through the CDN helper with a default drawable.
 */
package com.pelverix.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.HotModel;
import com.pelverix.model.JXBanner;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.PlatformUtil;

import java.util.HashMap;

import api.ApiClient;

public class HotHolder15 extends HotHolderBase<JXBanner> {

    private final String TAG="HotHolder15";

    LayoutInflater inflater;
    ImageView iv;
    LinearLayout layout;
    @Override
    public void initView(View v){
        layout=(LinearLayout)v;
        inflater= LayoutInflater.from(v.getContext());
        iv=(ImageView)v.findViewById(R.id.item_hot_15_iv);
    }

    @Override
    public void setData(JXBanner bookItem){
        super.setData(bookItem);
    }

    @Override
    public void setHotModel(HotModel hotModel) {
        // Stores the model directly in the base holder's field.
        this.hotModel = hotModel;
    }

    @Override
    public void bindText() {

    }

    @Override
    public void bindImage() {
        JXBanner bannerItem =getData();
        // A null banner leaves the image view unchanged.
        if (bannerItem != null) {
            int pdPX = ScreenUtil.dip2px(SupperApplication.getInstance(), 15 * 2);
            int targetWidth = SupperApplication.getScreenWidth() - pdPX;
            // Height keeps a 345:115 ratio, e.g. 1080 px wide at density 3 gives 1080 - 90 = 990
            // px wide and round(990 * 115 / 345) = 330 px high.
            int fixHeight = Math.round((targetWidth * 115f) / 345f);
            ImageUtil.setLayoutParamsByPX(iv, targetWidth, fixHeight);
            ImageLoaderUtil.displayPubImage(ApiClient.appendUrlForCDN(bannerItem.getImg()), iv, R.drawable.ic_book_default_hor);
        }
    }

    /**
     * Sends an analytics event named by key, with a single entry that maps key to title.
     */
    private void umengTj(String key,String title){
        HashMap<String,String> map=new HashMap<String, String>();
        map.put(key,title);
        PlatformUtil.onEventWithMap(SupperApplication.getInstance(),key,map);
    }
}
