// Stand-in for the Huawei HMSAgent com.huawei.android.hms.agent.common.handler.ConnectHandler.
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {
    void onConnect(int rst);
}
