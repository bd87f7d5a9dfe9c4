/*
 * Pager of advert images, where each page is a new FIT_XY ImageView loaded from an item's cover
 * URL. Its click listener opens the advert and reports an analytics event named after the channel.
 * getItemPosition always answers POSITION_NONE, so notifyDataSetChanged after setItems rebuilds
 * every page from the new list.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.core.sdk.utils.StringUtil;
import com.pelverix.fragment.AdvertFragment;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.PlatformUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class ImageAdapter extends PagerAdapter {

	/**
	 * volatile, so a list swapped in by setItems is seen by the next getCount or instantiateItem
	 * on another thread.
	 */
	private volatile List<AdvertLocationItem> items;

	private Context context;

	/**
	 * Read when a page is built and copied into that page's listener, so setChannel affects only
	 * pages created afterwards.
	 */
	private int channel = 2;

	public ImageAdapter(List<AdvertLocationItem> items, Context context) {
		this.items = items;
		this.context = context;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	@Override
	public int getCount() {
		// items must be non-null; an empty list gives no pages.
		return this.items.size();
	}

	public int itemCount() {
		return this.items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((ImageView) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Java's % keeps the sign of the dividend, hence the guard that maps a negative result to
		// 0.
		int currentNo = position % items.size();
		if (currentNo < 0) currentNo = 0;
		AdvertLocationItem advertLocationItem = items.get(currentNo);
		ImageView imageView = new ImageView(container.getContext());
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoaderUtil.displayAdvertImage(advertLocationItem.getCoverUrl(), advertLocationItem, imageView);
		container.addView(imageView);
		imageView.setOnClickListener(new AdvertClickListener(advertLocationItem, context, channel));
		return imageView;
	}

	public List<AdvertLocationItem> getItems() {
		return items;
	}

	public void setItems(List<AdvertLocationItem> items) {
		this.items = items;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * Click handler bound to one advert; setItem lets an existing listener point at a different
	 * item.
	 */
	public static class AdvertClickListener implements View.OnClickListener, Serializable {

		private static final long serialVersionUID = 1L;
		protected AdvertLocationItem item;
		protected Context ctx;
		private int channel;
		public AdvertClickListener(AdvertLocationItem item, Context ctx, int channel) {
			this.item = item;
			this.ctx = ctx;
			this.channel = channel;
		}

		public void setItem(AdvertLocationItem item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			AdvertFragment.onAdvertClick(item, ctx);

			HashMap<String, String> eventMap = new HashMap<>();
			String buttonTitle=item.getTitle();

			String eventId="";
			// Channels 1, 2, 3 and 22 map to event ids; any other channel opens the advert without
			// reporting an event. The event map holds the id with the advert title as its value.
			switch (channel){
				case 1:
					eventId="Feature_Focus_Man";
					break;
				case 2:
					eventId="Feature_Focus_WoMan";
					break;
				case 3:
					eventId="Feature_Focus_Free";
					break;
				case 22:
					eventId="Feature_Focus_Publish";
					break;
				default:
					break;
			}
			if(StringUtil.isNotEmpty(eventId)) {
				eventMap.put(eventId, buttonTitle);
				PlatformUtil.onEventWithMap(ctx, eventId, eventMap);
			}

		}

	}
}
