package com.pelverix.http.resp;

import com.core.sdk.utils.GsonUtil;

import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reads a raw OkHttp response as the given type: text for String, JSON for the rest. A reply other
 * than 2xx fails with an IOException naming the http code. The response is closed.
 */
public class DefaultHandler {

	private static final DefaultHandler INSTANCE = new DefaultHandler();

	public static DefaultHandler getDefaultInstance() {
		return INSTANCE;
	}

	public Object handResposne(Response response, Type type) throws Exception {
		if (response == null) {
			// A null response gives null rather than an exception.
			return null;
		}
		try {
			if (!response.isSuccessful()) {
				throw new java.io.IOException("http " + response.code() + " " + response.request().url());
			}
			ResponseBody body = response.body();
			String text = body == null ? null : body.string();
			// A missing or blank body returns that text (null or whitespace) even when a JSON type
			// was asked for.
			if (type == String.class || text == null || text.trim().length() == 0) {
				return text;
			}
			return GsonUtil.getGson().fromJson(text, type);
		} finally {
			// Runs on every path, including the throw for a reply other than 2xx.
			response.close();
		}
	}
}
