/*
 * Sends the user name and password given to the constructor to UserApi.createDiscuss and returns
 * its Boolean result as the task result.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;

import api.UserApi;

/**
 * 用户登陆
 */
public class LoginTask extends BaseTask {

	@Inject
	UserApi userApi;

	private String userName;
	
	private String password;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param userName
	 * @param password
	 * 
	 */
	public LoginTask(Context context, String userName,String password) {
		super(context);
        this.userName=userName;
		this.password=password;
	}

	@Override
	protected Object run() throws Exception {
		return login();
	}

	/**
	 * 执行登录
	 * 
	 * @return 是否成功
	 * @throws Exception
	 */
	protected Boolean login() throws Exception {
		// Arguments are passed in this order, and failures surface as exceptions from run.
		return userApi.createDiscuss(userName,password);
	}

}
