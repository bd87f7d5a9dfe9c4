/*
 * Fetches hobby recommendation sections and reorders them into a fixed layout of tag types 2, 1
 * and 22. defaultHobbyItems() builds bare items of those same types in that same order.
 */
package com.pelverix.task;

import android.content.Context;

import api.BookApi;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.http.resp.RespHobbyItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 新的兴趣分页task
 * 
 */
public class HobbyItemListTask extends BaseTask<List<RespHobbyItem>> {

	@Inject
	BookApi mainDataSource;

	@Override
	protected List<RespHobbyItem> run() throws Exception {
		return loadHobbyItems();
	}

	public List<RespHobbyItem> defaultHobbyItems() {
		List<RespHobbyItem> hobbyItems = new ArrayList<>(3);
		hobbyItems.add(new RespHobbyItem(2));
		hobbyItems.add(new RespHobbyItem(1));
		hobbyItems.add(new RespHobbyItem(22));
		return hobbyItems;
	}

	public HobbyItemListTask(Context context) {
		super(context);
	}

	protected List<RespHobbyItem> loadHobbyItems() throws Exception {
		List<RespHobbyItem> respHobbyItems = mainDataSource.getHobbyRecommendBooks();
		if (respHobbyItems != null) {
			RespHobbyItem top = null;
			RespHobbyItem mid = null;
			RespHobbyItem bottom = null;
			// When a tag type appears more than once, the last item of that type is kept; items of
			// any other type are dropped.
			for (RespHobbyItem item : respHobbyItems) {
				int tagType = item.getTagType();
				if (tagType == 1) {
					top = item;
				}
				if (tagType == 2) {
					mid = item;
				}
				if (tagType == 22) {
					bottom = item;
				}
			}
			// The list is rebuilt in place only when all three types are present. Otherwise, or
			// when the API returned null, the result is null.
			if (mid != null && top != null && bottom != null) {
				respHobbyItems.clear();
				respHobbyItems.add(mid);
				respHobbyItems.add(top);
				respHobbyItems.add(bottom);
				return respHobbyItems;
			}
		}
		return null;
	}
}
