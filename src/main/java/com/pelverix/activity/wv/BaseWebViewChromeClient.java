/*
 * Web chrome client built on the injected JS bridge client. It denies every web-content permission
 * request and shows JS alert text as a toast, while passing alerts, prompts and touch icons on to
 * the superclass.
 */
package com.pelverix.activity.wv;

import android.annotation.TargetApi;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import cn.pedant.SafeWebViewBridge.InjectedChromeClient;

import com.core.sdk.core.UITask;
import com.core.sdk.task.AsyncTask;
import com.core.sdk.utils.ToastUtil;

import java.io.Serializable;

public class BaseWebViewChromeClient extends InjectedChromeClient implements
		Serializable {
	

	private static final long serialVersionUID = 1L;

	public BaseWebViewChromeClient(String js_bridge_name,
			Class hostView) {
		super(js_bridge_name, hostView);
	}

	@Override
	public void onPermissionRequest(final PermissionRequest request) {
		// The denial is posted to the UI handler, so this method returns before the request is
		// answered; TargetApi covers PermissionRequest.deny.
		AsyncTask.getTaskHandler().post(new UITask() {
			@Override
			@TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
			public void run() {
				request.deny();
			}
		});

	};

	@Override
	public void onReceivedTouchIconUrl(WebView view, String url,
			boolean precomposed) {
		super.onReceivedTouchIconUrl(view, url, precomposed);
	};

	@Override
	public boolean onJsAlert(WebView view, String url, final String message,
			JsResult result) {
		// The message travels as the task's data and is read back with getData when the toast
		// runs. The alert itself still goes to the superclass, whose return value is passed on.
		AsyncTask.getTaskHandler().post(new UITask(view.getContext(), message) {
			@Override
			public void run() {
				ToastUtil.show(getContext(), (String) getData());
			}
		});
		return super.onJsAlert(view, url, message, result);
	};

	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result) {
		return super.onJsPrompt(view, url, message, defaultValue, result);
	};
}
