package com.pelverix.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pelverix.activity.BookDetailsActivity;

import java.util.Map;

/**
 * 打开单本书籍详情
 */
public class OpenBookHandler implements ProtocolHandler {

    @Override
    public boolean handleUrl(WebView view, String url, Activity context, Map<String, String> extInfo) {
        if(!url.startsWith("protocol://openbook")){
            return false;
        }
        Uri uri=Uri.parse(url);
        String jsonData=uri.getQueryParameter("jsondata");
        if(StringUtil.isEmpty(jsonData)){
            return false;
        }
        Map<String,String> map=null;
        try {
            map= GsonUtil.getGson().fromJson(jsonData,new TypeToken<Map<String,String>>(){}.getType());
        } catch (JsonSyntaxException e) {
        }
        if(map==null||map.size()==0){
            return false;
        }
        String bookId=map.get("bookid");
        if(StringUtil.isEmpty(bookId)){
            return false;
        }
        // Passes this handler's simple class name, OpenBookHandler, as the last argument of the
        // intent factory.
        Intent intent=BookDetailsActivity.newIntentById(context,bookId,"",getClass().getSimpleName());
        context.startActivity(intent);
        return true;
    }

}
