package com.pelverix.common;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pelverix.activity.BookSearchActivity;

import java.util.Map;

/**
 * 打开书籍搜索
 */
public class SearchBookHandler implements ProtocolHandler {

    @Override
    public boolean handleUrl(WebView view, String url, Activity context, Map<String, String> extInfo) {
        if (!url.startsWith("protocol://searchbook")) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String jsonData = uri.getQueryParameter("jsondata");
        if (StringUtil.isEmpty(jsonData)) {
            return false;
        }
        Map<String, String> map = null;
        try {
            // Bad JSON only prints a stack trace and leaves map null, and the next check turns
            // that into false.
            map = GsonUtil.getGson().fromJson(jsonData, new TypeToken<Map<String, String>>() {}.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (map == null || map.size() == 0) {
            return false;
        }
        String keyWord = map.get("keywords");
        if (StringUtil.isEmpty(keyWord)) {
            return false;
        }
        context.startActivity(BookSearchActivity.newIntentWithKeyWord(context, keyWord));
        return true;
    }

}
