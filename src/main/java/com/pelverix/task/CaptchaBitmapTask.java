/*
 * Downloads a captcha image as a Bitmap through the injected UserApi and returns it as the task
 * result.
 */
package com.pelverix.task;

import android.content.Context;
import android.graphics.Bitmap;

import api.UserApi;
import com.pelverix.base.BaseTask;

import javax.inject.Inject;

public class CaptchaBitmapTask extends BaseTask {

	/**
	 * Injected through the javax.inject annotation rather than the Guice one the other tasks use.
	 */
	@Inject
	UserApi remoteApi;

	@Override
	protected Object run() throws Exception {
		return loadImage();
	}

	public CaptchaBitmapTask(Context context) {
		super(context);
	}

	protected Bitmap loadImage() throws Exception {
		return remoteApi.getCaptchaImage();
	}
}
