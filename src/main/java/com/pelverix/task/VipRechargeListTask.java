package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.VipRechargeItem;

import java.util.ArrayList;
import java.util.List;

import api.BookSeriesApi;

/**
 * 从服务器取会员套餐列表
 */
public class VipRechargeListTask extends BaseTask {

    @Inject
    BookSeriesApi bookSeriesApi;

    public VipRechargeListTask(Context context) {
        super(context);
    }

    @Override
    protected Object run() throws Exception {
        // The server's answer is the task result; getDefaultItems covers a missing list.
        return bookSeriesApi.getVipLevelItems2();
    }

    /**
     * 取不到列表时用的套餐：360天的年费会员
     */
    public static List<VipRechargeItem> getDefaultItems() {
        // A new list on each call, so callers may change it.
        List<VipRechargeItem> items = new ArrayList<VipRechargeItem>();
        items.add(new VipRechargeItem("vip360", 360, 9800, 98, 600));
        return items;
    }
}
