/*
 * Builds a search URL by appending the query to a base string. The base is taken from a cached
 * config entry when one exists and from a fixed default otherwise.
 */
package com.pelverix.task;

import android.content.Context;

import api.UmengConfigService;
import com.core.sdk.utils.StringUtil;
import com.pelverix.base.BaseTask;

import org.json.JSONObject;

/**
 * 搜索搜索url
 * 
 *
 */
public class SearchUrlTask extends BaseTask {

    private Context context;
    private String query;

    @Override
    protected Object run() throws Exception {
        return buildSearchUrl();
    }
    
    public SearchUrlTask(Context context, String query) {
        super(context);
        this.context = context;
        this.query = query;
    }

    protected String buildSearchUrl() throws Exception {
        String url = "http://cn.bing.com/search?q=site:pan.baidu.com ";
        String jsonData =UmengConfigService.readCachedText(context, "all_intent_search_url");
        // With no cached text the default base is used. Otherwise the JSON's "search_url" value
        // replaces the base; if parsing fails or the key is missing, the default stays. The query
        // is then appended as given.
        if (StringUtil.isEmpty(jsonData)) {
            url += this.query;
        }else{
            try {
                JSONObject jsonObject=new JSONObject(jsonData);
                url=jsonObject.get("search_url").toString();
            }catch (Exception e){

            }
            url += this.query;
        }
        return url;
    }

}
