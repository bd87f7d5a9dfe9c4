/*
 * Task that returns the NewWelfareCardResult from UserApi.getWelfareCards. It takes nothing beyond
 * the context, so every instance makes the same request.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.NewWelfareCardResult;

import api.UserApi;

public class LoadNewWelfareCardTask extends BaseTask {

    @Override
    protected Object run() throws Exception {
        return this.loadWelfareCard();
    }

    @Inject
    UserApi service;

    public LoadNewWelfareCardTask(Context context) {
        super(context);
    }

    protected NewWelfareCardResult loadWelfareCard() throws Exception {
        return service.getWelfareCards();
    }

}
