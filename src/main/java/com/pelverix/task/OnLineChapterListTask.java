/*
 * Loads the chapter list for bookId through DownloadOnLineFreeBookTask.loadChapterList, then
 * stamps each entry with its position before returning the same list.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;

import java.util.List;

/**
 * 下载章节目录
 *
 */
public class OnLineChapterListTask extends BaseTask {

	private String bookId;

	@Inject
	api.BookApi bookService;

	public OnLineChapterListTask(Context context, String bookId) {
		super(context);
		this.bookId = bookId;
	}

	@Override
	public Object run() throws Exception {
		return loadChapters();
	}

	/**
	 * 加载章节信息
	 */
	public List<OnLineChapterInfo> loadChapters() throws Exception {
		List<OnLineChapterInfo> list = DownloadOnLineFreeBookTask
				.loadChapterList(bookId);
		// Numbers chapters from 0 in list order, so the third entry gets 2. The loaded list must
		// not be null.
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setTmpChapterIndex(i);
		}
		return list;

	}

}
