/*
 * Decides whether an advert slot should be hidden for the running app version, using a per-slot
 * comma-separated list of version codes from remote config. The config map is cached in a JSON
 * file together with a timestamp key and refreshed from the config service's cached text once it
 * is four hours old. If no config is available at all, or the slot's list is empty, the answer is
 * true. The book_detail_qq slot also returns true at once for app types other than shuxiang and
 * market_other.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.base.BaseTask;
import com.pelverix.service.SettingService;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import api.UmengConfigService;

/**
 * 友盟是否隐藏书架，版本号在指定的版本集合里，那么会隐藏书架
 */
public class UmengHideBookShelfForTaobaoTask extends BaseTask<Boolean> {

    public static enum Advert_Slot_ID
    {
        book_shelf_taobao, book_detail_qq
    }

    /**
     * The slot's enum name is also the key looked up in the config map.
     */
    private final Advert_Slot_ID slot;
    public UmengHideBookShelfForTaobaoTask(Context context,Advert_Slot_ID slot) {
        super(context);
        this.slot=slot;
    }

    @Override
    public Boolean run() throws Exception {
        return shouldHideShelf();
    }

    public Boolean shouldHideShelf() throws Exception
    {
        if(this.slot==Advert_Slot_ID.book_detail_qq)
        {
            PathUtil.AppType appType = PathUtil.getAppType();
            if(appType!=PathUtil.AppType.shuxiang&&appType!=PathUtil.AppType.market_other)
            {
                return true;
            }
        }

        int localVersionCode=SettingService.getVersionCode();
        String localVersionCodeStr=String.valueOf(localVersionCode);
        // A single cache file is shared by all slots because it stores the whole config map.
        String localCacheFile=PathUtil.getCacheDir() + UmengHideBookShelfForTaobaoTask.class.getSimpleName()+".data";
        boolean needSync=true;
        Map<String,String> cacheData=null;
        // Any failure in this block, such as a non-numeric timestamp or malformed JSON, leaves
        // needSync true.
        try{
            File localCacheFileFile=new File(localCacheFile);
            String localCacheFileText=null;
            if(localCacheFileFile.exists()&&localCacheFileFile.length()>0)
            {
                localCacheFileText= FileUtil.getTextByFilePath(localCacheFileFile.getAbsolutePath());
            }
            if(localCacheFileText!=null&&localCacheFileText.trim().length()>0){
                cacheData=GsonUtil.getGson().fromJson(localCacheFileText,new TypeToken<Map<String,String>>(){}.getType());
            }
            // needSync becomes false only when the cached map has a timestamp less than 4 hours
            // (14,400,000 ms) old, e.g. a stamp taken 5 hours ago forces a refresh.
            if(cacheData!=null&&cacheData.size()>0)
            {
                if(cacheData.containsKey("advert_config_last_update_time")){
                    String cacheTime=cacheData.get("advert_config_last_update_time");
                    long cacheTimeLng=Long.parseLong(cacheTime);
                    long space_time=4*60*60;
                    space_time*=1000;
                    if(System.currentTimeMillis()-cacheTimeLng<space_time){//4小时后才更新
                        needSync=false;
                    }else{
                        needSync=true;
                    }
                }else{
                    needSync=true;
                }
            }else{
                needSync=true;
            }
        }catch (Exception e){
            // 本地缓存不可用时从配置重新同步
        }

        // cacheData is non-null here because needSync only turns false after the map has been
        // checked.
        if(!needSync){
            String ids=cacheData.get(this.slot.name());
            return isSlotInList(ids,localVersionCodeStr);
        }

        String value=null;
        value= UmengConfigService.readCachedText(this.getContext(),"advert_slot_hide_cfg");
        Map<String,String> umengCfg=null;
        if(value!=null&&value.trim().length()>0){
            umengCfg= GsonUtil.getGson().fromJson(value,new TypeToken<Map<String,String>>(){}.getType());
        }

        if(umengCfg!=null&&umengCfg.size()>0){
            // Stamps the refreshed map with the current time under the key that the freshness
            // check above reads back.
            umengCfg.put("advert_config_last_update_time",String.valueOf(System.currentTimeMillis()));

            try{
                FileUtil.saveTextToFilePath(localCacheFile,GsonUtil.getGson().toJson(umengCfg));
            }catch (Exception e){
                // 写缓存失败不影响结果
            }

            // If the new config is missing or empty, cacheData keeps any stale map read from disk,
            // and the file is not restamped, so the next call tries to sync again.
            cacheData=umengCfg;
        }


        // With no config from either source the slot is hidden.
        if(cacheData==null||cacheData.size()==0){
            return true;//未配置，默认为true
        }

        String ids=cacheData.get(this.slot.name());
        return isSlotInList(ids,localVersionCodeStr);
    }

    /**
     * 判断版本号是否在逗号分隔的列表里，列表为空时返回true
     */
    private boolean isSlotInList(String blackList,String versionCodeStr)
    {
        boolean r=true;
        if(blackList==null||blackList.trim().length()==0)
        {
            r=true;
        }
        else {
            // Entries are compared exactly, without trimming: with the list "100,101", version 101
            // gives true and 102 gives false, while an entry " 101" would not match 101.
            String[] versionArray=blackList.split(",");
            if(versionArray!=null&&versionArray.length!=0)
            {
                Map<String,Object> tmpMap=new HashMap<String,Object>();
                for(String v:versionArray){
                    tmpMap.put(v,null);
                }
                r=tmpMap.containsKey(versionCodeStr);
            }
        }
        return r;
    }

    @Override
    protected boolean isOpened() {
        return false;
    }
}
