/*
 * GET request under the /c/main/ path of the API prefix, never marked for encryption whatever the
 * URL contains.
 */
package com.pelverix.model;

import com.core.sdk.utils.HttpUtil;

public class RequestParamImplC extends RequestParamImpl {

    public RequestParamImplC(String url) {
        super(url);
    }

    @Override
    public String getPrefixUrl() {
        return PREFIX_URL_1() + "/c/main/";
    }

    @Override
    public HttpUtil.Method getMethod() {
        return HttpUtil.Method.GET;
    }

    @Override
    public boolean needEncryption() {
        return false ;
    }

}
