/*
 * Loads the list of top-level categories, serving a JSON cache file when it is fresh and otherwise
 * asking the server. loadCategories reads the cache first, then uses its age to decide whether to
 * call CommunityApi. A failed or empty server reply falls back to any stale cached list, and a
 * server reply that is used overwrites the cache. The cache file name embeds the app version code,
 * so each installed version keeps its own cache, and channelType is worked out during the load and
 * read afterwards through getChannelType.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.AppContast;
import com.pelverix.model.BigCategory;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

import api.CommunityApi;

/**
 * 大分类列表，带缓存
 */
public class BigCategoryListTask extends BaseTask<List<BigCategory>> {

    private int appVersionCode;

    private int channelType;

    @Inject
    CommunityApi categoryService;

    public BigCategoryListTask(Context context) {
        super(context);
        try {
            // Reads versionCode from the app's own package info; if that throws, the empty catch
            // leaves it 0 and the cache file is named with "ver_0_".
            appVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
    }

    @Override
    protected List<BigCategory> run() throws Exception {
        return loadCategories();
    }

    /**
     * Joins the cache directory with a version-specific name, e.g. version 57 gives
     * "<cacheDir>ver_57_category_info_lst.data".
     */
    private static String cacheFileName(int appVersionCode) {
        return PathUtil.getCacheDir() + "ver_" + appVersionCode + "_category_info_lst.data";
    }

    protected List<BigCategory> loadCategories() throws Exception {
        // Values of zero or below and the value 3 are mapped to 2, so a stored 3 or -1 yields 2
        // while 1 or 4 are kept. It is only set when loadCategories runs, so getChannelType
        // returns 0 before that.
        channelType=AppPreferences.getHobbyLastSendTagId();
        if(channelType<=0||channelType==3)
        {
            channelType=2;
        }

        File cacheFile = new File(cacheFileName(appVersionCode));
        List<BigCategory> cacheCategoryLst = null;

        // An unreadable or malformed cache is ignored by the empty catch, which leaves
        // cacheCategoryLst null so the server path is taken.
        if (cacheFile.exists() && cacheFile.length() > 0) {
            try {
                String text = FileUtil.getTextByFilePath(cacheFile.getAbsolutePath());
                if (StringUtil.isNotEmpty(text)) {
                    Type rType = new TypeToken<List<BigCategory>>() {
                    }.getType();
                    cacheCategoryLst = GsonUtil.getGson().fromJson(
                            text,
                            rType);
                }
            } catch (Exception e) {

            }
        }
        List<BigCategory> returnCategories = null;
        // Freshness window is 4 hours (14,400,000 ms) normally and 60,000 ms in debug mode.
        long cacheTime = 4 * 60 * 60 * 1000;
        if (AppContast.isDebugModel()) {
            cacheTime = 60 * 1000;
        }
        // The cache is used only if it is non-empty and was modified within the window, e.g. a
        // file written 3 hours ago is served in release mode but not in debug mode.
        if (cacheCategoryLst != null && cacheCategoryLst.size() > 0 && System.currentTimeMillis() - cacheFile.lastModified() <= cacheTime) {
            returnCategories = cacheCategoryLst;
            LogUtil.i(tag, "data for local");
        } else {
            LogUtil.i(tag, "data for server");

            List<BigCategory> categoryList = null;
            Exception firstException = null;
            try {
                categoryList = this.categoryService.getBigCategories();
            } catch (Exception e) {
                firstException = e;
            }

            // With no usable server data, a stale cached list wins over the exception, and the
            // original exception is rethrown only when neither exists. If the server returned an
            // empty list without throwing, execution continues and that result is written to the
            // cache and returned.
            if (categoryList == null || categoryList.size() == 0) {
                if (cacheCategoryLst != null && cacheCategoryLst.size() > 0) {
                    LogUtil.i(tag, "data for local");
                    return cacheCategoryLst;
                }
                if (firstException != null)
                    throw firstException;
            }
            returnCategories = categoryList;
            // Cache write failures are swallowed so that a storage error does not lose the freshly
            // fetched list.
            try {
                String text = GsonUtil.getGson().toJson(returnCategories);
                FileUtil.saveTextToFilePath(cacheFileName(appVersionCode), text);
            } catch (Exception e) {
            }
        }
        return returnCategories;
    }

    public int getChannelType() {
        return channelType;
    }
}
