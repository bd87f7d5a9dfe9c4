package com.pelverix.common;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pelverix.activity.BookListActivity;

import java.util.Map;

/**
 * 每个博客(合作伙伴都可以有自己的书单),此接口就是为了获取某分类下的书
 */
public class PartnerBookHandler implements ProtocolHandler {

    @Override
    public boolean handleUrl(WebView view, String url, Activity context, Map<String, String> extInfo) {
        if(!url.startsWith("protocol://partnerbook")){
            return false;
        }
        Uri uri=Uri.parse(url);
        String jsonData=uri.getQueryParameter("jsondata");
        if(StringUtil.isEmpty(jsonData)){
            return false;
        }
        Map<String,String> map=null;
        try {
            // A parse failure only prints its stack trace; map stays null and the check below
            // returns false.
            map= GsonUtil.getGson().fromJson(jsonData,new TypeToken<Map<String,String>>(){}.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if(map==null||map.size()==0){
            return false;
        }
        String partnerId=map.get("partnerid");
        if(StringUtil.isEmpty(partnerId)){
            return false;
        }
        context.startActivity(BookListActivity.createPartnerIntent(context,partnerId,""));
        return true;
    }

}
