/*
 * Builds the invite page link for the logged-in user. The page URL gets device and product
 * parameters plus the user id encrypted with AES, and the result is passed to UserApi.getShareUrl.
 * If that call fails, the long URL is returned instead.
 */
package com.pelverix.task;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.sytaria.lz77.LZ77;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.util.AES256Cipher;
import com.pelverix.util.AppPreferences;

import java.util.TreeMap;

import api.ApiClient;
import api.UserApi;

/**
 * 获取邀请链接
 */
public class InviteUrlTask extends BaseTask<String> {

	@Inject
	UserApi userApi;

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public InviteUrlTask(Context context) {
		super(context);
	}

	@Override
	protected String run() throws Exception {
		return buildInviteUrl();
	}

	protected String buildInviteUrl() throws Exception {
		User u = AppPreferences.getUser();
		if (u == null) {
			// With no stored user, no link is built and the task fails with this message.
			throw new Exception("请先登录!");
		}
		String api = "/GoodBooks/InvaildUser/newIndex.html";
		String url = ApiClient.generateUrl(api);
		String userID = u.getUserID();
		userID = AES256Cipher.AES_Encode(userID, LZ77.k1());
		// A TreeMap orders keys by string comparison, so uppercase Idfa comes first, then appID,
		// deviceID, deviceType, productID and userID.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("appID", "com.example.bookapp");
		params.put("deviceID", SettingService.getClientDeviceId());
		params.put("deviceType", "Android");
		params.put("productID", "invite");
		params.put("Idfa", SettingService.getClientDeviceId());
		params.put("userID", userID.trim());
		String rawUrl = appendQuery(url, params);
		try {
			rawUrl = userApi.getShareUrl(rawUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rawUrl;
	}

	private String appendQuery(String url, TreeMap<String, String> params) {
		StringBuilder newURL = new StringBuilder(url);
		if (params != null && params.size() > 0) {
			Uri uri = Uri.parse(url);
			String query = uri.getQuery();
			boolean isExits = false;
			// An existing query makes every parameter start with "&" instead of "?".
			if (query != null && query.trim().length() > 0) {
				isExits = true;
			}
			for (String key : params.keySet()) {
				if (isExits == false) {
					newURL.append("?");
					isExits = true;
				} else {
					newURL.append("&");
				}
				String val = params.get(key);
				if (TextUtils.isEmpty(val)) {
					continue;
				}
				// Every value except userID is URL-encoded; userID is appended as produced by the
				// cipher, trimmed.
				if (key.equals("userID") == false) {
					val = Uri.encode(val);
				}
				newURL.append(key + "=" + val);
			}
		}
		return newURL.toString();
	}

}
