/*
 * Fetches remote key/value configuration and writes each value to a text file under the config
 * directory, as long as its path stays inside that directory. Two keys get extra handling: a
 * social config whose two image URLs are downloaded before the loop goes on, and an all-in-one
 * config that is saved to preferences and announced with an event. readCachedText reads those
 * files back, and getSocialConfig parses the cached social config once into a shared volatile
 * field. A second remote call stores general info and two salts in preferences, and the getters
 * read them back with fixed fallbacks.
 */
package api;

import android.content.Context;

import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.LogUtil;
import com.core.sdk.task.TaskService;
import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.FileDownloadRunnable;
import com.pelverix.fragment.UserCenterFragment;
import com.pelverix.http.resp.RespIrcGeneralInfo;
import com.pelverix.http.resp.RespURLInfo;
import com.pelverix.model.AppContast;
import com.pelverix.model.SocialConfig;
import com.pelverix.model.UmengAllConfig;
import com.pelverix.service.SettingService;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UmengConfigService extends ApiClient {

    private static final String TAG="UmengService";
    private static final String CONFIG_KEY="_sc_config_v1";

    /**
     * Filled only by getSocialConfig within this class. While it is null, every call re-reads the
     * cached file.
     */
    static volatile SocialConfig config=null;
    /**
     * Returns the fetched map, or null when the fetch throws. An exception part-way through the
     * entries leaves the earlier files written. The share-SMS flag step after the try still runs
     * in both cases.
     */
    public static Map<String, String> loadConfigMap(){
        Map<String, String> map=null;
        String str=null;
        try {
            map= new UserApi().getAppConfigs();

            if(map!=null && map.size()>0){
                for(Map.Entry<String,String> entry:map.entrySet()){
                    String key=entry.getKey();
                    String value=entry.getValue();
                    // Example: key "abc" maps to getConfDir() + "lol_abc.lol", the same path
                    // readCachedText builds.
                    String path=PathUtil.getConfDir() + "lol_" + key + ".lol";
                    try{
                        // A key holding path segments such as ".." can resolve outside the config
                        // directory. Such a value is not written.
                        if(isInsideConfDir(path)) {
                            FileUtil.saveTextToFilePath(path, value);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Downloads the two images on this thread, so the loop waits until both
                    // downloads finish.
                    if(key.equalsIgnoreCase(CONFIG_KEY)){
                        if(StringUtil.isNotEmpty(value)) {
                            downloadConfigImages(value);
                        }
                    }
                    if(key.equalsIgnoreCase("cfg_by_all_online_param")){
                        UmengAllConfig allConfig=null;
                        try {
                            // A malformed value is dropped silently. allConfig stays null, so
                            // nothing is saved and no event is sent.
                            if(StringUtil.isNotEmpty(value)) {
                                allConfig = GsonUtil.getGson().fromJson(value, UmengAllConfig.class);
                            }
                        }catch (Exception e){
                        }
                        try {
                            if (allConfig != null) {
                                // Stamps the fetch time before saving, so the stored config
                                // records when it was refreshed.
                                allConfig.setLastUpdateTime(System.currentTimeMillis());
                                AppPreferences.setUmengConfig(allConfig);
                                // The event is addressed to the location resolved for
                                // UserCenterFragment, so listeners there learn the config changed.
                                BaseEvent event = new BaseEvent(BaseActivity.findLocation(UserCenterFragment.class), SettingService.EVENT_UMENG_CONFIG_CHANGED);
                                BaseApplication.getDefaultMessageSender().sendEvent(event);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG,"str="+str);
        }

        // Logs 0 for both a null map and an empty map.
        LogUtil.d(TAG,"map.size()="+ (map!=null && map.size()>0?map.size():0));
        try {
            // Reads the cached file, not the fresh map, so a value cached on an earlier run still
            // applies when this fetch failed. A blank value leaves the preference as it was.
            String shareSmsFlag=readCachedText(SupperApplication.getInstance(), "is_open_share_smssdk");
            if(shareSmsFlag!=null && shareSmsFlag.trim().length()!=0){
                AppPreferences.setShareSmsCfgFlag(shareSmsFlag.trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Returns the cached text. It returns an empty string when the path leaves the config
     * directory, when the read throws, or when the file text is empty.
     */
    public static String readCachedText(Context context, String dicKey) {
        String path=PathUtil.getConfDir() + "lol_" + dicKey + ".lol";
        String str = "";
        if(!isInsideConfDir(path)){
            return str;
        }
        try {
            str = FileUtil.getTextByFilePath(path);
            if (StringUtil.isNotEmpty(str)) {
                return str;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(StringUtil.isEmpty(str)){
            str="";
        }
        return str;
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the prefix
     * test. An IOException counts as outside.
     */
    private static boolean isInsideConfDir(String path){
        try {
            String basePath = new File(PathUtil.getConfDir()).getCanonicalPath();
            // The trailing separator stops a sibling from matching. Example: base "/a/conf/" does
            // not prefix "/a/conf2/x", but "/a/conf" would.
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            String targetPath = new File(path).getCanonicalPath();
            return targetPath.startsWith(basePath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The check and the fill both happen under the lock on the interned constant string, so
     * concurrent first calls parse the file only once.
     */
    public static SocialConfig getSocialConfig(){
        synchronized (CONFIG_KEY){
            if(config!=null){
                return config;
            }
            String str = readCachedText(SupperApplication.getInstance(), CONFIG_KEY);
            SocialConfig tempConf=parseSocialConfig(str);
            // In debug mode a missing or unparsable config yields the default without storing it.
            // Otherwise null is stored, and the next call tries the file again.
            if(AppContast.isDebugModel()){
                if(tempConf==null){
                    return SocialConfig.getDefault();
                }
            }
            config=tempConf;
            return config;
        }
    }

    /**
     * Returns null for an empty string or for JSON that Gson cannot map to SocialConfig.
     */
    private static SocialConfig parseSocialConfig(String str){
        SocialConfig config=null;
        if(!StringUtil.isEmpty(str)){
            try{
                config=GsonUtil.getGson().fromJson(str,new TypeToken<SocialConfig>(){}.getType());
            }catch (Exception e){
                e.printStackTrace();
                config=null;
            }
        }
        return config;
    }

    /**
     * Creates a new pool on each call. Both downloads run at once, and await returns after the
     * latch passed to the two runnables has been counted down twice.
     */
    private static void downloadConfigImages(String val){
        SocialConfig config=parseSocialConfig(val);
        if(config!=null){
            try {
                ExecutorService executorService = Executors.newFixedThreadPool(TaskService.getCorePoolSize() + 1);//开启线程池
                CountDownLatch latch = new CountDownLatch(2);
                executorService.submit(new FileDownloadRunnable(config.getItemNormalUrl(),config.getSavePathByNoramlUrl(),latch));
                executorService.submit(new FileDownloadRunnable(config.getItemSelectUrl(),config.getSavePathBySelectedUrl(),latch));
                latch.await();
                executorService.shutdown();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Each salt is stored only when non-empty, so an empty reply keeps the earlier salt. A null
     * reply throws inside the inner try, and nothing is stored.
     */
    public static void refreshGeneralInfo(){
        try {
            RespIrcGeneralInfo respIrcGeneralInfo =new UserApi().getIrcGeneralInfo();
            try {
                if(StringUtil.isNotEmpty(respIrcGeneralInfo.getSalt1())){
                    AppPreferences.setIrcKey("salt1",respIrcGeneralInfo.getSalt1());
                }
                if(StringUtil.isNotEmpty(respIrcGeneralInfo.getSalt2())){
                    AppPreferences.setIrcKey("salt2",respIrcGeneralInfo.getSalt2());
                }
                AppPreferences.setIrcGeneralInfo(respIrcGeneralInfo);
            }catch (Exception e){
                e.printStackTrace();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static String getSecureValue(String key) {
        String value=AppPreferences.getIrcKey(key);
        return value;
    }

    /**
     * Falls back to a fixed string when no salt1 has been stored.
     */
    public static String  getSalt1(){
        String salt1=AppPreferences.getIrcKey("salt1");
        if(StringUtil.isEmpty(salt1)){
            salt1="SALT1_PLACEHOLDER";
        }
        return salt1;
    }
    /**
     * Falls back to a fixed string when no salt2 has been stored.
     */
    public static String  getSalt2(){
        String salt2=AppPreferences.getIrcKey("salt2");
        if(StringUtil.isEmpty(salt2)){
            salt2="SALT2_PLACEHOLDER";
        }
        return salt2;
    }

    /**
     * Returns null until refreshGeneralInfo has stored general info.
     */
    public static RespURLInfo getUrlInfo() {
        RespIrcGeneralInfo respIrcGeneralInfo = AppPreferences.getIrcGeneralInfo();
        if(respIrcGeneralInfo==null){
            return null;
        }
        return respIrcGeneralInfo.getUrlInfo();
    }

}
