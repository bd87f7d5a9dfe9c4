package com.pelverix.common;

import android.app.Activity;
import android.webkit.WebView;

import com.pelverix.activity.VIPZoneActivity;

import java.util.Map;

/**
 * 获取vip
 */
public class VipHandler implements ProtocolHandler {

    @Override
    public boolean handleUrl(WebView view, String url, Activity context, Map<String, String> extInfo) {
        if(!url.startsWith("protocol://getvip")){
            return false;
        }
        context.startActivity(VIPZoneActivity.createIntent(context));
        return true;
    }

}
