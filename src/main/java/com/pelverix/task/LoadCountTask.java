/*
 * Task that fetches an integer count from UserApi.getApprenticeBean for the user id given at
 * construction. The id is passed through as is, with no empty or null check.
 */
package com.pelverix.task;

import android.content.Context;

import javax.inject.Inject;

import com.pelverix.base.BaseTask;

import api.UserApi;

public class LoadCountTask extends BaseTask {

    @Override
    protected Object run() throws Exception {
        return this.loadCount();
    }

    @Inject
    UserApi service;

    private String userId;

    public LoadCountTask(Context context,String userId) {
        super(context);
        this.userId=userId;
    }

    protected Integer loadCount() throws Exception {
        return service.getApprenticeBean(userId);
    }

}
