// Stand-in for Huawei HMS 2.x com.huawei.hms.api.Api (HMS is not served and not rebuilt): names one service API
// that a HuaweiApiClient is built with.
package com.huawei.hms.api;

public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
