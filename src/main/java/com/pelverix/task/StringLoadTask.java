/*
 * Fetches the share URL for a key through a new UserApi instance; if that call throws, the error
 * is printed and the key itself is returned instead.
 */
package com.pelverix.task;

import android.content.Context;

import api.UserApi;
import com.pelverix.base.BaseTask;

public class StringLoadTask extends BaseTask<String> {
    private String key;

    public StringLoadTask(Context context, String key) {
        super(context);
        this.key = key;
    }

    public String loadString() throws Exception {
        String val = key;
        try {
            val = UserApi.newInstance().getShareUrl(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    @Override
    public String run() throws Exception {
        return loadString();
    }
}
