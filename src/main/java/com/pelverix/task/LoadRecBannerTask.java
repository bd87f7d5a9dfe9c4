/*
 * Task that fetches the recharge banner, keyed by the logged-in user's id or, without one, by the
 * client device id.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.User;
import com.pelverix.model.recharge.RecBanner;
import com.pelverix.service.SettingService;
import com.pelverix.util.AppPreferences;

import api.UserApi;

public class LoadRecBannerTask extends BaseTask {

    @Override
    protected Object run() throws Exception {
        return this.loadBanner();
    }

    @Inject
    UserApi service;

    public LoadRecBannerTask(Context context) {
        super(context);
    }

    protected RecBanner loadBanner() throws Exception {
        User user = AppPreferences.getUser();
        String userId=null;
        // A stored user whose id is empty also falls back to the device id.
        if(user!=null
                &&!StringUtil.isEmpty(user.getUserID())){
            userId=user.getUserID();
        }
        else {
            userId= SettingService.getClientDeviceId();
        }
        RecBanner banner=null;
        // A request failure is printed and gives a null banner instead of failing the task.
        try{
            banner=service.getRechargeBanner(userId);
        }catch (Exception e){
            e.printStackTrace();
        }
        return banner;
    }

}
