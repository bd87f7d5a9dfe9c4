package com.pelverix.common;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.pelverix.activity.LoginActivityNew;

import java.util.Map;

public class LoginHandler implements ProtocolHandler {

    @Override
    public boolean handleUrl(WebView view, String url, Activity context, Map<String, String> extInfo) {
        if (url.startsWith("protocol://login")) {
            Intent intent=LoginActivityNew.getLoginIntent(context);
            context.startActivity(intent);
            return true;
        }
        return false;
    }
}
