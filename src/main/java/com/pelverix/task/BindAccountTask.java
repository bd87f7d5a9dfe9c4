/*
 * Registers an account through the injected user API with the mobile, password, device id, channel
 * and source given at construction, and returns the API's Boolean result as the task result. The
 * getters hand mobile and password back to whoever handles that result.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;

public class BindAccountTask extends BaseTask {

    @Inject
    api.UserApi accountApi;

    String mobile;
    String password;
    String deviceId;
    String channel;
    String source;

    public BindAccountTask(Context context, String mobile, String password, String deviceId, String channel, String source) {
        super(context);
        this.mobile = mobile;
        this.password = password;
        this.deviceId = deviceId;
        this.channel = channel;
        this.source = source;
    }

    @Override
    protected Object run() throws Exception {
        return submitRequest();
    }

    protected Boolean submitRequest() throws Exception {
        return accountApi.register(mobile, password, deviceId, channel, source);
    }

    @Override
    protected int getRetryCount() {
        // A fixed retry count of one is reported to BaseTask.
        return 1;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPassword() {
        return password;
    }
}
