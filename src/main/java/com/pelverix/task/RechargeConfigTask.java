package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.model.recharge.DataRecConfig;

/**
 * The recharge config of LoadRecConfigTask (never null; it also updates the stored discount),
 * handed over typed.
 */
public class RechargeConfigTask extends BaseTask<DataRecConfig> {

    public RechargeConfigTask(Context context) {
        super(context);
    }

    @Override
    protected DataRecConfig run() throws Exception {
        // The config is loaded directly on this task's thread; the other task is not started.
        return new LoadRecConfigTask(getContext()).loadConfig();
    }
}
