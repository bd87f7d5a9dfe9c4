/*
 * Loads the user's message list as a background task and keeps a shared record of which messages
 * were handled. loadMessages picks the logged-in user's ID, falling back to the device ID, fetches
 * two lists from the injected API, merges them and sorts the result by date. The static methods
 * share one lazily loaded map of message keys to flags. The map is read once from a JSON file
 * named by the app version code and is rewritten whole on each markHanded call, while isHanded,
 * isReaded and isDeleted only read it.
 */
package app.message;

import api.UserApi;

import android.content.Context;

import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.MsgItem;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.MsgItemDateComparator;
import com.pelverix.util.PathUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessageListTask extends BaseTask<List<MsgItem>> {

	/**
	 * Null until the first static call loads it, then shared by every instance. It is a
	 * LinkedHashMap, so keys keep insertion order when written back to the file.
	 */
	private static Map<String,String> handedCache=null;
	
	@Inject
	UserApi messageService;
	
	protected MessageListTask(Context context) {
		super(context);
	}

	@Override
	protected boolean isOpened() {
		return false;
	}

	@Override
	protected List<MsgItem> run() throws Exception {
		return this.loadMessages();
	}
	
	protected List<MsgItem> loadMessages() throws Exception {
		List<MsgItem> lstA=null;
		List<MsgItem> lstB=null;
		String userId=SettingService.getClientDeviceId();

		User user= AppPreferences.getUser();
		// A user object with an empty ID still fetches by device ID.
		if (user!=null&&StringUtil.isNotEmpty(user.getUserID())){
			userId=user.getUserID();
		}
		// Each fetch fails on its own: the exception is printed and its list stays null, so one
		// failing source still returns the other, and both failing yields an empty list rather
		// than null.
		try{
			lstA= messageService.getMessageListC(userId);
		}catch (Exception e){e.printStackTrace();}
		try {
			lstB = messageService.getMessageListU(userId);
		}catch (Exception e){e.printStackTrace();}
		List<MsgItem> lstC=new ArrayList<MsgItem>();
		if(lstA!=null){
			lstC.addAll(lstA);
		}
		if(lstB!=null){
			lstC.addAll(lstB);
		}
		if(lstC.size()!=0) {
			Collections.sort(lstC, new MsgItemDateComparator());
		}
		return lstC;
	}
	
	private static String handedFilePath(){
		// The version code in the name gives each app version its own file, so flags saved under
		// another version are not seen.
		return PathUtil.getConfDir()+"server_message_handed_"+ SettingService.getVersionCode()+".data";
	}
	
	private static void loadHandedCache(){
		if(handedCache==null){
			handedCache=new LinkedHashMap<String, String>();
			Map<String,String> hc=new HashMap<String, String>();
			try{
				String hcText= FileUtil.getTextByFilePath(handedFilePath());
				if(StringUtil.isNotEmpty(hcText)){
					// A missing or empty file, or one that throws on read or parse, leaves the
					// cache empty instead of failing the caller.
					hc= GsonUtil.getGson().fromJson(hcText,new TypeToken<Map<String, String>>() {}.getType());
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			if(hc.size()>0){
				handedCache.putAll(hc);
			}
		}
	}
	
	// several keys may be joined with ":::"
	public static void markHanded(String hashKeys,String flag){
		loadHandedCache();
		// For example, "a:::b" stores the same flag under both "a" and "b".
		if(hashKeys.contains(":::")){
			String[] arr=hashKeys.split(":::");
			for (String s:arr){
				handedCache.put(s, flag);
			}
		}else {
			handedCache.put(hashKeys, flag);
		}
		try{
			String text=GsonUtil.getGson().toJson(handedCache);
			FileUtil.saveTextToFilePath(handedFilePath(), text);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public static boolean isHanded(String hashKey){
		loadHandedCache();
		return handedCache.containsKey(hashKey);
	}
	
	public static boolean isReaded(String hashKey){
		loadHandedCache();
		// Compares the flag without regard to case, so "READED" also matches. A key stored with
		// any other flag counts as handed but not read.
		return handedCache.containsKey(hashKey)&&handedCache.get(hashKey).equalsIgnoreCase("readed");
	}
	
	public static boolean isDeleted(String hashKey){
		loadHandedCache();
		return handedCache.containsKey(hashKey)&&handedCache.get(hashKey).equalsIgnoreCase("delete");
	}
	
	
}
