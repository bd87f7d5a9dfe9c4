/*
 * Asks the server whether an SMS code is valid for an order's id and keeps the answer on the task.
 * run delegates to checkCode, whose result isSuccess then reports; until a check completes,
 * isSuccess returns false.
 */
package com.pelverix.task.sms;

import api.UserApi;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;

public class SmsPayCheckTask extends BaseTask
{
    private String smsCode;
    private OrderInfo orderInfo;
    private boolean success = false;

    @Inject
    UserApi userApi;

    public SmsPayCheckTask(Context context, String smsCode, OrderInfo orderInfo)
    {
        super(context);
        this.smsCode = smsCode;
        this.orderInfo = orderInfo;
    }

    @Override
    protected Object run() throws Exception
    {
        return checkCode();
    }

    protected Boolean checkCode() throws Exception
    {
        // A null orderInfo throws here, and the exception passes out of run.
        this.success = userApi.validateSmsPayCode(this.orderInfo.getOrderId(), this.smsCode);
        return this.success;
    }

    public boolean isSuccess()
    {
        return this.success;
    }

    @Override
    protected int getRetryCount()
    {
        return 1;
    }

    public OrderInfo getOrderInfo()
    {
        return this.orderInfo;
    }
}
