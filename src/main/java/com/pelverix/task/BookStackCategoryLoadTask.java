/*
 * Loads the book-stack category list from the community service and, as a side value, a channel
 * type derived from the last hobby tag id in preferences. The app version code is read in the
 * constructor and stays 0 if the package lookup fails.
 */
package com.pelverix.task;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.BookStackCategories;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PathUtil;

import api.CommunityApi;

import java.util.List;

public class BookStackCategoryLoadTask extends BaseTask {

    @Inject
    CommunityApi categoryService;

    private int channelType;
    private int versionCode;

    public BookStackCategoryLoadTask(Context context) {
        super(context);
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (Exception e) { }
    }

    protected List<BookStackCategories> loadStackCategories() throws Exception {
        channelType = AppPreferences.getHobbyLastSendTagId();
        // Tag ids of 0 or below, and tag id 3, fall back to channel 2; callers read the result
        // through getChannelType after the load.
        if(channelType <= 0 || channelType==3){
            channelType = 2;
        }

        List<BookStackCategories> stackCategories = categoryService.getBookStackCategories();

        if(stackCategories!=null){
            return stackCategories;
        }

        return null;
    }

    private static String getCategoryInfoPath(int verCode){
        return PathUtil.getCacheDir()+"ver_"+verCode+"_category_info_lst.data";
    }

    @Override
    protected Object run() throws Exception {
        return loadStackCategories();
    }

    public int getChannelType() {
        return channelType;
    }
}
