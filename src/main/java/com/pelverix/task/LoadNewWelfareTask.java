/*
 * Task that returns NewWelfareResult from UserApi.getWelfareConfigs. It carries an autoRefresh
 * flag, set at construction, that callers read back through isAutoRefresh.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.GoldBeanInfo;
import com.pelverix.model.NewWelfareResult;

import api.UserApi;

public class LoadNewWelfareTask extends BaseTask {

    @Override
    protected Object run() throws Exception {
        return this.loadWelfare();
    }

    @Inject
    UserApi service;


    /**
     * The flag is not used by the fetch itself; its only use is the getter.
     */
    private boolean autoRefresh;
    private GoldBeanInfo goldBeanInfo;

    public LoadNewWelfareTask(Context context,boolean autoRefresh) {
        super(context);
        this.autoRefresh=autoRefresh;
    }

    protected NewWelfareResult loadWelfare() throws Exception {
        return service.getWelfareConfigs();
    }

    public GoldBeanInfo getGoldBeanInfo() {
        return goldBeanInfo;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }
}
