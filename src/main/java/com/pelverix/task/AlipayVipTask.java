/*
 * Builds a signed Alipay order for a VIP recharge item and runs the Alipay payment for the
 * authenticated account. run hands the account to payWithAlipay, which gathers device, user and
 * item fields into a JSON body and builds pay parameters through AlipayTask. It then points the
 * notify URL at the app's own server endpoint, signs the query and URL-encodes the signature
 * before calling PayTask.pay. The parsed result code is stored in resultStatus and returned, and a
 * code of "9000" also triggers a VIP sync for the user.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.core.sdk.utils.GsonUtil;
import com.pelverix.account.AccountAuthenticatedTask;
import api.ApiClient;
import com.pelverix.base.SupperApplication;
import com.pelverix.enums.UserType;
import com.pelverix.model.User;
import com.pelverix.model.VipRechargeItem;
import com.pelverix.pay.AlipayResult;
import com.pelverix.pay.AlipayTask;
import com.pelverix.service.SettingService;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝vip用户升级
 */
public class AlipayVipTask extends AccountAuthenticatedTask{

	VipRechargeItem rechargeItem;

	/**
	 * Result code parsed from the last Alipay response; it stays null until a payment returns a
	 * non-empty result.
	 */
	private String resultStatus = null;

	private Activity activity;
	 
	public AlipayVipTask(Activity activity,VipRechargeItem rechargeItem) {
		super(activity);
		this.activity=activity;
		this.rechargeItem=rechargeItem;
	}
	
	@Override
	protected Object run(Account account) throws Exception {
		return payWithAlipay(account);
	}

	@Override
	public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
		return CHECK_LOGIN_LEVEL.NORMAL;
	}

	/**
	 * Returns zero, so this task, which opens a payment, asks for no retries.
	 */
	@Override
	protected int getRetryCount() {
		return 0;
	}

	protected String payWithAlipay(Account account) throws Exception{
		String tradeNo = AlipayTask.createTradeToken();
		String goodsName = "购买VIP服务(" + rechargeItem.getDayNum() + "天)";
		Map<String,Object> rsMap=new HashMap<>();
		rsMap.put("Idfa",SettingService.getClientDeviceId());
		// With no account the user id is an empty string, and UserType is temp unless a non-temp
		// user is found for that id.
		String userId=account!=null?account.name:"";
		User user= userDao.findByUserId(userId);
		rsMap.put("UserType",(user!=null&&!user.isTempUser())?UserType.bind.name():UserType.temp.name());
		rsMap.put("Idfv",SettingService.getClientDeviceId());
		rsMap.put("UserId",userId);
		rsMap.put("Gold", String.valueOf(rechargeItem.getGoldNum()));
		rsMap.put("DeviceId",SettingService.getClientDeviceId());
		rsMap.put("DeviceType","Android");
		rsMap.put("ProductId","vip_"+rechargeItem.getDayNum());
		rsMap.put("PayMoney",String.valueOf(rechargeItem.getNewPrice()));
		rsMap.put("DayCount",String.valueOf(rechargeItem.getDayNum()));
		rsMap.put("PayChannel","alipay");
		rsMap.put("packageName",getContext().getPackageName());
		rsMap.put("versionCode",""+SettingService.getVersionCode());
		rsMap.put("channelName", SupperApplication.getChannel());
		String body=GsonUtil.getGson().toJson(rsMap);
		String price=String.valueOf(rechargeItem.getNewPrice());
		Map<String, String> params = AlipayTask.buildPayParams(goodsName,body,price,tradeNo);
		// Any notify_url from buildPayParams is dropped, so the VIP purchase endpoint set below is
		// the one that gets signed.
		if(params.containsKey("notify_url")){
			params.remove("notify_url");
		}
		String notify_url= ApiClient.generateUrl("/Api/User/AlipayBuyVip");
		params.put("notify_url",notify_url);
		// The signature covers orderInfo exactly as built here; the sign and sign_type pairs
		// appended afterwards are not part of the signed content.
		String orderInfo =AlipayTask.buildSignedQuery(params);
		String sign = AlipayTask.signContent(orderInfo);
		try {
			//商家签名用
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (Exception ex) {
			throw new Exception("编码出错");
		}
		// Values are wrapped in double quotes, giving a tail such as
		// &sign="<encoded>"&sign_type="RSA".
		final String payInfo = orderInfo + "&" + "sign=" + "\"" + sign
		+ "\"&" + "sign_type=\"RSA\"";

		PayTask alipay = new PayTask(activity);
		// Blocks until Alipay returns a result string; a null or blank string is treated as a
		// failed payment.
		String result = alipay.pay(payInfo, true);
		if(result==null||result.trim().length()==0){
			throw new Exception("支付失败");
		}
		AlipayResult payResult = new AlipayResult(result);
		resultStatus = payResult.resultCode;
		if("9000".equals(resultStatus)){
			LoginTask2.syncVipInfo(userId, true);
		}
		return resultStatus;
	}

	public VipRechargeItem getRechargeItem() {
		return rechargeItem;
	}

}
