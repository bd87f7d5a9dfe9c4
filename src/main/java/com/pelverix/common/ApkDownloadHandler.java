/*
 * Claims URLs ending in .apk, in any letter case, and starts an APK download through the main
 * activity instead of letting the web view load them.
 */
package com.pelverix.common;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import app.content.UrlHashUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.activity.MainActivity;

import java.util.Map;

/**
 * 处理url中带.apk的就走这个功能下载处理
 */
public class ApkDownloadHandler implements ProtocolHandler{

    @Override
    public boolean handleUrl(WebView view, String url, Activity context, Map<String, String> extInfo) {
            if(!StringUtil.toLowerCase(url).endsWith(".apk")){//直接以.apk结尾
                return false;
            }
            // When no file name can be taken from the URL, the URL's hash name plus .apk is used
            // instead, so the download still gets a file name.
            String savePath=UrlHashUtil.getFileName(url);
            if(TextUtils.isEmpty(savePath)){
                savePath=(UrlHashUtil.getHashName(url)+".apk");
            }
            MainActivity.downloadApk(url,savePath);
            return true;
    }

}
