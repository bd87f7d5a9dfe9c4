package com.core.sdk.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

/**
 * 进度对话框：调用者show之后再setContentView为进度布局
 */
public class LightProgressDialog extends AlertDialog {

    private final String message;

    protected LightProgressDialog(Context context, int theme, String message) {
        super(context, theme);
        // The message is only stored. getMessage exposes it for the progress layout set after
        // show.
        this.message = message;
        // A touch outside does not close the dialog. The back key still can, because cancelable is
        // left unchanged.
        setCanceledOnTouchOutside(false);
    }

    public String getMessage() {
        return message;
    }

    public static AlertDialog create(Activity activity, String message) {
        return new LightProgressDialog(activity, AlertDialog.THEME_HOLO_LIGHT, message);
    }

    /**
     * @param nightTheme 夜间模式用深色主题
     */
    public static AlertDialog create(Activity activity, boolean nightTheme) {
        // This variant has no message, so getMessage returns null.
        return new LightProgressDialog(activity,
                nightTheme ? AlertDialog.THEME_HOLO_DARK : AlertDialog.THEME_HOLO_LIGHT, null);
    }
}
