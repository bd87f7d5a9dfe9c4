/*
 * Same as the C variant but under the /c2/ path, still a GET without encryption.
 */
package com.pelverix.model;

public class RequestParamImplC2 extends RequestParamImplC {

    public RequestParamImplC2(String url) {
        super(url);
    }

    @Override
    public String getPrefixUrl() {
        return PREFIX_URL_1() + "/c2/";
    }

}
