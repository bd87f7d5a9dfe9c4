/*
 * Configures one social entry item: its label, target page address, enable value, open type and
 * two icon image addresses. getPageUrl adds the ApiClient protocol when the stored address lacks
 * an http or https scheme. The two save-path methods turn each icon address into a file name in
 * the config directory through its MD5 hash. getDefault builds an entry with fixed values.
 */
package com.pelverix.model;

import api.ApiClient;

import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.StringUtil;
import com.pelverix.util.PathUtil;

import java.io.Serializable;

public class SocialConfig implements Serializable{

    private static final long serialVersionUID = 1L;

    private String itemText;

    private String pageUrl;

    /**
     * Starts at 1, the same value getDefault sets.
     */
    private int enable = 1;

    private String itemNormalUrl;

    private String itemSelectUrl;

    /** 打开方式 */
    private int openType;

    public String getItemText() {
        return itemText;
    }

    public void setItemText(String itemText) {
        this.itemText = itemText;
    }

    public String getPageUrl() {
        // A null or empty address gives an empty string, never null.
        if (StringUtil.isEmpty(pageUrl)){
            return "";
        }
        String t = pageUrl.trim().toLowerCase();
        if (t.startsWith("http://") || t.startsWith("https://")){
            return pageUrl;
        }
        return ApiClient.getProtocol() + pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getItemSelectUrl() {
        return itemSelectUrl;
    }

    public void setItemSelectUrl(String itemSelectUrl) {
        this.itemSelectUrl = itemSelectUrl;
    }

    public String getItemNormalUrl() {
        return itemNormalUrl;
    }

    public void setItemNormalUrl(String itemNormalUrl) {
        this.itemNormalUrl = itemNormalUrl;
    }

    public String getSavePathByNoramlUrl(){
        // Hashing makes the same icon address always map to the same file name in the config
        // directory.
        return PathUtil.getConfDir()+"fg_sc_"+ MD5Util.toMd5(itemNormalUrl)+"jpgx";
    }

    public String getSavePathBySelectedUrl(){
        return PathUtil.getConfDir()+"fg_sc_"+ MD5Util.toMd5(itemSelectUrl)+"jpgx";
    }

    /**
     * Returns a new entry with enable 1, open type 2, fixed label and page address, and empty icon
     * addresses.
     */
    public static SocialConfig getDefault(){
        SocialConfig t=new SocialConfig();
        t.setEnable(1);
        t.setItemText("社交");
        t.setItemNormalUrl("");
        t.setItemSelectUrl("");
        t.setPageUrl("https://m.bookapp.example/client/new-community/37a9dd4643e6602b98a96800cabf3df3/home");
        t.setOpenType(2);
        return t;
    }

    public int getOpenType() {
        return openType;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }
}
