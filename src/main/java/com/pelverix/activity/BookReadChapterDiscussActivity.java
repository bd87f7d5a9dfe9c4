/*
 * Shows the discussion topics of one chapter as a pull-to-refresh list and lets the user add a
 * topic or open one. The launching Intent carries the chapter, book and title extras. onCreate
 * loads page 1 through loadDiscuss; top refresh reloads page 1 and bottom refresh fetches the next
 * page, with the loading flag allowing one request at a time. Posting a topic first runs a login
 * check, then opens the add screen for a result, and a RESULT_OK reply reloads page 1. Opening a
 * topic stores its row in pendingPosition so a later count-change event can update that row's
 * reply and praise counts.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.UITask;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.adapter.ChapterDiscussAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ReaderStyle;
import com.pelverix.http.resp.RespURLInfo;
import com.pelverix.model.Book;
import com.pelverix.model.ChapterDiscussData;
import com.pelverix.model.ChapterDiscussEmptyItem;
import com.pelverix.model.ChapterDiscussModel;
import com.pelverix.model.StringItem;
import com.pelverix.service.SettingService;
import com.pelverix.task.CheckLoginTask;
import com.pelverix.task.ChapterDiscussTask;
import com.pelverix.util.PlatformUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;
import app.resource.ThemeManager;

public class BookReadChapterDiscussActivity extends SupperActivity implements View.OnClickListener,
									 AdapterView.OnItemClickListener ,PullToRefreshListView.OnRefreshListener{

	/**
	 * Adds the book's cartoon flag to the extras set by createIntentFromIds; book must be non-null
	 * because its getters are called directly.
	 */
	public static Intent createIntent(Context context, String chapterId, String chapterTitle,Book book) {
		Intent intent=createIntentFromIds(context,chapterId,chapterTitle,
				book.getBookID(),book.getBookTitle(),book.getGenericBookCoverURL());
		intent.putExtra("isCartoon",book.isCartoonBook());
		return intent;
	}

	public static Intent createIntentFromIds(Context context,
											 String chapterId,
											 String chapterTitle,
											 String bookId,
											 String bookTitle,
											 String bookCoverUrl
											 ) {
		// A null context falls back to the application instance so the Intent can still be built.
		if (context == null) {
			context = SupperApplication.getInstance();
		}
		Intent intent = new Intent(context, BookReadChapterDiscussActivity.class);
		intent.putExtra("chapterId", chapterId);
		intent.putExtra("chapterTitle", chapterTitle);
		intent.putExtra("bookId", bookId);
		intent.putExtra("bookTitle", bookTitle);
		intent.putExtra("bookCoverUrl",bookCoverUrl);
		return intent;
	}

	/**
	 * Matched in onActivityResult to reload the list after a topic is posted.
	 */
	private static final int REQUEST_CODE_ADD_DISCUSS=1;

	@InjectView(R.id.act_book_read_chapter_discuss_root_layout)
	LinearLayout rootLayout;
	@InjectView(R.id.act_book_read_chapter_discuss_bottom)
	TextView bottomTextView;
	@InjectView(R.id.act_book_read_chapter_discuss_bottom_iv)
	ImageView bottomImageView;
	@InjectView(R.id.act_book_read_chapter_discuss_bottom_cut_line)
	TextView bottomCutLineView;

	@InjectView(R.id.act_book_read_chapter_discuss_list)
	PullToRefreshListView discussListView;
	
	private ChapterDiscussAdapter adapter;
	
	private String chapterId;
	
	private String chapterTitle;
	
	/**
	 * Last page loaded successfully. It starts at 1 and is overwritten only in the task's
	 * onSuccess, so bottom refresh asks for pageIndex+1.
	 */
	private int pageIndex=1;
	
	/**
	 * True while a ChapterDiscussTask runs; loadDiscuss returns at once while it is set, and
	 * onFinally clears it.
	 */
	private boolean loading;
	
	/**
	 * Copied from the page result's end flag; once true, onBottomRefresh declines to load more.
	 */
	private boolean reachedEnd;

	/**
	 * Adapter index (headers already subtracted) of the topic last opened, or -1 for none;
	 * executeEvent reads it and resets it from a task posted to the UI thread.
	 */
	private volatile int pendingPosition=-1;

	@Override
	protected ActionBarMenu onActionBarCreate() {
		// Falls back to a fixed title when the extra is missing or empty; the field is also passed
		// on to the add and detail screens.
		chapterTitle=getIntent().getStringExtra("chapterTitle");
		if(StringUtil.isEmpty(chapterTitle)){
			chapterTitle="章节讨论";
		}
		ActionBarMenu am=new ActionBarMenu(chapterTitle);
		// The only action bar item; applyNightStyle reads it back as getItems().get(0).
		ActionBarMenu.ItemView itemView=new ActionBarMenu.ItemView(getTopTextView("书评区",16));
		itemView.setClickable(true);
		List<ActionBarMenu.ItemView> li=new ArrayList<ActionBarMenu.ItemView>();
		li.add(itemView);
		am.setItems(li);
		return am;
	}
	

	@Override
	public void onActionBarClick(View v) {
		super.onActionBarClick(v);
		// Clears the pending row, so a count-change event arriving after this jump to the web page
		// updates no row.
		pendingPosition=-1;
		String bookId=getIntent().getStringExtra("bookId");
		String bookName=getIntent().getStringExtra("bookTitle");
		PlatformUtil.onEventWithParam("Read_Chapter_Comment","书评区");
		String url="http://m.reader.example/client/community/home/";
		// The book id is attached through makeCheckTokenUrl before the web page is opened.
		url= RespURLInfo.makeCheckTokenUrl(url,bookId);
		Intent intent= WebViewActivity.newIntent(this,bookName,url,false);
		startActivity(intent);
	}

	
	@Override
	protected int getContentView() {
		return R.layout.act_book_read_chapter_discuss;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBarMenu actionBarMenu=getActionBarMenu();
		applyNightStyle(actionBarMenu);
		bottomImageView.setOnClickListener(this);
		bottomTextView.setOnClickListener(this);
		adapter=new ChapterDiscussAdapter(this);
		discussListView.setAdapter(adapter);
		discussListView.setOnRefreshListener(this);
		discussListView.setOnItemClickListener(this);
		chapterId=getIntent().getStringExtra("chapterId");
		// The first load shows the progress dialog; refresh-triggered loads pass false because the
		// list shows its own refresh state.
		loadDiscuss(chapterId, pageIndex,true);
    }

	private void applyNightStyle(ActionBarMenu actionBarMenu){
		if(ReaderStyle.isNight()){
			bottomCutLineView.setVisibility(View.GONE);
			if(actionBarMenu!=null){
				// Posted to the root view, so the colors are applied on a later pass of the UI
				// thread rather than inside onCreate.
				getGlobalView().post(new Runnable() {
					@Override
					public void run() {
						try{
							int color=getResources().getColor(R.color.col_353C46);
							int color2=getResources().getColor(R.color.col_101418);
							actionBarMenu.getViewGroup().setBackgroundColor(color2);
							actionBarMenu.getIconView().setColorFilter(color);
							actionBarMenu.getTitleView().setTextColor(color);
							// Relies on the first action bar item being the TextView built in
							// onActionBarCreate.
							TextView desView=(TextView)actionBarMenu.getItems().get(0).getView();
							desView.setTextColor(color);
							actionBarMenu.getBorderView().setBackgroundColor(color2);

							if(PlatformUtil.isAtLeastLollipop()){
								getWindow().setStatusBarColor(color2);
								setBackClickRipple(actionBarMenu.getLeftLayout(),R.drawable.back_ripple_xdf_night);
							}
						}catch (Exception e){

						}
					}
				});

			}
		}
	}
	
	@Override
	public void onClick(View v) {
	
		if(v==bottomTextView||v==bottomImageView){
			// The add screen opens only from onSuccess, that is, after the login check passes.
			new CheckLoginTask(this){

				@Override
				protected void onSuccess(Void aVoid) throws Exception {
					super.onSuccess(aVoid);
					PlatformUtil.onEventWithParam("Read_Chapter_Comment","发布话题");
					Intent intent= BookReadChapterDiscussAddActivity.createIntent(BookReadChapterDiscussActivity.this,chapterId,chapterTitle);
					startActivityForResult(intent,REQUEST_CODE_ADD_DISCUSS);
				}
			}.execute();
		}
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			if(requestCode==REQUEST_CODE_ADD_DISCUSS){
				// A new topic was posted, so the list restarts from page 1 with the progress
				// dialog.
				pageIndex=1;
				loadDiscuss(chapterId, pageIndex,true);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions include header views. For example, position 3 with one header is adapter
		// item 2; negative results are header rows and are skipped.
		int realPosition=position-discussListView.getHeaderViewsCount();
		if(realPosition>=0){
			com.pelverix.adapter.AdapterItem2 ai= adapter.getAdapterItem(realPosition);
			// Section headers and the empty placeholder are not topics, so clicking them does
			// nothing.
			if(!(ai.getData() instanceof StringItem)
					&&!(ai.getData() instanceof ChapterDiscussEmptyItem)){
				pendingPosition=position-discussListView.getHeaderViewsCount();
				ChapterDiscussModel cdm=(ChapterDiscussModel)ai.getData();
				cdm.setChapterId(chapterId);
				Intent intent= DiscussDetailActivity.createSpecialIntent(this,
						String.valueOf(cdm.getId()),
						chapterTitle,
						BookReadChapterDiscussActivity.class.getName());
				startActivity(intent);
			}
		}
	}
	
	/**
	 * The pageIndex parameter is the page requested, not the field; the field changes only when
	 * the request succeeds.
	 */
	private void loadDiscuss(String chapterId,int pageIndex,final boolean showProgress){
		if(loading){
			return;
		}
		loading=true;
		// Requests 15 topics per page.
		new ChapterDiscussTask(this, chapterId, pageIndex, 15){

			@Override
			protected void onPreExecute() throws Exception {
				super.onPreExecute();
				if(showProgress){
					showProgressDialog("正在加载...",ReaderStyle.isNight());
				}
			}

			@Override
			protected void onSuccess(ChapterDiscussData t) throws Exception {
				super.onSuccess(t);
				// A result whose getChapterId() is 1 replaces the list, so old items are cleared
				// before new ones are added.
				if(getChapterId()==1){
					adapter.clearItems();
					adapter.notifyDataSetChanged();
				}
				if(t!=null){
					// Records the task's getChapterId() value as the loaded page, so the next
					// bottom refresh requests the one after it.
					BookReadChapterDiscussActivity.this.pageIndex=getChapterId();
					BookReadChapterDiscussActivity.this.reachedEnd=t.isEnd();
					List<ChapterDiscussModel> hotDiscusss=t.getHotDiscusss();
					if(hotDiscusss!=null&&hotDiscusss.size()>0){
						// The section header is added only when the value is 1; otherwise rows are
						// appended to the sections already shown.
						if(getChapterId()==1){
							adapter.addItem(new StringItem("热门话题"), null);
						}
						for(int i=0;i< hotDiscusss.size();i++) {
							ChapterDiscussModel cdm=hotDiscusss.get(i);
							// The last row of each section hides its divider.
							if(i==hotDiscusss.size()-1){
								cdm.setShowDivider(false);
							}
							adapter.addItem(cdm,null);
						}
					}
					List<ChapterDiscussModel> discusss=t.getDiscusss();
					if(discusss!=null&&discusss.size()>0){
						if(getChapterId()==1){
							adapter.addItem(new StringItem("全部话题"),null);
						}
						for(int i=0;i<discusss.size();i++){
							ChapterDiscussModel cdm=discusss.get(i);
							if(i==discusss.size()-1){
								cdm.setShowDivider(false);
							}
							adapter.addItem(cdm,null);
						}
					}
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				loading=false;
				if(showProgress){
					closeProgressDialog();
				}
				// Both refresh indicators are reset, whichever direction started the load.
				discussListView.setTopRefreshComplete();
				discussListView.setBottomRefreshComplete();
				// When the value is 1 and the adapter holds no rows (no topics or a failed
				// request), a placeholder item is shown; onItemClick ignores it.
				if(adapter.getCount()<1&&getChapterId()==1){
					adapter.addItem(new ChapterDiscussEmptyItem(),null);
				}
				adapter.notifyDataSetChanged();
			}
		}.execute();
	}

	@Override
	public void onTopRefresh() {
		pageIndex=1;
		loadDiscuss(chapterId, pageIndex,false);
	}

	@Override
	public boolean onBottomRefresh() {
		// Returning false tells the list there is nothing more to load once the end flag is set.
		if(adapter==null||reachedEnd){
			return false;
		}
		loadDiscuss(chapterId, pageIndex+1,false);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.destroy();
		ThemeManager.getInstance().unregister(getGlobalView());
	}

	@Override
	public void executeEvent(BaseEvent event) {
		super.executeEvent(event);
		// Updates reply and praise counts of the discussion opened from this list
		final int position=pendingPosition;
		if(event.getWhat()== SettingService.EVENT_DISCUSS_COUNT_CHANGED&&position!=-1
				&&position<=(adapter.getCount()-1)){
			Map extra=event.getExtra();
			// Counts arrive as strings under the keys reply and praise; they are parsed here and
			// handed to the UI task through a Bundle.
			int replyCount= Integer.parseInt((String)extra.get("reply"))
					,pariseCount=Integer.parseInt((String)extra.get("praise"));
			Bundle b=new Bundle();
			b.putInt("reply",replyCount);
			b.putInt("praise",pariseCount);
			postRunOnUi(new com.core.sdk.core.UITask(this,b) {
				@Override
				public void run() {
					int replyCount=getExtra().getInt("reply");
					int pariseCount=getExtra().getInt("praise");
					// Bounds are checked again on the UI thread because the adapter may have
					// changed since the event arrived; a row that is no longer a topic is left
					// alone.
					com.pelverix.adapter.AdapterItem2 ai=position<adapter.getCount()?adapter.getAdapterItem(position):null;
					Object obj=ai==null?null:ai.getData();
					if(obj instanceof ChapterDiscussModel){
						ChapterDiscussModel cdm=(ChapterDiscussModel)obj;
						cdm.setReplyNum(replyCount);
						cdm.setPariseNum(pariseCount);
						adapter.notifyDataSetChanged();
					}
					// Cleared in every case, so one event updates at most one row.
					pendingPosition=-1;
				}
			});

		}
	}
}
