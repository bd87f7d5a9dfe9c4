/*
 * Loads the home-page featured sections for a type, with a JSON file cache. The cache is read
 * first and deleted if it cannot be parsed. A fetch from BookApi happens when there is no cache or
 * the cache is older than the duration. A fresh result is saved, with its creation time stamped,
 * only when its book list map is non-empty. If the fetch fails, the stale cache is returned, or
 * the exception is rethrown when there is none.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;
import com.pelverix.model.HomeInfos;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

import api.BookApi;

/**
 * 获取首页精选栏目数据
 */
public class HomeInfosTask extends BaseTask {
    @Inject
    BookApi readerApi;

    private int type;

    public HomeInfosTask(Context context, int type) {
        super(context);
        this.type = type;
    }

    protected HomeInfos loadHomeInfos() throws Exception {
        HomeInfos result = null;
        // 14,400,000 ms is 4 hours.
        long duration = 14400000;
        boolean needReload = true;
        String path = PathUtil.getHomeInfosPath(type);
        Exception _ex = null;
        File f = new File(path);
        if (f.exists() && f.length() > 0) {
            try {
                String json = FileUtil.getTextByFilePath(path);
                HomeInfos cacheHomeInfos = GsonUtil.getGson().fromJson(json, HomeInfos.class);
                result = cacheHomeInfos;
            } catch (Exception e) {
                result = null;
                IOUtil.deleteFile(f);
            }
        }
        long now = System.currentTimeMillis();
        if (result != null) {
            // For example, a cache created 5 hours ago gives 18,000,000 ms, which is more than the
            // duration, so a reload happens.
            needReload = now - result.getCreateTime() > duration;
        }
        if (needReload) {
            HomeInfos cached = result;
            result = null;
            try {
                result = readerApi.getHomeInfos(type);
                Map<String, List<Book>> nMap = result.getBookListMap();
                // A result with an empty map is still returned but not cached or timestamped.
                if (nMap != null && nMap.size() > 0) {
                    result.setCreateTime(System.currentTimeMillis());
                    FileUtil.saveTextToFilePath(path, GsonUtil.getGson().toJson(result));
                }
            } catch (Exception e) {
                _ex = e;
            }

            // If the API returns null without throwing and no cache exists, null is returned.
            if (result == null) {
                if (cached != null) {
                    return cached;
                } else if (_ex != null) {
                    throw _ex;
                }
            }
        }
        return result;
    }

    public int getType() {
        return type;
    }

    @Override
    protected Object run() throws Exception {
        return loadHomeInfos();
    }
}
