/*
 * Task that returns the SearchDefaultResult from UserApi.getSearchDefaultWords. It takes no input
 * beyond the context and overrides isOpened to return false.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.SearchDefaultResult;

import api.UserApi;

public class LoadSearchDefaultTask extends BaseTask {

    @Override
    protected Object run() throws Exception {
        return this.loadDefault();
    }

    @Inject
    UserApi service;

    public LoadSearchDefaultTask(Context context) {
        super(context);
    }

    @Override
    protected boolean isOpened() {
        return false;
    }

    protected SearchDefaultResult loadDefault() throws Exception {
        return service.getSearchDefaultWords();
    }

}
