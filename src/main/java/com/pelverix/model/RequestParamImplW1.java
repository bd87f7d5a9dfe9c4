/*
 * Same signed POST as the W variant but under the shorter /w/ path.
 */
package com.pelverix.model;

public class RequestParamImplW1 extends RequestParamImplW {

    public RequestParamImplW1(String url) {
        super(url);
    }

    @Override
    public String getPrefixUrl() {
        return PREFIX_URL_1() + "/w/";
    }

}
