/*
 * Loads the current user's hot-tag list, preferring a per-user JSON cache file while it is younger
 * than a configured age, and otherwise calling BookApi.getMenuIcons. A non-empty server answer is
 * written back to the cache. An empty or null answer falls back to whatever the cache held, even
 * if stale, and loading fails only when that is empty too. run delegates to loadHotTags, so the
 * task result is the list, or null when no user id is stored.
 */
package app.cache;

import api.BookApi;

import android.content.Context;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.HotModelByTag;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.util.List;

public class HotTagListTask extends BaseTask {

    @Inject
    BookApi hotTagService;

    public HotTagListTask(Context context) {
        super(context);
    }

    /**
     * Errors while reading the cache are swallowed, so a corrupt file just forces a server
     * request; an exception from getMenuIcons itself is not caught and reaches the caller.
     */
    public List<HotModelByTag> loadHotTags() throws Exception {
        String userid = "";
        User user = AppPreferences.getUser();
        if (user != null){
            userid = user.getUserID();
        }
        if (StringUtil.isEmpty(userid)) return null;
        File localCacheFile = new File(cachePathFor(userid));
        // A zero-length file counts as no cache, so neither the JSON parse nor the age check runs
        // for it.
        boolean hasCache = localCacheFile.exists() && localCacheFile.length() > 0;
        List<HotModelByTag> localCache = null;
        if (hasCache) {
            try {
                String json = FileUtil.getTextByFilePath(localCacheFile.getAbsolutePath());
                if (StringUtil.isNotEmpty(json)) {
                    Gson gson = GsonUtil.getGson();
                    localCache = gson.fromJson(json, new TypeToken<List<HotModelByTag>>() {
                    }.getType());
                }
                
                long cacheTime = AppPreferences.getUmengConfig().getA11();
                LogUtil.e(tag, "cacheTime = " + cacheTime);
                // Freshness test in milliseconds: with a configured age of 3600000 and a file last
                // written 600000 ms ago, 3600000 > 600000 holds and the cached list is returned
                // without contacting the server.
                if (cacheTime > (System.currentTimeMillis() - localCacheFile.lastModified())) {
                	LogUtil.e(tag, "data for cache");
                    return localCache;
                }
            } catch (Exception ex) {
            }
        }

        List<HotModelByTag> hotListByTag = hotTagService.getMenuIcons(userid);
        if (hotListByTag != null&&hotListByTag.size()!=0) {
        	LogUtil.e(tag, "data for server");
            try {
                Gson gson = GsonUtil.getGson();
                String json = gson.toJson(hotListByTag);
                FileUtil.saveTextToFilePath(cachePathFor(userid), json);
            } catch (Exception e) {
            }
        }else{
            // A stale cache is still preferred to failure here; localCache stays null if the file
            // was missing, empty or failed to parse.
            if (localCache != null&&localCache.size()>0){
            	 LogUtil.e(tag, "data for cache");
            	hotListByTag=localCache;
            }else {
                throw new Exception("获取数据失败");
            }
        }
        return hotListByTag;
    }

    private static String cachePathFor(String userid) {
        // Each user id gets its own file under the cache directory.
        return PathUtil.getCacheDir() + userid + "_tag_info_lst.data";
    }

    @Override
    public Object run() throws Exception {
        return loadHotTags();
    }

    @Override
    protected boolean isOpened() {
        return false;
    }
}
