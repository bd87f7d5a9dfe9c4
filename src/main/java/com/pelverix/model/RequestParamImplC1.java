/*
 * Same as the C variant but under the shorter /c/ path, still a GET without encryption.
 */
package com.pelverix.model;

public class RequestParamImplC1 extends RequestParamImplC {

    public RequestParamImplC1(String url) {
        super(url);
    }

    @Override
    public String getPrefixUrl() {
        return PREFIX_URL_1() + "/c/";
    }

}
