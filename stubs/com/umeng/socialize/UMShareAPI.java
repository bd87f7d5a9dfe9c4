// Stand-in for umeng share com.umeng.socialize.UMShareAPI (plain; not served): tells whether a platform's client app
// is installed by asking the PackageManager; there are no share or login results to deliver.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    private static UMShareAPI instance;

    private final Context context;

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context);
        }
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA media) {
        String pkg;
        switch (media) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                pkg = "com.tencent.mm";
                break;
            case SINA:
                pkg = "com.sina.weibo";
                break;
            default:
                pkg = "com.tencent.mobileqq";
                break;
        }
        try {
            (activity != null ? activity : context).getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
