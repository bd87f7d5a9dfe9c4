/*
 * Fetches the recharge config for the user id, or the device id when there is none, and records
 * discount state in AppPreferences from the reply. When no items come back, it returns
 * DataRecConfig.getDefault instead. Errors from the request, and errors while applying the
 * discount, are printed rather than thrown.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.User;
import com.pelverix.model.recharge.DataRecConfig;
import com.pelverix.model.recharge.RecItem;
import com.pelverix.service.SettingService;
import com.pelverix.util.AppPreferences;

import api.UserApi;

import java.util.List;

public class LoadRecConfigTask extends BaseTask<DataRecConfig> {

    @Override
    protected DataRecConfig run() throws Exception {
        return this.loadConfig();
    }

    @Inject
    UserApi service;

    public LoadRecConfigTask(Context context) {
        super(context);
    }

    protected DataRecConfig loadConfig() throws Exception {
        User user=AppPreferences.getUser();
        String userId=null;
        if(user!=null
                &&!StringUtil.isEmpty(user.getUserID())){
            userId=user.getUserID();
        }
        else {
            userId= SettingService.getClientDeviceId();
        }
        DataRecConfig config=null;
        try {
            config = service.getRechargeConfig(userId);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(config!=null) {
            try {
                // With a discount, the discount is stored and the recharge flag is set. Every
                // item's save-money label is then cleared, except items carrying the one literal
                // label kept here. Without a discount, the stored discount is cleared.
                if(config.getDiscount()!=null) {
                    AppPreferences.setRecDiscount(config.getDiscount());
                    AppPreferences.setUserRechargeFlag(true);
                    List<RecItem> recItems = config.getConfigs();
                    for (RecItem recItem : recItems) {
                        if(!"首充".equals(recItem.getSaveMoneyLabel())) {
                            recItem.setSaveMoneyLabel("");
                        }
                    }
                }else {
                    AppPreferences.clearRecDiscount();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
       if(config==null||config.getConfigs()==null||config.getConfigs().size()==0){
           config=DataRecConfig.getDefault();
       }
        return config;
    }

}
