/*
 * Loads the pick-up gold ReadingStats config with a one-day file cache in the conf directory. The
 * cached copy is parsed first, and a fresh copy is returned at once. Otherwise the server is
 * asked: a server result is stamped and saved, and a failed request falls back to the stale cache
 * or, if there is none, to a built-in default. Parse, request and save errors in these steps are
 * swallowed.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Result;
import com.pelverix.util.PathUtil;
import com.pelverix.util.ReadingStats;

import api.UserApi;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class LoadPickUpGoldConfigTask extends BaseTask {

    @Override
    protected Object run() throws Exception {
        return this.load();
    }

    @Inject
    UserApi service;

    final String configPath= PathUtil.getConfDir()+"pick_up_gold_config.data";

    public LoadPickUpGoldConfigTask(Context context) {
        super(context);
    }

    protected ReadingStats load() throws Exception {
        Result<ReadingStats> result=null;
        // The cache file holds a Result wrapper or the bare stats; a parse error is ignored and
        // treated as no cache.
        String config= FileUtil.getTextByFilePath(configPath);
        if(StringUtil.isNotEmpty(config)){
            Type type = new TypeToken<Result<ReadingStats>>() {}.getType();
            try {
                result = (Result<ReadingStats>) GsonUtil.getGson().fromJson(config, type);
            }catch (Exception e){}
        }
        ReadingStats stats=null;
        // saveConfig writes the bare stats, not a Result wrapper, so files it wrote are read by
        // this second parse.
        if(result==null||result.getReturnJSON()==null){
            stats=null;
            try {
                stats=GsonUtil.getGson().fromJson(config, ReadingStats.class);
            }catch (Exception e){}
        }else {
            stats=result.getReturnJSON();
        }
        // a cached config younger than one day is used without asking the server
        if(stats!=null&&System.currentTimeMillis()-stats.getTimestamp()<(1000*60*60*24)){
            return stats;
        }
        ReadingStats newStat=null;
        try {
            newStat= service.getPickGoldConfig();
        }catch (Exception e){}
        // A failed or null request keeps any stale cached stats in preference to the default.
        // Neither is written back, so the next load asks the server again.
        if(newStat==null){
            if(stats==null) {
                stats=this.defaultConfig();
            }
        }else {
            stats=newStat;
            saveConfig(stats);
        }
        return stats;
    }

    /**
     * Used only when there is neither a cache nor a server result. It is not saved, and its
     * timestamp is the current time.
     */
    private ReadingStats defaultConfig(){
        Map<String, Integer> countMap=new HashMap<String, Integer>();
        countMap.put("1",50);
        countMap.put("2",40);
        countMap.put("5",10);
        ReadingStats stats=new ReadingStats(countMap,2000,5,System.currentTimeMillis());
        return stats;
    }

    private void saveConfig(ReadingStats stats){
        // The timestamp is reset to now before writing, so the day of freshness counts from the
        // save rather than from any time the server sent.
        stats.setTimestamp(System.currentTimeMillis());
        String json=GsonUtil.getGson().toJson(stats);
        try{
            FileUtil.saveTextToFilePath(configPath,json);
        }catch (Exception e){}
    }
}
