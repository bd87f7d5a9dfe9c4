/*
 * POST under /c/ with JWT turned on at construction and no encryption. Its common parameters are
 * extended with the userId, tkn and envType entries built by RequestParamImplW.buildCsiMap.
 */
package com.pelverix.model;

import com.core.sdk.utils.HttpUtil;

import java.util.Map;

public class RequestParamImplC3 extends RequestParamImplC {

    public RequestParamImplC3(String url) {
        super(url);
        setUseJWT(true);
    }

    @Override
    public String getPrefixUrl() {
        return PREFIX_URL_1() + "/c/";
    }

    @Override
    public Map<String, Object> getCSIParamMap() {
        Map<String,Object> csiMap = super.getCSIParamMap();
        // The buildCsiMap entries overwrite any keys of the same name from the API client's map.
        csiMap.putAll(RequestParamImplW.buildCsiMap());
        return csiMap;
    }

    @Override
    public HttpUtil.Method getMethod() {
        return HttpUtil.Method.POST;
    }

}
