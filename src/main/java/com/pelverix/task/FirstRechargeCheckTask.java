/*
 * Reports whether the stored user has completed a first recharge, checking a local flag first and
 * asking UserApi only when the flag is absent. A completed status from the server is remembered
 * through AppPreferences.markUserRecharged, so later checks for that user return true without a
 * request.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.enums.FirstRechargeStatus;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;

import api.UserApi;

public class FirstRechargeCheckTask extends BaseTask<Boolean>{

    @Override
    protected Boolean run() throws Exception {
        return checkFirstRecharge();
    }

    @Inject
    UserApi userService;

    @Inject
    BookDao accountDao;

    public FirstRechargeCheckTask(Context context) {
        super(context);
    }

    protected Boolean checkFirstRecharge() throws Exception
    {
        User user= AppPreferences.getUser();
        // Having no stored user, or a user with an empty id, counts as not recharged.
        if(user==null){
            return false;
        }
        String userID= user.getUserID();
        if(StringUtil.isEmpty(userID)){
            return false;
        }

        if(AppPreferences.isUserRecharged(userID)){
            return true;
        }

        // Starts as un_completed so that a failed request is treated as not recharged instead of
        // raising an error.
        FirstRechargeStatus status= FirstRechargeStatus.un_completed;
        try {
            status= this.userService.getFirstRechargeStatus(userID);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(status==null){
            return false;
        }

        if(status== FirstRechargeStatus.un_completed){
            return false;
        }



        AppPreferences.markUserRecharged(userID);

        return true;
    }

    @Override
    protected boolean isOpened() {
        return false;
    }
}
