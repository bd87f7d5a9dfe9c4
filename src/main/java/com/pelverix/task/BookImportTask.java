/*
 * Saves a list of books to the local database one at a time, first copying each book's image to
 * its cover path when no cover exists yet. importBooks counts successful saves and records "true"
 * or "false" per book id in resultMap, which callers can read after the run together with
 * getBookCount.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.util.EventTracker;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zeroturnaround.zip.commons.FileUtils;

public class BookImportTask extends BaseTask  {

	@Inject
	BookDao bookDao;

	private List<Book> books;

	private int successCount=0;

	private Map<String,String> resultMap=new HashMap<String, String>();
	
	public BookImportTask(Context context,List<Book> books) {
		super(context);
		this.books=books;
	}

	@Override
	protected Object run() throws Exception {
		return importBooks();
	}

	@Override
	protected boolean isOpened() {
		return false;
	}

	protected Integer importBooks() throws Exception {
		// A null or empty list raises an exception instead of returning zero.
		if(books==null||books.size()==0){
			throw new Exception("bookList is null!");
		}
		for(Book book:books){
			if(importBook(book)){
				successCount++;
				// A duplicate book id overwrites its earlier entry, so resultMap can hold fewer
				// entries than the list has books.
				resultMap.put(book.getBookID(),"true");
			}else{
				resultMap.put(book.getBookID(),"false");
			}
		}
		return successCount;
	}
	
	public int getBookCount(){
		return books==null?0:books.size();
	}

	private boolean importBook(Book book) throws Exception{
		// The copy runs only when the source image exists and is non-empty; a failed copy is only
		// logged and the book is still saved.
		try {
			File coverFile=new File(PathUtil.getBookCoverPath(book));
			if(!coverFile.exists()) {
				File sourceCover = new File(PathUtil.getBookImagePath(book));
				if (sourceCover.exists() && sourceCover.length() > 0) {
					FileUtils.copyFile(sourceCover, coverFile);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		EventTracker.trackValue(getContext(),book.getBookID(),book.getBookScore(),1);
		// Every imported book gets primary category "1" and the current time as its download time,
		// replacing whatever values it carried.
		book.setPrimaryCategory("1");
		book.setDownloadTime(System.currentTimeMillis());
		return bookDao.saveBook(book);
	}

	public Map<String, String> getResultMap() {
		return resultMap;
	}
}
