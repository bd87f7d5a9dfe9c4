/*
 * Loads a string-to-string map from three sources in turn: a local JSON file under the conf
 * directory, the cached remote config entry user_hobby_book_list_config, and a hard-coded default.
 * The local file is used only while it parses to a non-empty map and is less than four hours old
 * by modification time. A remote value that parses to a non-empty map is written back to that
 * file, which resets its age. Read and parse errors at each level are swallowed and lead to the
 * next source.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.base.BaseTask;
import com.pelverix.util.PathUtil;

import api.UmengConfigService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class HobbyListTask extends BaseTask {


	public HobbyListTask(Context context) {
		super(context);
	}

	@Override
	public Object run() throws Exception {
		return loadHobbyList();
	}

	@Override
	protected boolean isOpened() {
		return false;
	}

	public Map<String,String> loadHobbyList() throws Exception {

		String dataFilePath = PathUtil.confDir+"hobby_list.data";
		File dataFile=new File(dataFilePath);
		Map<String,String> resultMap=null;
		// A missing or empty file leaves resultMap null, which forces the refresh branch below.
		if(dataFile.exists()&&dataFile.length()>0){
			try {
				String text = FileUtil.getTextByFilePath(dataFilePath);
				resultMap=GsonUtil.getGson().fromJson(text, new TypeToken<Map<String,String>>(){}.getType());
			} catch (Exception e) {
				// A corrupt file is treated like a missing one instead of failing the task.
				resultMap=null;
			}
		}
		long current=System.currentTimeMillis();
		// the cached file is refreshed from the remote config after four hours
		if(resultMap==null||resultMap.size()==0||current-dataFile.lastModified()>=4*60*60*1000){
			String umengText=null;
			try {
				umengText = UmengConfigService.readCachedText(getContext(), "user_hobby_book_list_config");
			} catch (Exception e) {
			}
			// A missing or blank remote value yields the defaults without writing the file, so an
			// old cache file keeps its timestamp and is checked again on the next run.
			if(umengText==null||umengText.trim().length()==0){
				resultMap=defaultHobbyList();
			}else{
				try {
					resultMap=GsonUtil.getGson().fromJson(umengText,new TypeToken<Map<String,String>>(){}.getType());
					if(resultMap!=null&&resultMap.size()>0){
						// Only a non-empty parse is written, so a bad remote value never
						// overwrites the cache file.
						FileUtil.saveTextToFilePath(dataFilePath, GsonUtil.getGson().toJson(resultMap));
					}

				} catch (Exception e) {
				}
				// When the remote value fails to parse or is empty, the defaults are returned even
				// if a stale but readable cache file was loaded above.
				if(resultMap==null||resultMap.size()==0){
					resultMap=defaultHobbyList();
				}
			}
		}

		return resultMap;
	}

	/**
	 * Parses a fixed JSON literal; if parsing throws or yields null, an empty map is returned, so
	 * this method never returns null.
	 */
	private static HashMap<String,String> defaultHobbyList(){
		String s="{\"3\":\"262aa2bff779419bbc2a8529d9c44c1e:::8d0ced252454433f924d3308e5f2fad0:::4e64f8ae26104766a584402db8b16bf8:::4d2dfa9558864baa8b86a92443cc0530:::05dcea21c70e44229bcb14dbf88a3cec:::07f702baf6cb4093a8ae4ac7d95e92af:::b533e28839664c56a2117b7abf0eebfc\",\"2\":\"cb10764558cb4684b07e35ba37a676d0:::cc59c4064a774155acd259f09fee350a:::6caa2cbe9fb446b6911b78bd8c6840f6:::6e1b330b9771424e848d6de8a8104f98:::ad009f002be447b3a8e7f65112b45141:::e8e7342eaf0c4fe698d31203bc5425f7:::fd498597ea3d41a68da8c387d9c5cc33:::051d6b389c304675a0599eb16a25f18f:::395bd140c8f247a9a03cf943ac0c8568\",\"1\":\"07f702baf6cb4093a8ae4ac7d95e92af:::10a6ba4615a04deaa9b6b27f743422a4:::75d6f6f2ffca4423919dc8974408701b:::ccd5d58b21cf40899683e983b345608e:::e296c8462e0e47c5bfca9a8ef6284eef:::6b3ea00c9abb4186b36de076053b7054:::71e88fe0ed7849b3ac2ac9d0384a3a9b:::9409afc69a19470bb9ac03ca8a6dff5f:::8b5545b9ab83460da21aa4c69f6d4b2c\",\"22\":\"0d9a736a7dff46ad83dfe94e8e02e439:::acf2fd46a3354bbaba0de745e83f2dec:::401a689833b343d19a4a25fffd366894\"}";
		HashMap<String,String> o=null;
		try {
			o=GsonUtil.getGson().fromJson(s,new TypeToken<HashMap<String,String>>(){}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return o==null?new HashMap<String,String>():o;
	}

}
