/*
 * Marks a series as a favourite for the signed-in account and keeps an in-memory set of series IDs
 * known to be favourited. addFavourite calls the API with the account name and adds the ID to the
 * set only on success. The set is a static map created on first use and shared by all instances
 * and by SpecialBooksTask. Only its keys matter, and it is never written to disk.
 */
package app.task;

import android.accounts.Account;
import android.content.Context;

import api.BookSeriesApi;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;

import java.util.HashMap;
import java.util.Map;

public class FavouriteTask extends AccountAuthenticatedTask
{
    /**
     * Created lazily by getCache. Because it is static, it outlives each task and is emptied only
     * through clearCache or removeFromCache.
     */
    private static Map<String,String> pendingCache =null;
    @Inject
    protected BookSeriesApi service;

    protected String seriesId;

    public FavouriteTask(Context context,String seriesId)
    {
        super(context);
        this.seriesId=seriesId;
    }

    @Override
    protected Object run(Account account) throws Exception
    {
        return addFavourite(account);
    }

    protected Boolean addFavourite(Account account) throws Exception {
        boolean result = service.favouriteSeries(this.seriesId,account.name);
        if(result){
            FavouriteTask.addToCache(seriesId);
        }
        return result;
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel()
    {
        return CHECK_LOGIN_LEVEL.HIGH;
    }

    public static Map<String,String> getCache(){
        if(pendingCache==null){
            pendingCache=new HashMap<String,String>();
        }
        return pendingCache;
    }

    public static boolean isCached(String seriesId){
        // Null, empty or whitespace-only IDs are never stored, so they report false without
        // touching the map.
        if(seriesId==null||seriesId.trim().length()==0){
            return false;
        }else{
            return getCache().containsKey(seriesId);
        }
    }

    public static void addToCache(String seriesId){
        if(seriesId==null||seriesId.trim().length()==0){
            return;
        }
        // The value is null because only the key is used. Putting an ID that is already there
        // leaves the map as it was.
        getCache().put(seriesId,null);
    }

    public static void removeFromCache(String seriesId){
        if(seriesId==null||seriesId.trim().length()==0){
            return;
        }
        if(getCache().containsKey(seriesId)){
            getCache().remove(seriesId);
        }
    }

    public static void clearCache(){
        getCache().clear();
    }
}
