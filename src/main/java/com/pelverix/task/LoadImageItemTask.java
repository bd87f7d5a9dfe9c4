/*
 * Task that returns the JXImageItem from UserApi.getActivityConfig and overrides isOpened to
 * return false. It takes no input beyond the context, so each run repeats the same request.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.JXImageItem;

import api.UserApi;

public class LoadImageItemTask extends BaseTask {
    @Override
    protected boolean isOpened() {
        return false;
    }

    @Override
    protected Object run() throws Exception {
        return this.loadImageItem();
    }

    public LoadImageItemTask(Context context) {
        super(context);
    }

    @Inject
    UserApi service;

    protected JXImageItem loadImageItem() throws Exception {
        return service.getActivityConfig();
    }
}
