/*
 * Wraps the input method service to show and hide the soft keyboard, and infers keyboard
 * visibility from changes in window size. getInstance must be called before any instance method,
 * because it stores the InputMethodManager in the static field those methods use.
 * observeSoftKeyboard is static and works on its own through a layout listener on the activity's
 * decor view.
 */
package com.pelverix.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.core.sdk.utils.ScreenUtil;

public class KeyBoardManager
{

    private static KeyBoardManager mKeyBoardManager = null;

    private static InputMethodManager imManager = null;

    private KeyBoardManager()
    {
    }

    public static KeyBoardManager getInstance(Context mContext)
    {
        if (mKeyBoardManager == null)
        {
            mKeyBoardManager = new KeyBoardManager();
        }
        // The service comes from the first context passed and is kept for the life of the process;
        // contexts given on later calls are ignored.
        if (imManager == null)
        {
            imManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        return mKeyBoardManager;
    }

    /**
     * 打开指定 Edietext 输入键盘
     *
     * @param editText
     */
    public void showSoftInput(final EditText editText)
    {
        try
        {
            // The view is made focusable and focused first so that the input method has a focused
            // view to attach the keyboard to.
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            imManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * 根据父容器 关闭软键盘
     *
     * @param windowToken
     */
    public void hideSoftInputFromWindow(IBinder windowToken)
    {
        try
        {
            imManager.hideSoftInputFromWindow(windowToken, 0);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * 根据 view 关闭软键盘
     *
     * @param view
     */
    public void hideSoftInputFromView(View view)
    {
        try
        {
            imManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public interface OnSoftKeyboardListener
    {

        public void onKeyboardChanged(int heightDifference, boolean isOpen);
    }

    /**
     * Read from the first activity observed and reused for every later activity.
     */
    private static int statusBarHeight = 0;

    public static void observeSoftKeyboard(final Activity activity, final OnSoftKeyboardListener listener)
    {
        final View decorView = activity.getWindow().getDecorView();

        if (statusBarHeight == 0)
        {
            statusBarHeight = ScreenUtil.getStatusBarHeight(activity);
        }

        // The callback runs on every layout pass, not only when the keyboard changes, so the
        // listener can receive the same state many times in a row.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            int previousHeight = -1;

            @Override
            public void onGlobalLayout()
            {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                // The visible frame shrinks by the keyboard and the status bar: a root height of
                // 1920 with a visible frame 1000 tall gives 920, which minus a status bar of 60
                // reports 860 as open; with no keyboard the difference is about the status bar
                // alone, and 0 is reported as closed.
                int displayHeight = rect.bottom - rect.top;
                int height = decorView.getRootView().getHeight();
                int heightDifference = height - displayHeight;

                // a difference above 100px is taken as an open soft keyboard
                if (heightDifference > 100)
                {
                    heightDifference -= statusBarHeight;
                    listener.onKeyboardChanged(heightDifference, true);
                }
                else
                {
                    listener.onKeyboardChanged(0, false);
                }
            }
        });
    }

}
