/*
 * Forwards a dialog's dismissal to a callback. The callback gets the Context and Bundle captured
 * at construction, not the DialogInterface, so one callback can tell dialogs apart by their
 * params.
 */
package com.core.sdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Description: Dialog关闭监听器代理类
 */
public class ProxyOnDismissListener implements DialogInterface.OnDismissListener {
    private Context mContext = null;
    private final DialogCloseCallBack closeCallBack;
    private final Bundle params;

    public ProxyOnDismissListener(Context context, DialogCloseCallBack closeCallBack, Bundle params) {
        this.mContext = context;
        this.closeCallBack = closeCallBack;
        this.params = params;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // With no callback set, dismissal does nothing.
        if (closeCallBack != null) {
            closeCallBack.onDismiss(mContext, params);
        }
    }

    public interface DialogCloseCallBack {
        void onDismiss(Context context,Bundle params);
    }
}
