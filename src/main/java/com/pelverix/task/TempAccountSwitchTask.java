/*
 * Decides whether the temporary-account feature is on: it is off with no stored user or when the
 * user is already temporary, and otherwise on only if the cached config cfg_account_tmp_on_off_2,
 * trimmed, equals "1" ignoring case.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.pelverix.base.BaseTask;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;

import api.UmengConfigService;

public class TempAccountSwitchTask extends BaseTask<Boolean> {


    public TempAccountSwitchTask(Context context) {
        super(context);
    }

    @Override
    public Boolean run() throws Exception {
        return isTempAccountEnabled();
    }

    public Boolean isTempAccountEnabled() throws Exception {
        User user = AppPreferences.getUser();
        if (user == null || user.isTempUser()) {
            return false;
        }
        // This read is not wrapped in a try, so a failure here fails the task instead of reading
        // as off.
        String b=UmengConfigService.readCachedText(getContext(),"cfg_account_tmp_on_off_2");
        if(StringUtil.isEmpty(b)){
            return false;
        }
        b=b.trim();
        return "1".equalsIgnoreCase(b);
    }

    @Override
    protected boolean isOpened() {
        return false;
    }
}
