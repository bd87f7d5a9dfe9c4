/*
 * Task that fetches the sign-in lucky prize for the user stored in AppPreferences and keeps that
 * user's id for getUserId.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.PunchPrize;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;

import api.UserApi;

public class LoadPunchPrizeTask extends BaseTask {

    @Override
    protected Object run() throws Exception {
        return this.loadPrize();
    }

    @Inject
    UserApi service;

    private String userId;

    public LoadPunchPrizeTask(Context context) {
        super(context);
    }

    protected PunchPrize loadPrize() throws Exception {
        PunchPrize prize=null;
        User user= AppPreferences.getUser();
        // With no stored user, or with an empty id, no request is made and the result is null.
        // userId stays null when no user is stored.
        if(user!=null) {
            userId= user.getUserID();
            if(!StringUtil.isEmpty(userId)) {
                prize=service.getSignLuckyPrize(userId);
            }
        }
        return prize;
    }

    public String getUserId() {
        return userId;
    }
}
