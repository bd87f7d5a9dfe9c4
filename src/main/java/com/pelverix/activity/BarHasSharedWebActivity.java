/*
 * Web view screen that adds a share item to its action bar and always hands RESULT_OK back to its
 * caller when it closes.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.core.sdk.core.ActionBarMenu;

public class BarHasSharedWebActivity extends WebViewActivity {

    public static Intent newIntent2(Context context, String title, String url, boolean checkLogin) {
        return newIntent(context, title, url, checkLogin, null);
    }

    public static Intent newIntent(Context context, String title, String url, boolean checkLogin, String prefix) {
        Intent intent = buildIntent(context, title, url, checkLogin, prefix);
        // The target class from buildIntent is replaced so the intent opens this subclass.
        // newIntent2 is the same call with a null prefix.
        intent.setClass(context, BarHasSharedWebActivity.class);
        return intent;
    }

    @Override
    protected void setupActionBar(ActionBarMenu me) {
        addShareMenuItem(me);
    }

    @Override
    public void finish() {
        setResult(Activity.RESULT_OK);
        super.finish();
    }
}
