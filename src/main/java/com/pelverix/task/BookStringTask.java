/*
 * Fetches a string from UserApi.getBookJs for the stored key and returns it as the task result;
 * any API exception propagates out of run.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;

import api.UserApi;

public class BookStringTask extends BaseTask {

    @Inject
    UserApi bookApi;

    private String key;

    public BookStringTask(Context context, String key) {
        super(context);
        this.key = key;
    }

    protected String fetchValue() throws Exception {
        String result = bookApi.getBookJs(key);
        return result;
    }

    @Override
    protected Object run() throws Exception {
        return fetchValue();
    }
}
