/*
 * Shows a row of tag entries. Each child of the root is a group holding an image at index 0 and
 * text at index 1. Each group's index is stored as its view tag; a click reads it back, looks up
 * that entry in the data and passes it to the tag click callback. Icons are loaded during
 * bindText, and destroy drops the callback.
 */
package com.pelverix.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.StringUtil;
import com.pelverix.model.HotModelByTag;
import com.pelverix.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class HotHolder10 extends HotHolderBase<List<HotModelByTag>> implements View.OnClickListener {

    List<ImageView> ivList;

    List<TextView> tvList;

    private HotModelClickListener tagClickCallback;

    @Override
    public void initView(View view) {
        ViewGroup rootVg = (ViewGroup) view;
        int count = rootVg.getChildCount();
        // The lists are created only once, so a second initView call appends another set of views.
        if (ivList == null) {
            this.ivList = new ArrayList<ImageView>();
            this.tvList = new ArrayList<TextView>();
        }
        for (int i = 0; i < count; i++) {
            ViewGroup ll = (ViewGroup) rootVg.getChildAt(i);
            ImageView iv = (ImageView) ll.getChildAt(0);
            TextView tv = (TextView) ll.getChildAt(1);
            this.ivList.add(iv);
            this.tvList.add(tv);
            ll.setOnClickListener(this);
            // Stores the index as a string, which onClick parses back; the third group gets "2".
            ll.setTag("" + i);
        }
    }

    @Override
    public void onClick(View v) {
        int i = Integer.parseInt(v.getTag().toString());
        List<HotModelByTag> hotModelByTag = getData();
        if (hotModelByTag != null) {
            // Clicks on groups beyond the data list are ignored.
            if (i < hotModelByTag.size()) {
                HotModelByTag hmbt = hotModelByTag.get(i);
                if (tagClickCallback != null) {
                    tagClickCallback.onItemClick2(v, i, hmbt);
                }
            }
        }
    }

    @Override
    public void bindText() {
        List<HotModelByTag> list = getData();
        for (int i = 0; i < list.size(); i++) {
            // Binding stops at the shorter of the data list and the views.
            if (i >= ivList.size())
                break;
            HotModelByTag hmbt = list.get(i);
            // A blank icon URL skips the load and leaves that image as it was.
            if (StringUtil.isNotEmpty(hmbt.getIconUrl())) {
                ImageLoaderUtil.displayHotModelImage(hmbt.getIconUrl(), hmbt, ivList.get(i));
            }
            tvList.get(i).setText(hmbt.getTitle());
        }
    }

    @Override
    public void bindImage() {

    }

    @Override
    public void destroy() {
        super.destroy();
        // Clearing the callback makes later clicks do nothing.
        tagClickCallback = null;
    }

    public void setTagClickCallback(HotModelClickListener tagClickCallback) {
        this.tagClickCallback = tagClickCallback;
    }
}
