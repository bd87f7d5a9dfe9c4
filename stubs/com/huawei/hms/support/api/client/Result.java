// Stand-in for Huawei HMS 2.x com.huawei.hms.support.api.client.Result: a call's outcome with its Status.
package com.huawei.hms.support.api.client;

public abstract class Result {

    private final Status status;

    protected Result(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
