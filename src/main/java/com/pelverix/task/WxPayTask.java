/*
 * Starts a WeChat Pay purchase of a VIP recharge item. The constructor registers the app with the
 * WeChat API. run builds order fields from the account, device and item, has the server create a
 * WeChat order and returns its parameter map. onSuccess passes that map to handleOrderResult,
 * which caches the order through WXPrepayTask, builds a PayReq from the prepay id, signs it with
 * MD5 and sends it to the WeChat app.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;

import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import api.BookApi;
import com.pelverix.base.SupperApplication;
import com.pelverix.enums.UserType;
import com.pelverix.model.NameValuePair;
import com.pelverix.model.User;
import com.pelverix.model.VipRechargeItem;
import com.pelverix.service.SettingService;
import com.pelverix.wxapi.PayConfig;
import com.pelverix.wxapi.WXOrderInfo;
import com.pelverix.wxapi.WXPrepayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 微信支付
 */
public class WxPayTask extends AccountAuthenticatedTask {

	/**
	 * Created and registered once per task in the constructor, then used by handleOrderResult to
	 * send the pay request.
	 */
	private final IWXAPI wxApi;

	@Inject
	BookApi payApi;

	VipRechargeItem rechargeItem;

	public WxPayTask(Context context ,VipRechargeItem rechargeItem){
		super(context);
		wxApi = WXAPIFactory.createWXAPI(context, PayConfig.appId);
		wxApi.registerApp(PayConfig.appId);
		this.rechargeItem=rechargeItem;
	}

	@Override
	protected void onSuccess(Object o) throws Exception {
		handleOrderResult((Map<String, String>)o);
	}

	@Override
	protected Object run(Account account) throws Exception {
		return buildOrderParams(account);
	}

	@Override
	public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
		return CHECK_LOGIN_LEVEL.NORMAL;
	}

	protected Map<String ,String> buildOrderParams(Account account) throws Exception{
		// The WeChat install check runs only when the context is an Activity; otherwise the order
		// is created without it.
		if(getContext() instanceof Activity) {
			boolean isInstall= UMShareAPI.get(getContext()).isInstall((Activity) getContext(), SHARE_MEDIA.WEIXIN);
			if(!isInstall){
				throw new Exception("请先安装微信客户端");
			}
		}
		String goodsName = "购买VIP服务(" + rechargeItem.getDayNum() + "天)";
		// With no account the user id is empty, and UserType is bind only when a non-temp user is
		// found for that id.
		String userId = account!=null?account.name:"";

		Map<String,String> rsMap=new HashMap<>();
		User user= userDao.findByUserId(userId);
		rsMap.put("UserType",(user!=null&&!user.isTempUser())?UserType.bind.name():UserType.temp.name());
		rsMap.put("Idfv",SettingService.getClientDeviceId());
		rsMap.put("Idfa",SettingService.getClientDeviceId());
		rsMap.put("UserId",userId);
		rsMap.put("Gold", String.valueOf(rechargeItem.getGoldNum()));
		rsMap.put("ProductId","vip_"+rechargeItem.getDayNum());
		rsMap.put("PayMoney",String.valueOf(rechargeItem.getNewPrice()));
		rsMap.put("DayCount",String.valueOf(rechargeItem.getDayNum()));
		rsMap.put("PayChannel","wechatPayAndroid");
		rsMap.put("Body", goodsName);
		rsMap.put("packageName",getContext().getPackageName());
		rsMap.put("versionCode",""+SettingService.getVersionCode());
		rsMap.put("channelName", SupperApplication.getChannel());

		return payApi.createWechatPayVipOrder(rsMap);
	}

	protected void handleOrderResult(Map<String ,String> params) throws Exception{
		// The base onSuccess runs first, so its handling happens even when the order map turns out
		// to be empty.
		super.onSuccess(params);
		// A null or empty map shows a toast and returns; no request is sent to WeChat.
		if(params==null||params.size()==0){
			ToastUtil.show(SupperApplication.getInstance(),"订单生成失败，请重试！");
			return;
		}
		String prepayId=params.get("PrepayId");
		String outTradeNo=params.get("OutTradeNo");
		String goodName="VIP服务("+rechargeItem.getDayNum()+"天)";
		// The server's trade number doubles as the goods id of the cached order.
		String goodsId=outTradeNo;
		WXOrderInfo orderInfo=new WXOrderInfo(prepayId,goodsId,goodName,rechargeItem.getNewPrice(),2);
		WXPrepayTask.cacheOrder(orderInfo);
		PayReq req = new PayReq();
		req.appId =PayConfig.appId;
		req.partnerId = PayConfig.partnerId;
		req.prepayId = prepayId;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = createNonceStr();
		// The timestamp is in milliseconds, taken from currentTimeMillis.
		req.timeStamp = String.valueOf(createTimestamp());

		// signParams joins pairs in list order without sorting, so the keys are added here in
		// alphabetical order and changing this order changes the signature.
		List<NameValuePair> signParams = new LinkedList< >();
		signParams.add(new NameValuePair("appid" ,req.appId));
		signParams.add(new NameValuePair("noncestr" ,req.nonceStr));
		signParams.add(new NameValuePair("package" ,req.packageValue));
		signParams.add(new NameValuePair("partnerid" ,req.partnerId));
		signParams.add(new NameValuePair("prepayid" ,req.prepayId));
		signParams.add(new NameValuePair("timestamp" ,req.timeStamp));
		req.sign = signParams(signParams);
		wxApi.sendReq(req);
	}

	/**
	 * Appends "name=value&" for each pair, then "key=" and the pay key, and returns the
	 * upper-cased MD5 result; for example
	 * appid=A&noncestr=N&package=P&partnerid=I&prepayid=Y&timestamp=T&key=K.
	 */
	private String signParams(List < NameValuePair > nvps ) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i<nvps.size();i++) {
			sb.append(nvps.get(i).getName());
			sb.append('=');
			sb.append(nvps.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append("YOUR_WECHAT_PAY_KEY");

		String appSign =MD5Util.toMd5(sb.toString()).toUpperCase();
		return appSign;
	}

	/**
	 * Hashes a random number below 1,000,000 with MD5 and lower-cases the result, giving a nonce
	 * for each request.
	 */
	private String createNonceStr(){
		int value = new Random().nextInt(1000000);
		String preMd5 = String.valueOf(value);
		return StringUtil.toLowerCase(MD5Util.toMd5(preMd5));
	}

	private long createTimestamp() {
		return System.currentTimeMillis();
	}

}
