package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.JXImageItem;

import api.UserApi;

/**
 * Loads the current campaign poster (the activity config) shown on the recharge page; failures
 * stay unseen.
 */
public class ActivityPosterTask extends BaseTask<JXImageItem> {

    @Inject
    UserApi service;

    public ActivityPosterTask(Context context) {
        super(context);
    }

    @Override
    protected JXImageItem run() throws Exception {
        // The config is returned as the server gives it, with no null check here.
        return service.getActivityConfig();
    }

    /**
     * Returns false, which keeps failures unseen as the class comment says.
     */
    @Override
    protected boolean isOpened() {
        return false;
    }
}
