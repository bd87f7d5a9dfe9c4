/*
 * Signed POST like the W variant but with an empty prefix, so the url passed in is used exactly as
 * given.
 */
package com.pelverix.model;

public class RequestParamImplW3 extends RequestParamImplW {

    public RequestParamImplW3(String url) {
        super(url);
    }

    @Override
    public String getPrefixUrl() {
        return "";
    }

}
