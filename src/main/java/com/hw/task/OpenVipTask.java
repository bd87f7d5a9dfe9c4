/*
 * Requests a VIP purchase order for the current account and turns the reply into a Huawei PayReq.
 * run gathers the user type, device id, the chosen recharge item's gold, day count and price, and
 * the app's package, version and channel into a parameter map. It sends the map through
 * HwService.getOpenVipInfo and hands the returned map to RechargeTask.createPayReq.
 */
package com.hw.task;

import android.accounts.Account;
import android.content.Context;

import com.huawei.hms.support.api.entity.pay.PayReq;
import com.hw.http.HwService;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.enums.UserType;
import com.pelverix.model.User;
import com.pelverix.model.VipRechargeItem;
import com.pelverix.service.SettingService;

import java.util.HashMap;
import java.util.Map;

public class OpenVipTask extends AccountAuthenticatedTask<PayReq> {

    private VipRechargeItem rechargeItem;

    public OpenVipTask(Context context, VipRechargeItem rechargeItem) {
        super(context);
        this.rechargeItem = rechargeItem;
    }

    @Override
    protected PayReq run(Account account) throws Exception {
        // With no account the user id is empty, and that empty id is both looked up and sent as
        // UserId.
        String userName = account != null ? account.name : "";
        Map<String, String> map = new HashMap<>();
        User user = userDao.findByUserId(userName);
        // Only a stored, non-temporary user is sent as bind; a missing user or a temporary one is
        // sent as temp.
        String type = user != null && !user.isTempUser() ? UserType.bind.name() : UserType.temp.name();
        map.put("UserType", type);
        // Idfv and Idfa both carry the same client device id.
        map.put("Idfv", SettingService.getClientDeviceId());
        map.put("Idfa", SettingService.getClientDeviceId());
        map.put("UserId", userName);
        map.put("Gold", String.valueOf(rechargeItem.getGoldNum()));
        // The product id comes from the day count, so a 30-day item sends ProductId "vip_30" and
        // DayCount "30".
        map.put("ProductId", "vip_" + rechargeItem.getDayNum());
        map.put("PayMoney", String.valueOf(rechargeItem.getNewPrice()));
        map.put("DayCount", String.valueOf(rechargeItem.getDayNum()));
        map.put("PayChannel", "huaweiPayAndroid");
        map.put("packageName", getContext().getPackageName());
        map.put("versionCode", SettingService.getVersionCode() + "");
        map.put("channelName", SupperApplication.getChannelName());
        Map<String, String> lst = new HwService().getOpenVipInfo(map);
        PayReq req = RechargeTask.createPayReq(lst);
        return req;
    }


    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }
}
