/*
 * Same signed POST as the W variant but under the /w2/ path.
 */
package com.pelverix.model;

public class RequestParamImplW2 extends RequestParamImplW {


    public RequestParamImplW2(String url) {
        super(url);
    }

    @Override
    public String getPrefixUrl() {
        return PREFIX_URL_1() + "/w2/";
    }

}
