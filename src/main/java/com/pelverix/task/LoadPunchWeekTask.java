/*
 * Task that loads the sign-in details for the stored user as a Result of PunchWeek and records the
 * user id it read for getUserId.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.exception.UserNeverLoginedException;
import com.pelverix.model.PunchWeek;
import com.pelverix.model.Result;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;

import api.UserApi;

public class LoadPunchWeekTask extends BaseTask {

    @Override
    protected Object run() throws Exception {
        return this.loadPunchWeek();
    }

    @Inject
    UserApi service;

    private String userId;

    public LoadPunchWeekTask(Context context) {
        super(context);
    }

    protected Result<PunchWeek> loadPunchWeek() throws Exception {
        User user=AppPreferences.getUser();
        // Unlike LoadPunchPrizeTask, a missing user or an empty id fails the task with
        // UserNeverLoginedException instead of returning null.
        if(user==null){
            throw new UserNeverLoginedException("Not logged in.");
        }
        // userId is set before the empty check, so after that failure getUserId returns the empty
        // value.
        userId=user.getUserID();
        if(StringUtil.isEmpty(userId)){
            throw new UserNeverLoginedException("User id is null.");
        }
        return service.getSignDetails(userId);
    }

    public String getUserId() {
        return userId;
    }
}
