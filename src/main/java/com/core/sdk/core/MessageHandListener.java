/*
 * Receiving side: modules implementing this handle delivered events and Android messages.
 */
package com.core.sdk.core;

import android.os.Message;

/**
 * 处理消息的模块实现此接口
 */
public interface MessageHandListener {

    public void executeEvent(BaseEvent event);

    public void executeMessage(Message msg);


}
