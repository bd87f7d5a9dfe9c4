/*
 * Sending side, implemented by BaseReceiver and DefaultMessageSenderListenerImpl; the delayed
 * variants take the delay in milliseconds.
 */
package com.core.sdk.core;

import android.os.Message;

/**
 * 能发送消息和事件的模块应该实现这个接口
 */
public interface MessageSendListener {

    public void sendEvent(BaseEvent event);

    public void sendMessage(Message msg);

    public void sendEmptyMessage(int what);

    public void sendMessageDelayed(Message msg, long delayMillis);

    public void sendEmptyMessageDelayed(int what, long delayMillis);
}
