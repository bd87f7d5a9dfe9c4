package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.ConfigInfo;
import com.pelverix.util.AppPreferences;

import api.BookApi;

/**
 * 下载地址等配置：启动时从服务器取新版本(比已存的版本新时服务器才返回)并保存
 */
public class ConfigProvider extends BaseTask {

    @Inject
    BookApi bookApi;

    public ConfigProvider(Context context) {
        super(context);
    }

    @Override
    protected Object run() throws Exception {
        ConfigInfo old = AppPreferences.getConfigInfo();
        // With nothing stored, version 0 is sent, so any server version counts as newer.
        ConfigInfo info = bookApi.getConfigInfo(old == null ? 0 : old.getVer());
        // A null answer means nothing newer exists, so the stored config is kept.
        if (info != null) {
            AppPreferences.setConfigInfo(info);
        }
        return info;
    }

    /**
     * 已保存的配置，没有时用默认配置
     */
    public static ConfigInfo getConfigInfo() {
        ConfigInfo info = AppPreferences.getConfigInfo();
        // A new default is built on each call when nothing is stored; it is not saved.
        return info != null ? info : new ConfigInfo();
    }
}
