/*
 * Builds a map of reward names to coin amounts from the cached remote config entry
 * taskcenter_goldnum, parsed as JSON with Gson; an empty entry or a parse failure falls back to
 * the built-in defaults.
 */
package com.pelverix.task;

import android.content.Context;
import android.text.TextUtils;

import com.core.sdk.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.base.BaseTask;

import api.UmengConfigService;

import java.util.HashMap;
import java.util.Map;

public class GoldNumConfigTask extends BaseTask<Map<String, Integer>> {

	/**
	 * Held separately from the base class context and used for the config read.
	 */
	private Context context;
	
	public GoldNumConfigTask(Context context) {
		super(context);
		this.context=context;
	}
	
	@Override
	protected Map<String, Integer> run() throws Exception {
		return loadGoldNumConfig();
	}
	
	protected Map<String,Integer> loadGoldNumConfig() throws Exception {
		String taskCenterStr = UmengConfigService.readCachedText(context, "taskcenter_goldnum");
		Map<String,Integer> resultMap=null;
		if(TextUtils.isEmpty(taskCenterStr)){
			resultMap=getDefaultGoldNums();
		}else{
			try {
				// Gson returns null for the JSON text null, and that null is passed back as the
				// result without falling back to the defaults.
				resultMap=GsonUtil.getGson().fromJson(taskCenterStr,new TypeToken<HashMap<String,Integer>>(){}.getType());
			} catch (Exception e) {
				resultMap=getDefaultGoldNums();
			}
		}
		return resultMap;
	}
	
	/**
	 * Static, so it needs no task instance; each call builds a new mutable HashMap of five
	 * entries.
	 */
	public static Map<String,Integer> getDefaultGoldNums(){
		Map<String,Integer> result=new HashMap<String, Integer>();
		result.put("share_new", 5);//分享时赠币
		result.put("share", 5);//分享时赠币
		result.put("bind_cel", 100);//绑定手机号时赠送
		result.put("recharge", 100);//充值时赠币
		result.put("follow_wexin", 100);//关注微信赠币
		return result;
	}

}
