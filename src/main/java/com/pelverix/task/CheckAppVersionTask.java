package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.AppVersion;
import com.pelverix.service.SettingService;

import api.BookApi;

/**
 * 向服务器查询当前版本之后是否有新版本
 */
public class CheckAppVersionTask extends BaseTask<AppVersion> {

    @Inject
    BookApi bookApi;

    public CheckAppVersionTask(Context context) {
        super(context);
    }

    @Override
    protected AppVersion run() throws Exception {
        // The installed version code is sent as a string. The answer describes a newer version, if
        // there is one.
        return bookApi.getAppUpdate(String.valueOf(SettingService.getVersionCode()));
    }
}
