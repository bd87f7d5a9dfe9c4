/*
 * Sends a phone-number change request through the user API with the given number, password and
 * token. The server's Boolean reply becomes the task result.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;

import api.UserApi;

public class RemoteRequestTask extends BaseTask {

	private String account,password;

	@Inject
	UserApi apiService;

	private String token;

	public RemoteRequestTask(Context context, String tel,String password,String token) {
		super(context);
		this.account = tel;
		this.password=password;
		this.token=token;
	}

	@Override
	protected Object run() throws Exception {
		return doRequest();
	}


	protected Boolean doRequest() throws Exception {
		return apiService.changeTel(account,password,token);
	}

	public String getPassword() {
		return password;
	}
}
