package com.pelverix.common;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.WebView;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.R;
import com.pelverix.activity.ShareHelper;

import java.util.Map;

import org.json.JSONObject;

public class ShareHandler implements ProtocolHandler {

    @Override
    public boolean handleUrl(WebView view, String url, Activity context, Map<String, String> extInfo) {
        if (url.startsWith("protocol://share")) {
            try{
                String realParam=Uri.decode(url);
                // With no { in the decoded URL, indexOf gives -1 and substring throws, which sends
                // control to the fallback.
                int startIndex=realParam.indexOf("{");
                String valStr=realParam.substring(startIndex);
                Map<String, String> valMap = GsonUtil.getGson().fromJson(valStr,
                        new TypeToken<Map<String, String>>() {}.getType());
                if (valMap == null || valMap.size() == 0) {
                    return false;
                }
                String desc=valMap.get("desc");
                String coin=valMap.get("coin");
                String title=valMap.get("title");
                // Only a non-empty title with an empty or absent coin value is shared here;
                // otherwise false is returned without trying the fallback.
                if (!StringUtil.isNotEmpty(title) || !StringUtil.isEmpty(coin)) {
                    return false;
                }
                ShareHelper shareHelper = new ShareHelper(context);
                shareHelper.setTitle(title);
                shareHelper.setShareContent(desc, ShareHelper.getAppShareUrl(), BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon_shuxiang));
                shareHelper.onShareClicked();
                return true;
            }catch (Exception e){
                e.printStackTrace();
                return shareFromJson(url,context);
            }

        }
        return false;
    }

    /**
     * getString throws when title or desc is missing, so both are required here, and any failure
     * returns false.
     */
    private boolean shareFromJson(String data, Activity context) {
        try {
            String realParam=Uri.decode(data);
            int startIndex=realParam.indexOf("{");
            String valStr=realParam.substring(startIndex);
            JSONObject jsonObject=new JSONObject(valStr);
            String title=jsonObject.getString("title");
            String desc=jsonObject.getString("desc");
            ShareHelper shareHelper = new ShareHelper(context);
            shareHelper.setTitle(title);
            shareHelper.setShareContent(desc, ShareHelper.getAppShareUrl(), BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon_shuxiang));
            shareHelper.onShareClicked();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
