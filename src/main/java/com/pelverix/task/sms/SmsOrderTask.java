/*
 * Creates a payment order for a phone number after checking which number type it belongs to. run
 * delegates to buildOrder, which picks a service name from that type, requests the payment from
 * the server under the account name, and wraps the returned fields in an OrderInfo that is also
 * kept on the task.
 */
package com.pelverix.task.sms;

import api.UserApi;

import android.accounts.Account;
import android.content.Context;

import com.core.sdk.utils.PhoneNumberUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;

import java.util.Map;

public class SmsOrderTask extends AccountAuthenticatedTask
{

    @Inject
    UserApi userApi;

    private OrderInfo order = null;
    private final int amount;
    private final int goldNum;
    private final String phoneNumber;

    public SmsOrderTask(Context context, int amount, int goldNum, String phoneNumber)
    {
        super(context);
        this.amount = amount;
        this.goldNum = goldNum;
        this.phoneNumber = phoneNumber;
    }

    @Override
    protected Object run(Account account) throws Exception
    {
        return buildOrder(account);
    }

    protected OrderInfo buildOrder(Account account) throws Exception
    {
        PhoneNumberUtil.Phone_Type pt = PhoneNumberUtil.isValidPhoneNumber(phoneNumber);
        String serviceName = null;

        if (pt == PhoneNumberUtil.Phone_Type.yidong)
        {
            serviceName = "wap";
        }
        else
        {
            if ((pt == PhoneNumberUtil.Phone_Type.liantong) || (pt == PhoneNumberUtil.Phone_Type.dianxin))
            {
                serviceName = "sms";
            }
            else
            {
                throw new Exception("未识到的手机号段");
            }
        }

        Map<String, String> result = userApi.requestSmsPayment(account.name, amount, goldNum, serviceName, phoneNumber, getContext().getPackageName());
        String orderId = result.get("order_id");

        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setOrderId(orderId);
        orderInfo.setUserId(account.name);
        // Integer division drops the remainder: an amount of 250 stores a price of 2.
        orderInfo.setPrice(amount / 100);
        orderInfo.setGoldNum(goldNum);
        orderInfo.setPhoneNumber(phoneNumber);

        // Only the "sms" path copies the service code and message text from the response, so
        // yidong orders do not set them.
        if ((pt == PhoneNumberUtil.Phone_Type.liantong) || (pt == PhoneNumberUtil.Phone_Type.dianxin))
        {
            orderInfo.setServiceCode(result.get("service_code"));
            orderInfo.setSmsContent(result.get("sms_content"));
        }

        this.order = orderInfo;

        return this.order;
    }

    @Override
    public AccountAuthenticatedTask.CHECK_LOGIN_LEVEL getCheckLoginLevel()
    {
        return AccountAuthenticatedTask.CHECK_LOGIN_LEVEL.NORMAL;
    }
}
