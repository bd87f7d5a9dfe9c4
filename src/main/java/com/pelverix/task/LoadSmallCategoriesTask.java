package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;

import api.CommunityApi;

/**
 * Loads the small categories of one big tag of the VIP library (C:GetVIPCategorys).
 */
public class LoadSmallCategoriesTask extends BaseTask {

    @Inject
    CommunityApi service;

    private final int bigTagType;

    public LoadSmallCategoriesTask(Context context, int bigTagType) {
        super(context);
        this.bigTagType = bigTagType;
    }

    @Override
    protected Object run() throws Exception {
        // bigTagType goes to the server unchanged, and the result is returned untyped.
        return service.getVipCategories(bigTagType);
    }
}
