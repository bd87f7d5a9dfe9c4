package com.pelverix.msg;

/**
 * 服务器消息的配置(在线参数 cfg_for_server_msg_v1)
 */
public class ServerMessageConfig {

    /**
     * 1 开启，0 关闭
     */
    private int onoff;

    private long lastUpdateTime;

    /**
     * Returns the raw int. Checks should compare it with the 1 and 0 given in the field comment.
     */
    public int getOnoff() {
        return onoff;
    }

    public void setOnoff(int onoff) {
        this.onoff = onoff;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
