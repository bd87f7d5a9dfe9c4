/*
 * Reads the cached remote config switch sms_liantong_onoff and reports it on only when the value,
 * after StringUtil.replaceTrim_R_N, equals "1".
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.pelverix.base.BaseTask;

import api.UmengConfigService;

public class LiantongSmsSwitchTask extends BaseTask {


    public LiantongSmsSwitchTask(Context context) {
        super(context);
    }

    @Override
    public Object run() throws Exception {
        return isLiantongSmsEnabled();
    }

    public Boolean isLiantongSmsEnabled() throws Exception {
        String a = null;
        // A failed read is swallowed and leaves the value null, so the switch reads as off instead
        // of failing the task.
        try {
            a = UmengConfigService.readCachedText(getContext(), "sms_liantong_onoff");
        } catch (Exception e) {

        }
        if(StringUtil.isEmpty(a)){
            return false;
        }
        a= StringUtil.replaceTrim_R_N(a);
        return "1".equals(a);
    }

    @Override
    protected boolean isOpened() {
        return false;
    }
}
