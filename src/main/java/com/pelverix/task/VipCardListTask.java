/*
 * Fetches the VIP card list for one vip type through the book API's tag-card call and returns it
 * as the task result; the constructor always replaces the field's default of 0.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.VipCard;

import java.util.List;

public class VipCardListTask extends BaseTask {

	@Inject
	api.BookApi bookApi;

	private int  vipType = 0;

	public VipCardListTask(Context context, int vipType) {
		super(context);
		this.vipType = vipType;
	}

	@Override
	protected Object run() throws Exception {
		return loadVipCards();
	}

	protected List<VipCard> loadVipCards() throws Exception {
		return bookApi.getJingxuanTagCards(vipType);
	}
}
