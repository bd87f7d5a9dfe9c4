// Stand-in for Huawei HMS 2.x com.huawei.hms.support.api.client.PendingResult: hands its (already known) result to
// the callback on the main thread.
package com.huawei.hms.support.api.client;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
