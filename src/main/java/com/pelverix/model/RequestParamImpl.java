/*
 * Default request description: a GET, unless another method is passed in, to a path joined to the
 * common API prefix. It sends a header carrying the current user id and a send map that merges
 * caller parameters with common ones from the API client. needEncryption is derived from the URL
 * path, and JWT use and the call interval are set through chained setters. Subclasses override the
 * prefix, method, signing and body shape.
 */
package com.pelverix.model;

import api.ApiClient;

import com.core.sdk.utils.HttpUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.util.AppPreferences;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RequestParamImpl extends RequestParam implements Serializable {

    public static final long serialVersionUID = 1L;

    private String url;

    private HttpUtil.Method method = HttpUtil.Method.GET;

    private boolean useJWT=false;

    private long timeInterval=0L;

    public RequestParamImpl(String url) {
        this.url = url;
    }

    public RequestParamImpl(String url,HttpUtil.Method method) {
        this.url = url;
        this.method = method;
    }

    public static String PREFIX_URL_1() {
        // Uses port 4430 when the preference flag is on and 80 otherwise, after the scheme taken
        // from ApiClient.
        String httpsPort = AppPreferences.isEnabledFlag() ? "4430" : "80";
        return ApiClient.getProtocol() + "api.pelverix.com:" + httpsPort;
    }

    public static long getSerialVersionUID() {
        return 1L;
    }

    @Override
    public final String getUrl() {
        // Absolute http or https URLs are used as given; otherwise the prefix is prepended with no
        // slash added. For example, prefix P and url "book/list" give P + "book/list".
        return (url.startsWith("http://") || url.startsWith("https://")) ? url : getPrefixUrl() + url;
    }

    @Override
    public String getPrefixUrl() {
        return PREFIX_URL_1();
    }

    @Override
    public HttpUtil.Method getMethod() {
        return method;
    }

    @Override
    public boolean needEncryption() {
        String url = getUrl();
        // Checks the full URL including the prefix, so any URL containing /w/ or /u/ counts as
        // needing encryption.
        return url.contains("/w/") || url.contains("/u/");
    }

    @Override
    public Map<String, Object> getCSIParamMap() {
        return ApiClient.getGenericParamsV2();
    }

    @Override
    public Map<String, String> getHeaderMap() {
        HashMap<String ,String> headMap = new HashMap<>();
        headMap.put("IrcUserId",getUserId());
        return headMap;
    }

    @Override
    public Map<String, String> getVerifyMap() {
        // There are no signing headers by default; the U and W subclasses supply them.
        return null;
    }

    @Override
    public Map<String, Object> getSendMap() {
        Map<String, Object> sendMap = new HashMap<>();

        if(getCbdParamMap()!=null&&getCbdParamMap().size()>0){
            sendMap.putAll(getCbdParamMap());
        }

        // Common parameters are put after the caller's, so on a key clash the common value wins.
        sendMap.putAll(getCSIParamMap());
        return sendMap;
    }

    @Override
    public long getTimeInterval() {
        return timeInterval;
    }

    /**
     * Returns this for chaining, typed as the base class.
     */
    public RequestParam setTimeInterval(long timeInterval) {
        this.timeInterval = timeInterval;
        return this;
    }

    public static final String getUserId(){
        User user = AppPreferences.getUser();
        String userId = "";
        if(user!=null){
            userId = user.getUserID();
        }
        // Gives an empty string, never null, when no user is stored or the stored id is empty.
        return StringUtil.isEmpty(userId) ? "" : userId;
    }

    @Override
    public boolean isUseJWT() {
        return useJWT;
    }


    public RequestParamImpl setUseJWT(boolean useJWT) {
        this.useJWT = useJWT;
        return this;
    }

}
