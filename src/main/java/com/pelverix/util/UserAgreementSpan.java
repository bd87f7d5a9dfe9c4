/*
 * Shows clickable text in a fixed blue without underline, and a click opens the in-app web page
 * for the user agreement. The address comes from UmengConfigService when it has URL info and from
 * a built-in address otherwise. appendAppParam is a separate static helper that adds an app query
 * parameter to a URL unless the same value is already there.
 */
package com.pelverix.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.core.sdk.utils.OKHttpUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.activity.BarHasSharedWebActivity;
import com.pelverix.http.resp.RespURLInfo;

import java.util.HashMap;
import java.util.Map;

import api.UmengConfigService;

public class UserAgreementSpan extends ClickableSpan {

    private Context context;
    public UserAgreementSpan(Context context){
        this.context = context;
    }

    /**
     * Keeps the default span styling from super, then overrides the colour and removes the
     * underline.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(Color.parseColor("#00c6ff"));
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        // Any exception while building or starting the intent is printed, and the click then does
        // nothing more.
        try {
            RespURLInfo urlInfo = UmengConfigService.getUrlInfo();
            String agreeUrl = "https://act.service.example/app-service-agreement?hostsdk=unshareable";
            // When URL info exists, its agreement address is used as returned, even if empty; the
            // built-in address applies only when there is no info.
            if(urlInfo != null){
                agreeUrl = urlInfo.getUserAgreement();
            }
            Intent intent = BarHasSharedWebActivity.newIntent2(context, "用户协议", agreeUrl, false);
            intent.putExtra("IS_USER_AGREE_MENT", true);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 在 URL 中追加 app 参数。如果 url 已包含 app 且值一致，直接返回去除首尾空白的 url，否则追加。
     * @param url 原始 URL
     * @param appValue app 参数值
     * @return 追加后的 URL
     */
    public static String appendAppParam(String url, String appValue) {
        // The comparison ignores case, so a trimmed url "page?app=Abc" with appValue "abc" comes
        // back unchanged. In every other case, including an empty url or a parse failure, the
        // parameter is added through OKHttpUtil.appendParams.
        if (StringUtil.isNotEmpty(url)) {
            url = url.trim();
            try {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    String oldAppParam = uri.getQueryParameter("app");
                    if (StringUtil.isNotEmpty(oldAppParam) && appValue.equalsIgnoreCase(oldAppParam)) {
                        return url;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Map<String, String> appParams = new HashMap<>();
        appParams.put("app", appValue);
        return OKHttpUtil.appendParams(url, appParams);
    }
}
