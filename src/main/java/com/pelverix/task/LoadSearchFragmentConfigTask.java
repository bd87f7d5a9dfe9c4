/*
 * Typed task whose result is the SearchFragmentConfigResult from UserApi.getRichConfig. The
 * generic parameter lets run return that type directly, where the untyped tasks here return
 * Object.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.SearchFragmentConfigResult;

import api.UserApi;

public class LoadSearchFragmentConfigTask extends BaseTask<SearchFragmentConfigResult> {

    @Override
    protected SearchFragmentConfigResult run() throws Exception {
        return this.loadConfig();
    }

    @Inject
    UserApi service;

    public LoadSearchFragmentConfigTask(Context context) {
        super(context);
    }

    protected SearchFragmentConfigResult loadConfig() throws Exception {
        return service.getRichConfig();
    }

}
