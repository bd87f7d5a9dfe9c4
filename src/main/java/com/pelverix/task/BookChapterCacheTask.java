/*
 * Chooses which chapters of one online book to fetch ahead of reading, and reports whether that
 * book is on the shelf. cacheChapters settles shelf availability first, computing it once and
 * reusing it through the two volatile flags. It then fills cachedChapters only on a non-GPRS
 * network with a non-zero configured limit. Every path returns the availability flag, and the
 * chosen chapters are read afterwards through getCachedChapters, which is null if collection never
 * began.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.UmengAllConfig;
import com.pelverix.model.VipInfo;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/***
 * 确定指定书籍需要缓存的章节
 * 最多只收集配置的缓存章节个数
 */
public class BookChapterCacheTask extends BaseTask{

    @Inject
    BookDao bookDao;

    private Book book;
    private List<OnLineChapterInfo> cachedChapters=null;

    volatile boolean checked=false;
    volatile boolean bookAvailable=false;


    /**
     * Available means the stored book exists and its primary category, with line breaks trimmed,
     * is not "0"; a lookup exception counts as not found. Setting checked lets later calls skip
     * the query.
     */
    protected boolean checkBookAvailable()
    {
        Book book=null;
        try
        {
            book=bookDao.getBookById(this.book.getBookID());
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        boolean result=book!=null&&!"0".equals(StringUtil.replaceTrim_R_N(book.getPrimaryCategory()));
        checked=true;
        this.bookAvailable=result;
        return result;
    }

    /**
     * 收集待缓存的章节，返回书籍是否在书架上
     */
    public Boolean cacheChapters() throws Exception
    {

        boolean v=checked?bookAvailable:checkBookAvailable();


        List<OnLineChapterInfo> chapterInfos=null;

        try
        {
            chapterInfos=DownloadOnLineFreeBookTask.loadChapterList(this.book.getBookID());

            if(chapterInfos==null||chapterInfos.size()==0)
            {
                return v;
            }

            if(!NetworkUtil.isAvailable(SupperApplication.getInstance()))
            {
                return v;
            }

            if(NetworkUtil.isGPRS(SupperApplication.getInstance()))
            {
                return v;
            }

            UmengAllConfig umengAllConfig = AppPreferences.getUmengConfig();
            int supportWifiCacheChapterCount = umengAllConfig.getChapterCacheByWifi();
            int support3gCacheChapterCount   = umengAllConfig.getChapterCacheBy3g();

            // The Wi-Fi limit applies on Wi-Fi and the 3G limit on any other non-GPRS connection;
            // a limit of 0 collects nothing.
            int maxCount = NetworkUtil.isWifi(SupperApplication.getInstance())?supportWifiCacheChapterCount:support3gCacheChapterCount;

            if(maxCount==0)
            {
                return v;
            }

            cachedChapters=new ArrayList<OnLineChapterInfo>();

            boolean hasVipFreeTime=hasVipFreeTime();


            // Chapters already on disk are skipped. An uncached paid chapter (coin > 0) is added
            // only with VIP free time, yet it ends the loop either way; collection also stops at
            // the limit. Example: with limit 5 and uncached coins 0, 0, 10, 0, chapters 1 and 2
            // are added, chapter 3 only with VIP time, and chapter 4 is never reached.
            for(OnLineChapterInfo olci:chapterInfos)
            {
                boolean cached=isChapterCached(olci);
                if(!cached)
                {
                    boolean needBuy = olci.getCoin()>0;
                    if(needBuy)
                    {
                        if(hasVipFreeTime)
                        {
                            cachedChapters.add(olci);
                        }
                    }else
                    {
                        cachedChapters.add(olci);
                    }

                    if(cachedChapters.size()>=maxCount)
                    {
                        break;
                    }
                    else
                    {
                        if(olci.getCoin() > 0)
                            break;
                    }
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return v;

    }

    @Override
    protected boolean isOpened() {
        return false;
    }

    /**书籍为VIP书且用户有VIP免费时长*/
    private boolean hasVipFreeTime() {
        VipInfo vipInfo = null;
        long vipFreeTime = 0;
        // False for a non-VIP book, a missing VipInfo, or a free time of 0 or less.
        if(book != null && book.isVip() && (vipInfo = AppPreferences.getVipInfo()) != null){
            vipFreeTime = vipInfo.getVipFreeTime();
        }
        if(vipFreeTime > 0){
            return true;
        }
        return false;
    }

    /**
     * 章节是否已经缓存
     */
    private boolean isChapterCached(OnLineChapterInfo olci)
    {
        File cf=new File(PathUtil.getOnlineBookFile(book.getBookID(), olci.getId()));
        // Files of 10 bytes or fewer count as not cached, so they are collected again.
        return cf.exists()&&cf.isFile()&&cf.length()>10;
    }


    public BookChapterCacheTask(Context context, Book book)
    {
        super(context);
        this.book=book;
    }

    /***
     * 获取待缓存的章节列表
     */
    public List<OnLineChapterInfo> getCachedChapters() {
        return cachedChapters;
    }

    @Override
    public Object run() throws Exception {
        return cacheChapters();
    }
}
