package com.core.sdk.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

/**
 * Description: Dialog按钮点击代理类：关闭对话框后按按钮类型回调DialogCallBack
 */
public class ProxyOnClickListener implements View.OnClickListener {

    /**
     * 确定按钮
     */
    public static final int BUTTON_OK = 1;
    /**
     * 取消按钮
     */
    public static final int BUTTON_CANCEL = 0;

    private final DialogCallBack callBack;
    private final int which;
    private final Bundle params;
    private final Dialog dialog;

    /**
     * @param which  1为确定(onOK)，其它为取消(onCancel)
     * @param params 原样传给回调，可为null
     * @param dialog 点击时关闭的对话框，可为null
     */
    public ProxyOnClickListener(DialogCallBack callBack, int which, Bundle params, Dialog dialog) {
        this.callBack = callBack;
        this.which = which;
        this.params = params;
        this.dialog = dialog;
    }

    public Bundle getParams() {
        return params;
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed before the callback runs; a failed dismiss is printed and the
        // callback still runs.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (callBack != null) {
            // Any value other than BUTTON_OK, including unknown ones, goes to onCancel.
            if (which == BUTTON_OK) {
                callBack.onOK(params);
            } else {
                callBack.onCancel(params);
            }
        }
    }

    public interface DialogCallBack {
        void onOK(Bundle params);

        void onCancel(Bundle params);
    }
}
