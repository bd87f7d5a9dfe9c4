/*
 * Places a server-provided starter set of books on the shelf once per app type, using flags kept
 * in AppPreferences. On a later run for a flagged app type, it deletes the book ids listed in the
 * collect_no_publish_book_id string resource once and marks that step done. Otherwise, unless the
 * package suffix is one of three listed names, it fetches the books for the app type and saves
 * each into groupId. It flags the app type only when at least one book comes back.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import api.BookApi;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.resp.LstBook;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PathUtil;

import java.util.ArrayList;
import java.util.List;

public class CollectBookTask extends BaseTask {

	@Inject
	BookApi shelfApi;
	
	@Inject
	BookDao bookDao;

	private int groupId=0;
	
	public CollectBookTask(Context context,int groupId) {
		super(context);
		this.groupId=groupId;
	}

	@Override
	public Object run() throws Exception {
		return collectBooks();
	}

	public Boolean collectBooks() throws Exception {
		Boolean isOK = false;
		PathUtil.AppType at= PathUtil.getAppType();
		// A flagged app type has already had its starter books saved, and this branch returns true
		// on every path.
		if (AppPreferences.isAppFlagged(at))
		{
			if(AppPreferences.isAppDeleted(at)) {
				isOK = true;
			}else{
				//有一些书籍不发布，这里先把他们从书架删除。
				try{
					String noPublishBooks=getContext().getResources().getString(R.string.collect_no_publish_book_id);
					if(StringUtil.isNotEmpty(noPublishBooks)){
						// The resource holds ids separated by '#', and each piece goes through
						// replaceTrim_R_N before the deletion.
						String[] ids=noPublishBooks.split("#");
						List<String> idsList=new ArrayList<>();
						for(String s:ids){
							idsList.add(StringUtil.replaceTrim_R_N(s));
						}
						bookDao.deleteBooksByIds(idsList);
					}
					// This flag is set inside the try, so if reading or deleting fails the
					// deletion runs again on the next call, although true is still returned.
					AppPreferences.setAppDeleted(at,true);
				}catch (Exception e){
					e.printStackTrace();
				}
				isOK = true;
			}
			return isOK;
		}
		// These package suffixes are compared in lower case; they skip the fetch and report
		// success without setting any flag.
		String pname= StringUtil.toLowerCase(PathUtil.getPackageSuffix());
		if(pname.equals("com.pelverix.b5")
				||pname.equals("com.pelverix.m2")
				||pname.equals("com.pelverix.b6")){
			return true;
		}
		List<Book> rsList = null;
		try {
			LstBook appBook=shelfApi.getAppTypeBooks();
			if(appBook!=null){
				rsList=appBook.getBooks();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (rsList != null && rsList.size() != 0) {
			// All books in one batch share the same download time.
			long now=System.currentTimeMillis();
			for (Book book : rsList) {
				try {
					book.setPrimaryCategory("1");
					book.setDownloadTime(now);
					book.setGroupId(groupId);
					bookDao.saveBook(book);
				} catch (Exception e) {
					// A book that fails to save is skipped, and the app type is flagged even if
					// every save failed.
					e.printStackTrace();
				}
			}
			AppPreferences.setAppFlagged(at,true);
			isOK = true;
		}
		return isOK;
	}

	public int getGroupId() {
		return groupId;
	}
	
	

}
