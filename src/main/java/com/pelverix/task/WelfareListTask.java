/*
 * Fetches the welfare list for the signed-in account at the normal login level. The list can be
 * narrowed to one type set before the task runs.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.NewWelfareItem;

import java.util.List;

import api.UserApi;

/**
 * 福利列表 
 */
public class WelfareListTask extends AccountAuthenticatedTask {

	@Inject
	UserApi service;

	/**
	 * -1 means no type filter. Set a value of 0 or more through setWelfareType before the task
	 * runs.
	 */
	int welfareType=-1;
	
	public WelfareListTask(Context context) {
		super(context);
	}

	@Override
	protected Object run(Account account) throws Exception {
		return loadWelfareItems(account);
	}
	
	public void setWelfareType(int welfareType) {
		this.welfareType = welfareType;
	}

	protected List<NewWelfareItem> loadWelfareItems(Account acccount) throws Exception {
		List<NewWelfareItem> list= null;
		
		if(acccount!=null){
			// For example, type 2 is sent as "2", while -1 or any other negative value sends null.
			// A null account returns null without calling the API.
			if(welfareType>-1){
				list=service.getBeansWelfares(""+welfareType);
			}else{
				list=service.getBeansWelfares(null);
			}
		}
		
		return list;
	}

	@Override
	public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
		return CHECK_LOGIN_LEVEL.NORMAL;
	}

}
