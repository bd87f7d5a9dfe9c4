package com.pelverix.common;

import android.app.Activity;
import android.webkit.WebView;

import java.util.Map;

/**
 * 关闭页面
 */
public class ExitHandler implements ProtocolHandler {

    @Override
    public boolean handleUrl(WebView view, String url, Activity context, Map<String, String> extInfo) {
        if(!url.startsWith("protocol://exit")){
            return false;
        }
        // Closes the whole hosting activity, not just the current page.
        context.finish();
        return true;
    }

}
