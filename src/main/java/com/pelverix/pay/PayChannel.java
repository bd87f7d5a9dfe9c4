package com.pelverix.pay;

import android.content.Context;
import android.content.Intent;

import callback.DataCallback;
import callback.TaskStatusListener;

/**
 * 一种支付渠道(如华为支付)：初始化SDK、发起支付、接收支付界面的结果
 */
public interface PayChannel {

    void init(Context context, DataCallback initCallback);

    /**
     * 单次支付完成后的回调
     */
    void setSingleCallback(DataCallback singleCallback);

    /**
     * 支付开始/结束时的通知(显示/关闭进度)
     */
    void setTaskStatus(TaskStatusListener taskStatus);

    /**
     * @param item 充值项或会员套餐
     */
    void startPay(Object item);

    /**
     * 转交支付界面的 onActivityResult
     */
    void callback(int requestCode, int resultCode, Intent data);

    void destroy();
}
