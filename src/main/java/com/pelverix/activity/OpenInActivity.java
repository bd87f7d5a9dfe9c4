/*
 * Handles a file opened from outside the app. It reads the path of the intent's data URI, accepts
 * only a fixed set of book extensions, and imports the file with ImportBookTask. After an import
 * it queues a landing model describing the book and starts MainActivity on its first tab. Each
 * branch of onCreate closes this activity, the import branch from the task's onFinally. The static
 * instance field points at the live activity from onCreate until onDestroy.
 */
package com.pelverix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.Book;
import com.pelverix.model.MsgLandModel;
import com.pelverix.task.ImportBookTask;
import com.pelverix.util.PdfPluginUtil;

import java.io.File;

/** 
* @ClassName: OpenInActivity 
* @Description: 通过外部打开文件进入的界面 
*  
*/

public class OpenInActivity extends BaseActivity {
	
	public static OpenInActivity instance;
	
	@Override
	protected int getContentView() {
		return R.layout.act_open_in;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance=this;
		Intent i = getIntent();
		
		Uri path = i.getData();
		
		// A null URI or an empty path shows a toast, closes this screen and opens MainActivity
		// instead.
		if(path!=null&&!StringUtil.isEmpty(path.getPath())){
			
			String target=path.getPath();
			
			LogUtil.e(tag, "openIn path:"+target);
			
			// endsWith is case-sensitive, so "/sdcard/BOOK.PDF" falls into the unknown-type branch
			// while "/sdcard/book.pdf" is imported.
			if (target.endsWith(".txt") || target.endsWith(".pdf")|| target.endsWith(".epub")||target.endsWith(".ebk2")||target.endsWith(".umd")||target.endsWith(".mobi")) {
				importFile(new File(target));
			}else{
				ToastUtil.show(this, "未知的书籍类型!");
				finish();
			}

		}else{
			ToastUtil.show(this, "data is null");
			finish();
			startActivity(MainActivity.createIntent(this));
		}

	}
	
	private void importFile(File file){
		
		// When the file does not exist, no task runs; a message is shown and this activity
		// closes.
		if(file.exists()){
			
			new ImportBookTask(OpenInActivity.this, file) {
				
				@Override
				protected void onSuccess(Object result) throws Exception {
					handleImportResult((Book)result);
				}
				
				protected void handleImportResult(Book book) throws Exception {
					super.onSuccess(book);
					
					if (book == null) {
						ToastUtil.show(getContext(), "file import error!");
					}else{
						LogUtil.e(tag, "import success path:"+book.getBookURL());
						// The shelf refresh event is sent only when SupperApplication.isEnabled()
						// returns true.
						if (SupperApplication.isEnabled())
							BookShelfFragment.sendRefreshEvent();
						
						MsgLandModel landModel=new MsgLandModel();
						// The book is serialized to JSON as the single parameter of a type-100
						// landing model. The model is queued with addPendingLand before
						// MainActivity is started on tab 0.
						landModel.setLandType(100);
						landModel.setParam1(GsonUtil.getGson().toJson(book));
						landModel.setParamCount(1);
						MainActivity.addPendingLand(landModel);
						Intent gotoMain=MainActivity.createIntentWithTab(OpenInActivity.this, 0);
						gotoMain.putExtra("start_from_url", "notify");
						startActivity(gotoMain);

					}

				}
				
				@Override
				protected void onFinally() throws RuntimeException {
					super.onFinally();
					// Finishing here covers both the null-book result and the successful import.
					OpenInActivity.this.finish();
				}
				
			}.execute();
		}else{
			ToastUtil.show(this, "file not found!");
			finish();
		}
	}
	
	private void openBook(Book book){

		if (book == null)
			return;
		Book.BookType bt = book.getBookType();
		if (bt == Book.BookType.PDF) {
			startActivity(PDFBrowseActivity.createIntent(this, book));
			finish();
		} else if (bt==Book.BookType.PDFV2) {
			try {
				PdfPluginUtil.open(this, book);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (bt == Book.BookType.EPUB
				|| bt == Book.BookType.TXT
				||bt==Book.BookType.ONLINE
				||bt==Book.BookType.EBK2
				||bt==Book.BookType.UMD) {
			startActivity(BookReadingActivityNew.createOpenInIntent(this, book));
			finish();
		} else {
			ToastUtil.show(this, bt + "未知书籍类型");
			finish();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference so it does not outlive this activity.
		instance=null;
	}

}
