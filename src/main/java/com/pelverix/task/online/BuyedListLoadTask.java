/*
 * Builds the set of purchased chapter ids for one book, returned as a HashMap whose keys are the
 * ids and whose values are null. It starts from the ids that
 * DownloadOnLineFreeBookTask.loadBuyedIds returns. The request type then decides whether those ids
 * are kept (file) or replaced by the server list (server). In auto mode a cached "buyed_cfg" JSON
 * config makes that choice. A non-empty server answer replaces the local ids and is written back
 * with saveBuyedIds.
 */
package com.pelverix.task.online;

import com.core.sdk.task.AsyncTask;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import api.BookApi;
import api.UmengConfigService;
import com.pelverix.base.SupperApplication;
import com.pelverix.enums.Request_Type_For_Buyed_List;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuyedListLoadTask extends AsyncTask {

    /**
     * The constructor always overwrites this default.
     */
    Request_Type_For_Buyed_List requestType=Request_Type_For_Buyed_List.load_by_server;

    String bookId;

    @Override
    public Object doInBackground() throws Exception {
        return loadBuyedIds();
    }

    public BuyedListLoadTask(String bookId, Request_Type_For_Buyed_List requestType) {
        this.bookId=bookId;
        this.requestType=requestType;
    }

    public static BuyedListLoadTask create(String bookId, Request_Type_For_Buyed_List requestType){
        return new BuyedListLoadTask(bookId, requestType);
    }

    public HashMap<String,String> loadBuyedIds() throws Exception {
        User user=AppPreferences.getUser();
        // Without a user, an empty user id is sent to the server.
        String userId=user!=null ? user.getUserID() : "";
        List<String> buyedIds = DownloadOnLineFreeBookTask.loadBuyedIds(bookId);
        if(buyedIds==null) buyedIds=new ArrayList<>();
        HashMap<String,String> buyedMap=new HashMap<>();
        if(buyedIds.size()>0){
            for(String item:buyedIds){
                buyedMap.put(item,null);
            }
        }
        // in auto mode the cached config decides between the local file and the server
        if(requestType==Request_Type_For_Buyed_List.load_by_auto){
            String buyedCfg="";
            try {
                buyedCfg=UmengConfigService.readCachedText(SupperApplication.getInstance(), "buyed_cfg");
            } catch (Exception e) {
            }
            Map<String,Long> buyedCfgMap=null;
            if(StringUtil.isNotEmpty(buyedCfg)){
                try {
                    buyedCfgMap= GsonUtil.getGson().fromJson(buyedCfg,new TypeToken<Map<String,Long>>(){}.getType());
                } catch (Exception e) {
                }
            }
            // A missing, unparseable or empty config falls back to requesting, with a cache time
            // of 3600000 * 4 = 14,400,000 ms (four hours).
            if(buyedCfgMap==null||buyedCfgMap.size()==0){
                buyedCfgMap=new HashMap<>();
                buyedCfgMap.put("need_request",1L);
                buyedCfgMap.put("cache_time",3600000L*4);
            }
            // The config must hold both keys; a missing key unboxes null and throws out of
            // loadBuyedIds.
            long needRequest = buyedCfgMap.get("need_request");
            // Any value other than 1 skips the server and returns the local ids as they are.
            if(needRequest!=1){
                return buyedMap;
            }
            String buyedListFilePath = PathUtil.getBuyedListPath(bookId);
            File buyedFile= new File(buyedListFilePath);
            long cacheTime = buyedCfgMap.get("cache_time");
            // For a missing file lastModified gives 0, so the age is the current time and the
            // server is chosen. For a file written an hour ago, 3,600,000 <= 14,400,000 and the
            // file is used.
            long time= System.currentTimeMillis()-buyedFile.lastModified();
            if(time<=cacheTime) {
                // The field itself is changed, so running this task again uses the resolved mode
                // instead of auto.
                requestType=Request_Type_For_Buyed_List.load_by_file;
            }else{
                requestType=Request_Type_For_Buyed_List.load_by_server;
            }
        }

        if(requestType!=Request_Type_For_Buyed_List.load_by_file){
            // The local id count is passed to the server along with the book and user.
            List<String> serverBuyedIds = new BookApi().getPurchasedChapterIds(bookId, userId, buyedIds.size());
            // A null or empty reply keeps the local ids, and nothing is saved.
            if(serverBuyedIds!=null&&serverBuyedIds.size()>0){
                buyedMap.clear();
                for(String item:serverBuyedIds){
                    buyedMap.put(item,null);
                }
                DownloadOnLineFreeBookTask.saveBuyedIds(serverBuyedIds, bookId);
            }
        }
        return buyedMap;
    }

}
