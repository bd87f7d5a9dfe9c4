/*
 * GET request under /u/main/ that always needs encryption and signs itself with an xVeri header.
 */
package com.pelverix.model;

import api.ApiClient;
import api.UmengConfigService;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.HttpUtil;
import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.OKHttpUtil;
import com.core.sdk.utils.StringUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Request;

public class RequestParamImplU extends RequestParamImpl {

    public RequestParamImplU(String url) {
        super(url);
    }

    @Override
    public String getPrefixUrl() {
        return PREFIX_URL_1() + "/u/main/";
    }

    @Override
    public HttpUtil.Method getMethod() {
        return HttpUtil.Method.GET;
    }

    @Override
    public boolean needEncryption() {
        return true ;
    }


    @Override
    public Map<String, String> getVerifyMap() {
        // The signature covers the query string read back from an OkHttp Request built after the
        // send map is appended to the URL. It is the MD5 of getSalt1, a dash, that query and a
        // fixed suffix, lower-cased.
        String url = getUrl();
        Map<String, String> headMap = new HashMap<>();
        String salt1 = UmengConfigService.getSalt1();
        // Only GET is signed; a subclass returning another method would get an empty header map.
        if (getMethod() == HttpUtil.Method.GET) {
            String retUrl = OKHttpUtil.appendParams(url, this.getSendMap());
            Request request1 = new Request.Builder().url(retUrl).get().build();
            String params = request1.url().query();
            String beforeStr = String.format(Locale.CHINA, "%s-%s_SIGN_SALT_PLACEHOLDER", salt1, params);
            String afterStr = StringUtil.toLowerCase(MD5Util.toMd5(beforeStr));
            headMap.put("xVeri", afterStr);
            // In debug mode, the short URL and the digest are logged.
            if(AppContast.isDebugModel()){
                LogUtil.e(RequestParamImpl.class.getSimpleName(),"getVerifyMap("+ ApiClient.getShortUrl(url)+"-U),afterStr="+afterStr);
            }
        }
        return headMap;
    }

}
