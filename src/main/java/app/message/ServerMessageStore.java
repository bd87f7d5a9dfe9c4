/*
 * Reads the server-message switch config and keeps a persisted set of handled message keys.
 * loadConfig starts from a config with onoff 0 and replaces it only when cached config text
 * parses, stamping the current time on it. Handled keys live in a static map loaded lazily from a
 * version-specific JSON file. markHanded reloads that file, merges in keys held in memory, adds
 * the new key and writes the whole map back.
 */
package app.message;

import api.UmengConfigService;

import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.base.SupperApplication;
import com.pelverix.msg.ServerMessageConfig;
import com.pelverix.service.SettingService;
import com.pelverix.util.PathUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ServerMessageStore {

	private static Map<String,String> handedCache=null;
	
	public static ServerMessageConfig loadConfig(){
		ServerMessageConfig config=new ServerMessageConfig();
		// Off by default, so a missing or failed config leaves the switch at 0.
		config.setOnoff(0);
		String cfg_for_server_msg_v1= null;
		try {
			cfg_for_server_msg_v1 = UmengConfigService.readCachedText(SupperApplication.getInstance(),"cfg_for_server_msg_v1");
		} catch (Exception e) {
		}
		if(!StringUtil.isEmpty(cfg_for_server_msg_v1)){
			try {
				config= GsonUtil.getGson().fromJson(cfg_for_server_msg_v1,ServerMessageConfig.class);
				config.setLastUpdateTime(System.currentTimeMillis());
			}catch (Exception e){
				e.printStackTrace();
			}
			// Gson can return null for text such as "null"; this restores the default.
			if (config==null){
				config=new ServerMessageConfig();
				config.setOnoff(0);
			}
		}
		return config;
	}

	private static String messageListFile(){
		return PathUtil.getCacheDir()+"msg_info_lst.data";
	}
	
	private static String handedFilePath(){
		return PathUtil.getConfDir()+"server_message_handed_"+ SettingService.getVersionCode()+".data";
	}
	
	private static void loadHandedCache(){
		if(handedCache==null){
			handedCache=new LinkedHashMap<String, String>();
			Map<String,String> hc=new HashMap<String, String>();
			try{
				String hcText= FileUtil.getTextByFilePath(handedFilePath());
				if(StringUtil.isNotEmpty(hcText)){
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
	
	public static void markHanded(String hashKey){
		// MessageListTask writes the same file path from its own cache, so the file is reloaded
		// first to pick up its entries. For a key present in both, the file's value wins, and keys
		// known only in memory are kept.
		Map<String,String> previous=handedCache;
		handedCache=null;
		loadHandedCache();
		if(previous!=null){
			for(Map.Entry<String,String> entry: previous.entrySet()){
				if(!handedCache.containsKey(entry.getKey())){
					handedCache.put(entry.getKey(), entry.getValue());
				}
			}
		}
		// Stores an empty value, because isHanded only checks whether the key is present.
		handedCache.put(hashKey, "");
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
	
	
}
