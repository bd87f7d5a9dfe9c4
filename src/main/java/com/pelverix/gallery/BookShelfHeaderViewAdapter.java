/*
 * Supplies the pages of an advert banner pager. Each page is a new ImageView for one advert item:
 * the image is loaded through ImageLoaderUtil, and a click is passed to
 * AdvertFragment.onAdvertClick. Positions wrap around the list by modulo. setItems can swap in a
 * new list, and the volatile field makes that list visible to other threads.
 */
package com.pelverix.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelverix.fragment.AdvertFragment;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.util.ImageLoaderUtil;

import java.io.Serializable;
import java.util.List;

public class BookShelfHeaderViewAdapter extends RecyclingPagerAdapter {

    private volatile List<AdvertLocationItem> items;
    private Context context;

    public BookShelfHeaderViewAdapter(List<AdvertLocationItem> items, Context context) {
        super();
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public int getSize() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        // Wraps the pager position onto the list, so with 3 items position 7 shows item 1. The
        // list must not be empty.
        int index = position % items.size();
        // Java's remainder keeps the sign of the position, so -1 % 3 is -1; any negative result
        // falls back to item 0.
        if (index < 0)
            index = 0;
        AdvertLocationItem item = items.get(index);
        // convertView is ignored, so every call builds a fresh view.
        ImageView imageView = new ImageView(container.getContext());

        ImageLoaderUtil.displayAdvertImage(item.getCoverUrl(), item, imageView);
        imageView.setOnClickListener(new AdvertClickListener(item,context));
        return imageView;
    }

    public List<AdvertLocationItem> getItems() {
        return items;
    }

    public void setItems(List<AdvertLocationItem> items) {
        this.items = items;
    }

    /**
     * Holds the advert and context for one page; setItem can repoint the listener at another
     * advert.
     */
    public static class AdvertClickListener implements View.OnClickListener, Serializable {
        private static final long serialVersionUID = 1L;

        protected AdvertLocationItem item;

        protected Context ctx;

        public AdvertClickListener(AdvertLocationItem item, Context context) {
            super();
            this.item = item;
            this.ctx = context;
        }

        public void setItem(AdvertLocationItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            AdvertFragment.onAdvertClick(item, ctx);
        }

    }

}
