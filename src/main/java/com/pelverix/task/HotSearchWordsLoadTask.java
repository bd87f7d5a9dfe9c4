/*
 * Returns the hot search keyword list. It prefers a serialized copy on disk that is under four
 * hours old, then the remote service, and finally a stale copy when the service returns nothing. A
 * non-empty remote list is written back to the cache path.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.IOUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.util.PathUtil;

import api.BookApi;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class HotSearchWordsLoadTask extends BaseTask<ArrayList<String>> {

    @Inject
    BookApi remoteService;

    public HotSearchWordsLoadTask(Context context)
    {
        super(context);
    }

    public ArrayList<String> loadHotWords() throws Exception
    {
        ArrayList<String> orignList=null;
        String path= PathUtil.getHotkeysPath();

        File cacheFile=new File(path);
        if(cacheFile.exists()&&cacheFile.length()>0)
        {
            try
            {
                orignList=(ArrayList<String>) IOUtil.unSerialize(new FileInputStream(cacheFile));
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            long now = System.currentTimeMillis();
            // 1000*60*60*4 = 14,400,000 ms, that is four hours counted from the file's last
            // modification.
            if(orignList!=null&&orignList.size()>0&&(now -cacheFile.lastModified()<1000*60*60*4))
            {
                return orignList;
            }
        }

        Exception e1=null;
        ArrayList<String> remoteList=null;
        try
        {
            remoteList=remoteService.getHotKeys();
        }catch (Exception e)
        {
            e1=e;
        }


        ArrayList<String> result=null;

        // With no remote words, a non-empty stale cache is returned; otherwise the service's own
        // exception is rethrown, or a generic one when the service simply returned an empty list.
        if(remoteList==null||remoteList.size()==0)
        {
            if(orignList!=null&&orignList.size()>0)
            {
                result=orignList;
            }
            else
            {
                if(e1!=null)
                {
                    throw e1;
                }
                throw new Exception("获取热门关键词失败");
            }
        }
        else
        {
            result=remoteList;
            try
            {
                // A failed write is only logged; the fresh list is still returned.
                IOUtil.serialize(result, path);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public ArrayList<String> run() throws Exception {
        return loadHotWords();
    }
}
