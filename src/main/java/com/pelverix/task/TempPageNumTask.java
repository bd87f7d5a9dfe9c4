/*
 * Fetches discussion counts for a batch of page ids and stores them in a static map shared by all
 * instances. It returns the count string for pageId, or "0" when the id is not there. The network
 * is checked first and a NetworkInvalableException is thrown when it is unavailable.
 * getCachedPageNum reads the same map without a request.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.NetworkUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.exception.NetworkInvalableException;
import com.pelverix.model.TempPageModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.BookApi;

/**
 * 临时获取评论数量的任务
 */
public class TempPageNumTask extends BaseTask {
	@Inject
	BookApi readerApi;
	List<String> pageIds=null;
	String pageId;
	/**
	 * All instances share this map, and writers and getCachedPageNum synchronize on it.
	 */
	private static Map<String, String> pageNumCache=new HashMap<String, String>();
	public TempPageNumTask(Context context,List<String> pageIds,
			String pageId) {
		super(context);
		this.pageIds = pageIds;
		this.pageId = pageId;
	}
	protected String fetchPageNum() throws Exception
	{
		if(!NetworkUtil.isAvailable(SupperApplication.getInstance()))
		{
			throw new NetworkInvalableException();
		}
		List<TempPageModel> data=readerApi.getChapterDiscussCount(pageIds);
		if(data!=null&&data.size()>0)
		{
			synchronized (pageNumCache) {
				int s=data.size();
				// The map is cleared once it holds more than 10 entries, before the new batch is
				// added, so one large batch can still push it past that size.
				if(pageNumCache.size()>10)
				{
					pageNumCache.clear();
				}
				for(int i=0;i<s;i++)
				{
					TempPageModel tm=data.get(i);
					pageNumCache.put(tm.getId(), tm.getNum()+"");
				}
			}
		}
		if(pageNumCache.containsKey(pageId))
		{
			return pageNumCache.get(pageId);
		}
		return "0";
	}
	
	@Override
	protected boolean isOpened() {
		return false;
	}
	
	public static int getCachedPageNum(String pid)
	{
		synchronized (pageNumCache) {
			// Values are stored as num + "" so they parse back to int; -1 means the id has no
			// cached count, which is different from a count of 0.
			return pageNumCache.containsKey(pid)?Integer.parseInt(pageNumCache.get(pid)):-1;	
		}
	}

	@Override
	protected boolean needCheckNetWork() {
		return true;
	}

	@Override
	protected Object run() throws Exception {
		return fetchPageNum();
	}

	public String getPageId() {
		return pageId;
	}
}
