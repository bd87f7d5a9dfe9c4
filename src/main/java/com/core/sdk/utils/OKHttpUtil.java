package com.core.sdk.utils;

import api.ApiClient;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * OkHttp的共用客户端与请求构建
 */
public class OKHttpUtil {

    /**
     * volatile so a thread passing the unlocked null check sees a fully built client. One shared
     * client reuses its connection pool and threads.
     */
    private static volatile OkHttpClient client = null;

    public static OkHttpClient getOkHttpClient() {
        if (client == null) {
            synchronized (OKHttpUtil.class) {
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return client;
    }

    /**
     * 把参数以 k=v 的形式(URL编码)追加到url后；url已有"?"时用"&"连接
     */
    public static String appendParams(String url, Map<String, ?> params) {
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        // first stays true only while the url has no '?', so the first added pair opens the query.
        boolean first = url.indexOf('?') < 0;
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            Object value = entry.getValue();
            // Null keys and null or empty values are dropped. Other values are sent through
            // String.valueOf.
            if (value == null || String.valueOf(value).length() == 0) {
                continue;
            }
            if (first) {
                sb.append('?');
                first = false;
            } else if (sb.charAt(sb.length() - 1) != '?' && sb.charAt(sb.length() - 1) != '&') {
                sb.append('&');
            }
            sb.append(encode(entry.getKey())).append('=').append(encode(String.valueOf(value)));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            // URLEncoder writes spaces as '+'. If encoding throws, the text is returned unencoded.
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /**
     * GET: params are appended to the url; POST: params are sent as form fields.
     */
    public static Request buildRequest(String url, HttpUtil.Method method, Map<String, String> params,
            Map<String, String> headers) {
        Request.Builder builder = new Request.Builder();
        if (method == HttpUtil.Method.POST) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Entries with a null key or value are left out of the form.
                    if (entry.getKey() != null && entry.getValue() != null) {
                        form.add(entry.getKey(), entry.getValue());
                    }
                }
            }
            builder.url(url).post(form.build());
        } else {
            // For GET, appendParams also drops blank values.
            builder.url(appendParams(url, params)).get();
        }
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    // header() replaces any earlier value with the same name.
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
        return builder.build();
    }

    /**
     * Without a callback the call runs on the calling thread and the okhttp3.Response is returned
     * (the caller closes its body). With a callback the call is queued and null is returned.
     */
    public static Object execute(Request request, Callback callback) throws IOException {
        // the app's server setting applies to these requests too
        request = request.newBuilder().url(ApiClient.resolveUrl(request.url().toString())).build();
        // The url is rewritten before the branch, so queued and direct calls go to the same
        // address.
        if (callback != null) {
            getOkHttpClient().newCall(request).enqueue(callback);
            return null;
        }
        return getOkHttpClient().newCall(request).execute();
    }
}
