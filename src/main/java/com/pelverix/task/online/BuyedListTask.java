/*
 * Loads the set of chapter ids the current user has bought in one book and, on success, passes it
 * to the reading screen. The result starts from the ids cached on disk. It is replaced by the
 * server's list whenever a server request returns ids, and those ids are written back to the
 * cache. In auto mode, a cached remote config decides whether to ask at all and how long the cache
 * file counts as fresh, and loadBuyedMap switches requestType to file or server mode.
 */
package com.pelverix.task.online;

import android.content.Context;

import api.BookApi;
import api.UmengConfigService;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.base.BaseTask;
import com.pelverix.enums.Request_Type_For_Buyed_List;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuyedListTask  extends BaseTask<HashMap<String,String>> {



    String bookId;

    /**
     * Default mode only; the constructor always overwrites it with the caller's choice.
     */
    Request_Type_For_Buyed_List requestType=Request_Type_For_Buyed_List.load_by_server;

    @Override
    protected void onSuccess(HashMap<String,String> stringStringHashMap) throws Exception {
        handleBuyedList(stringStringHashMap);
    }

    @Override
    public HashMap<String, String> run() throws Exception {
        return loadBuyedMap();
    }

    public BuyedListTask(Context context, String bookId,Request_Type_For_Buyed_List requestType) {
        super(context);
        this.bookId = bookId;
        this.requestType=requestType;
    }

    /**
     * 加载所以已购章节列表
     */
    public HashMap<String,String> loadBuyedMap() throws Exception {

        User user = AppPreferences.getUser();
        String userID = "";
        if (user != null) {
            userID = user.getUserID();
        }
        final List<String> cacheBuyedIDs = DownloadOnLineFreeBookTask.loadBuyedIds(bookId);

        List<String> _cacheBuyedIds = cacheBuyedIDs;

        if (_cacheBuyedIds == null) {
            _cacheBuyedIds = new ArrayList<String>();
        }
        // The map serves as a set: keys are bought chapter ids and every value is null.
        HashMap<String,String> toEx = new HashMap<String, String>();
        if (_cacheBuyedIds.size() > 0) {
            for (String _string : _cacheBuyedIds) {
                toEx.put(_string, null);
            }
        }
        String buyedListPath = null;
        File file = null;
        // The locally known count is sent along with the server request.
        int localBuyed = _cacheBuyedIds == null ? 0 : _cacheBuyedIds.size();
        if (requestType == Request_Type_For_Buyed_List.load_by_auto) {
            String buyedConfigStr = "";
            try {
                buyedConfigStr = UmengConfigService.readCachedText(getContext(), "buyed_cfg");
            } catch (Exception e) {
            }
            Map<String, Long> buyedConfig = null;
            if (StringUtil.isNotEmpty(buyedConfigStr)) {
                try {
                    buyedConfig = GsonUtil.getGson().fromJson(buyedConfigStr, new TypeToken<Map<String, Long>>() {
                    }.getType());
                } catch (Exception e) {
                }
            }
            // A missing, unparsable or empty config falls back to requesting, with a 30000 ms
            // cache window.
            if (buyedConfig == null || buyedConfig.size() == 0) {
                buyedConfig = new HashMap<String, Long>();
                buyedConfig.put("need_request", 1l);
                buyedConfig.put("cache_time", 30000l);
            }
            if (buyedConfig.get("need_request") != 1) {
                return toEx;
            }
            buyedListPath = PathUtil.getBuyedListPath(bookId);
            file = new File(buyedListPath);
            // File.lastModified gives 0 for a missing file, so the elapsed time is huge and the
            // server is asked. For example, a file written 10 s ago is 10000 ms old, which is
            // within 30000, so the file is used.
            if (System.currentTimeMillis() - file.lastModified() <= buyedConfig.get("cache_time")) {
                requestType = Request_Type_For_Buyed_List.load_by_file;
            } else {
                requestType = Request_Type_For_Buyed_List.load_by_server;
            }
        }
        if (requestType != Request_Type_For_Buyed_List.load_by_file) {
            final BookApi onLineApi = new BookApi();
            List<String> bs = onLineApi.getPurchasedChapterIds(bookId,userID,localBuyed);
            // A null or empty server reply keeps the cached ids rather than clearing them.
            if (bs != null && bs.size() > 0) {
                toEx.clear();
                _cacheBuyedIds = bs;
                for (String _string : _cacheBuyedIds) {
                    toEx.put(_string, null);
                }
                DownloadOnLineFreeBookTask.saveBuyedIds(bs, bookId);
            }
        }
        return toEx;
    }

    @Override
    protected boolean isOpened() {
        return true;
    }

    /**
     * The base handler runs first; the reading screen is updated only for a non-empty map.
     */
    protected void handleBuyedList(HashMap<String,String> buyedMap) throws Exception{
        super.onSuccess(buyedMap);
        if(buyedMap!=null&&buyedMap.size()>0) {
            BookReadingActivityNew.setBuyedChapters(buyedMap);
        }
    }
}
