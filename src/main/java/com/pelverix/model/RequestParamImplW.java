/*
 * POST request under /w/main/ whose body nests caller parameters under cbd and common parameters
 * under csi, and which is always marked for encryption. getVerifyMap signs the JSON of that body
 * with two chained MD5 digests, sent as xVeri1 and xVeri2. buildCsiMap is also used by the C3
 * variant.
 */
package com.pelverix.model;

import api.ApiClient;
import api.UmengConfigService;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.HttpUtil;
import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.StringUtil;
import com.pelverix.base.SupperApplication;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RequestParamImplW extends RequestParamImpl {

    public RequestParamImplW(String url) {
        super(url);
    }

    @Override
    public String getPrefixUrl() {
        return PREFIX_URL_1() + "/w/main/";
    }

    @Override
    public HttpUtil.Method getMethod() {
        return HttpUtil.Method.POST;
    }

    @Override
    public boolean needEncryption() {
        return true ;
    }

    @Override
    public Map<String, Object> getCSIParamMap() {
        // Takes the API client's common parameters plus userId, tkn and envType; on a clash, the
        // latter win.
        Map<String,Object> csi = super.getCSIParamMap();
        csi.putAll(buildCsiMap());
        return csi;
    }

    @Override
    public Map<String, String> getVerifyMap() {
        String url = getUrl();
        Map<String, String> headMap = new HashMap<>();
        String salt1 = UmengConfigService.getSalt1();
        String salt2 = UmengConfigService.getSalt2();
        // The first digest is the MD5 of salt1, a dash, the JSON body and a fixed suffix. The
        // second is the MD5 of salt2, an underscore and the first digest, and both are
        // lower-cased.
        String jsonData = GsonUtil.getGson().toJson(this.getSendMap());
        String beforeStr = String.format(Locale.CHINA, "%s-%s_SIGN_SALT_PLACEHOLDER", salt1, jsonData);
        String afterStr = StringUtil.toLowerCase(MD5Util.toMd5(beforeStr));
        String afterStr2 = StringUtil.toLowerCase(MD5Util.toMd5(String.format(Locale.CHINA, "%s_%s", salt2, afterStr)));
        headMap.put("xVeri1", afterStr);
        headMap.put("xVeri2", afterStr2);
        if(AppContast.isDebugModel()){
            LogUtil.e(RequestParamImpl.class.getSimpleName(),"getVerifyMap("+ApiClient.getShortUrl(url)+"-W),ver1="+afterStr+",ver2="+afterStr2);
        }
        return headMap;
    }

    @Override
    public Map<String, Object> getSendMap() {
        Map<String, Object> retMap=new HashMap<>();
        Map<String, Object> cmap = this.getCbdParamMap();
        if (cmap != null && cmap.size() > 0) {
            // cbd is left out entirely when there are no caller parameters.
            retMap.put("cbd", cmap);
        }
        Map<String, Object> csiMap = this.getCSIParamMap();

        // A non-empty ___uid__ entry among the caller parameters replaces the userId from
        // buildCsiMap, while the entry itself stays in cbd.
        if(cmap!=null&&cmap.containsKey("___uid__")){
            String cmapUserId=(String)cmap.get("___uid__");
            if(StringUtil.isNotEmpty(cmapUserId)){
                csiMap.put("userId",cmapUserId);
            }
        }

        retMap.put("csi", csiMap);
        return retMap;
    }

    public static Map<String, Object> buildCsiMap() {
        Map<String, Object> csiMap = new HashMap<>();
        csiMap.put("userId", getUserId());
        // tkn is the push registration id and is added only when non-empty.
        String tkn = SupperApplication.getPushAgent().getRegistrationId();
        if (StringUtil.isNotEmpty(tkn)) {
            csiMap.put("tkn", tkn);
        }
        // envType is 0 in debug mode and 1 otherwise.
        csiMap.put("envType", (AppContast.isDebugModel() ? 0 : 1));
        return csiMap;
    }

}
