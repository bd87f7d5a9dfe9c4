package com.core.sdk.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;

/**
 * 轻量的AlertDialog：可拦截返回键(setOnKeyDownBackListener)或屏蔽返回键(setShieldBack)
 */
public class LightAlertDialog extends AlertDialog {

    /**
     * 返回键监听，返回true表示已处理
     */
    public interface OnKeyDownBackListener {
        boolean onBack();
    }

    private OnKeyDownBackListener onKeyDownBackListener;
    private boolean shieldBack = false;

    /**
     * Protected; instances are made through create.
     */
    protected LightAlertDialog(Context context) {
        super(context);
    }

    public static LightAlertDialog create(Context context) {
        return new LightAlertDialog(context);
    }

    /**
     * Passing null removes the listener, leaving only shieldBack to decide.
     */
    public void setOnKeyDownBackListener(OnKeyDownBackListener listener) {
        this.onKeyDownBackListener = listener;
    }

    /**
     * 为true时返回键不关闭对话框
     */
    public void setShieldBack(boolean shieldBack) {
        this.shieldBack = shieldBack;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The listener is asked first. If it returns false, shieldBack still decides, and only
            // then does the default handling close the dialog.
            if (onKeyDownBackListener != null && onKeyDownBackListener.onBack()) {
                return true;
            }
            if (shieldBack) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 列表选择对话框的构建器
     */
    public static class Builder extends AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        public static Builder create(Context context) {
            return new Builder(context);
        }
    }
}
