package com.pelverix.common;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pelverix.activity.R1Activity;
import com.pelverix.pay.PAY_TYPE;

import java.util.Map;

public class RechargeHandler implements ProtocolHandler {

    @Override
    public boolean handleUrl(WebView view, String url, Activity context, Map<String, String> extInfo) {
        if(!url.startsWith("protocol://recharge")){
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
        // An empty object such as {}, or JSON that failed to parse and left map null, leaves the
        // link unhandled.
        if(map==null||map.size()==0){
            return false;
        }
        String payWayName=map.get("payway");
        if(StringUtil.isEmpty(payWayName)){
            payWayName= PAY_TYPE.alipay.name();
        }
        PAY_TYPE payType=null;
        for(PAY_TYPE pay_type:PAY_TYPE.values()){
            if(pay_type.name().equalsIgnoreCase(payWayName)){
                payType=pay_type;
                break;
            }
        }
        if(payType==null){
            payType= PAY_TYPE.alipay;
        }
        context.startActivity(R1Activity.createIntent(context,"H5"));
        return true;
    }

}
