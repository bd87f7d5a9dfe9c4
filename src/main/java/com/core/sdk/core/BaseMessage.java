package com.core.sdk.core;

import android.os.Message;

/**
 * 带来源描述的消息，由BaseApplication分发给已注册模块的executeMessage
 */
public class BaseMessage {

    private final Location from;
    private final Message message;

    /**
     * from is the sender's location; neither field changes after construction.
     */
    public BaseMessage(Location from, Message message) {
        this.from = from;
        this.message = message;
    }

    public Location getFrom() {
        return from;
    }

    public Message getMessage() {
        return message;
    }
}
