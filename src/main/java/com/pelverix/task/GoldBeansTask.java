/*
 * Fetches the gold-bean share URL through the injected user API and requires the normal login
 * level. run hands the account to loadShareUrl, which returns null for a null account instead of
 * calling the API.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import com.core.sdk.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.GoldBeansShareUrl;

import java.util.HashMap;
import java.util.Map;

import api.UmengConfigService;
import api.UserApi;

public class GoldBeansTask extends AccountAuthenticatedTask<GoldBeansShareUrl> {

	@Inject
	UserApi service;

    private Map<String,Integer> goldCounts;
	public GoldBeansTask(Context context) {
		super(context);
	}

	@Override
	protected GoldBeansShareUrl run(Account account) throws Exception {
		return loadShareUrl(account);
	}

	@Override
	public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
		return CHECK_LOGIN_LEVEL.NORMAL;
	}

	/**
	 * The account is only checked for null. The request itself does not send it.
	 */
	protected GoldBeansShareUrl loadShareUrl(Account acccount) throws Exception {
        if(acccount==null){
            return null;
        }
		return service.getGoldBeanShareUrl();
	}

    private void loadGoldCounts(){
        String goldCountStr= UmengConfigService.readCachedText(context,"taskcenter_goldnum");
        if(!TextUtils.isEmpty(goldCountStr)){
            try{
                this.goldCounts= GsonUtil.getGson().fromJson(goldCountStr,new TypeToken<HashMap<String,Integer>>(){}.getType());
            }catch (Exception e){
                goldCounts= TaskCenterTask.getDefaultGoldCounts();
            }
        }else{
            goldCounts=TaskCenterTask.getDefaultGoldCounts();
        }
    }
}
