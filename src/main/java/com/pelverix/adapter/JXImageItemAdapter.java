/*
 * Pager adapter that shows one image per JXImageItem and reuses a pre-built ImageView for each
 * index. instantiateItem fills the view for a position, either from a local drawable id or through
 * ImageLoaderUtil, detaches it from any old parent and adds it to the pager; destroyItem removes
 * it again. getItemPosition returns POSITION_NONE, so notifyDataSetChanged makes the pager rebuild
 * every page.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelverix.model.JXImageItem;
import com.pelverix.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class JXImageItemAdapter extends PagerAdapter {

    private volatile List<JXImageItem> items;

    /**
     * One view per item, created up front in the constructor and extended by setItems; the index matches items.
     */
    private volatile List<ImageView> imageViews;

    private Context context;

    private int limit = 2;

    /**
     * Builds exactly items.size() views at construction; a later setItems with a longer list
     * adds views for the extra indexes.
     */
    public JXImageItemAdapter(List<JXImageItem> items, Context context) {
        this.items = items;
        imageViews = new ArrayList<ImageView>();
        for (int i = 0; i < items.size(); i++) {
            ImageView imageView = new ImageView(context
                    .getApplicationContext());
            imageViews.add(imageView);
        }
        this.context = context;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    public int size() {
        return this.items.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Wraps the position into the items range: position 7 with 3 items uses index 1. The check
        // below covers negative positions, since % keeps the sign.
        int currentIndex = position % items.size();
        if (currentIndex < 0)
            currentIndex = 0;

        JXImageItem item = items.get(currentIndex);
        ImageView imageView = imageViews.get(currentIndex);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // A nonzero local image id wins; only when it is 0 is the remote image from getImg loaded.
        if (item.getLocImgId() != 0) {
            imageView.setImageResource(item.getLocImgId());
        } else {
            ImageLoaderUtil.displayJXImage(item.getImg(), item, imageView);
        }

        // Views are shared per index, so this ImageView may still be attached to an earlier
        // container, and a view that has a parent cannot be added again. Detaching it clears every
        // child of that parent.
        ViewGroup parent = (ViewGroup) imageView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }

        container.addView(imageView);
        return imageView;
    }

    public List<JXImageItem> getItems() {
        return items;
    }

    /**
     * Works on a copy, so the old list is never grown in place; existing views keep their indexes,
     * and surplus views stay when the new list is shorter.
     */
    public void setItems(List<JXImageItem> items) {
        List<ImageView> views = new ArrayList<ImageView>(imageViews);
        while (views.size() < items.size()) {
            views.add(new ImageView(context.getApplicationContext()));
        }
        imageViews = views;
        this.items = items;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void clearAll() {
        items.clear();
        imageViews.clear();
    }
}
