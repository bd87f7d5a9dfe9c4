package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;

import api.CommunityApi;

/**
 * Loads one page of VIP library books filtered by small category (empty = all), writing status,
 * order and big tag.
 */
public class LoadBookListTask extends BaseTask {

    @Inject
    CommunityApi service;

    private final String categoryId;
    private final int writingStatus;
    private final int order;
    private final int bigTagType;
    private final int page;

    public LoadBookListTask(Context context, String categoryId, int writingStatus, int order, int bigTagType, int page) {
        super(context);
        this.categoryId = categoryId;
        this.writingStatus = writingStatus;
        this.order = order;
        this.bigTagType = bigTagType;
        this.page = page;
    }

    @Override
    protected Object run() throws Exception {
        // All filters go to the server unchanged. An empty categoryId asks for every small
        // category.
        return service.getVipCategoryBooks(categoryId, writingStatus, order, bigTagType, page);
    }

    /**
     * Returned so the handler of the result knows which page it fills.
     */
    public int getPage() {
        return page;
    }
}
