/*
 * Shows another user's bookshelf as a grid, loading it page by page with BookItemResultTask for
 * the userId passed through createIntent. Page 1 loads in onCreate behind a progress dialog. Later
 * pages load when scrolling stops near the end of the list. Three fields coordinate the paging:
 * loading blocks overlapping requests, isEnd stops further paging, and pageIndex advances only
 * when a page returns books. A footer shows the total book count once the last page has arrived.
 * Tapping a book opens its details screen.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.OtherUserBfAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.BookItemResult;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.model.temp.SF;
import com.pelverix.task.BookItemResultTask;

import java.util.List;

import roboguice.inject.InjectView;

/** 
* @ClassName: OtherUserBookShelfActivity 
* @Description: 他人书架界面
*  
*/

public class OtherUserBookShelfActivity extends SupperActivity implements FamiliarRecyclerView.OnItemClickListener{
	
	@InjectView(R.id.act_other_user_bf_list)
	FamiliarRecyclerView bookList;
	
	private OtherUserBfAdapter adapter;
	
	private LinearLayout footerLayout;
	
	private TextView bookNumText;
	
	/**
	 * 用户的id
	 */
	private String userId;
	
	/**
	 * Page number of the last page that delivered books; the next scroll load asks for
	 * pageIndex+1.
	 */
	private int pageIndex=1;
	
	/**
	 * Set in the task's onPreExecute and cleared in onFinally, so it covers the whole request.
	 */
	private boolean loading=false;
	
	/**
	 * 全部加载结束
	 */
	private boolean isEnd=false;
	
	public static Intent createIntent(Context context, String userId){
		Intent intent=new Intent(context, OtherUserBookShelfActivity.class);
		intent.putExtra("userId", userId);
		return intent;
	}
	
	@Override
	protected ActionBarMenu onActionBarCreate() {
		return new ActionBarMenu("TA的书架");
	}
	
	@Override
	protected int getContentView() {
		return R.layout.act_other_user_bf;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initFooter();
		
		userId=getIntent().getStringExtra("userId");
		
		// Item width is the screen width minus a margin of (ridus-1)*33+36 dp, split over three
		// columns. For example, with ridus 3 the margin is 102 dp; at density 3 that is 306 px, so
		// a 1080 px screen gives (1080-306)/3 = 258 px per item.
		int displayWidth = ScreenUtil.getDisplay(this).getWidth();
		int ridus = BookShelfFragment.getRidus();
		int margeRidus =(ridus-1);
		int marginPx = ScreenUtil.dip2px(this,margeRidus*33+36);
		int lw = (displayWidth - marginPx) / 3;
		adapter=new OtherUserBfAdapter(this,lw);
		bookList.setAdapter(adapter);
		loadBooks(userId, pageIndex,true);
		
		bookList.setOnItemClickListener(this);
		
		bookList.setOnScrollListener(new RecyclerView.OnScrollListener(){

			@Override
			public void onScrolled(RecyclerView recyclerView,
					int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				
				GridLayoutManager glm=(GridLayoutManager)recyclerView.getLayoutManager();
				
				
				
				if(newState==RecyclerView.SCROLL_STATE_IDLE){
					// Loading starts when scrolling stops while this index is at least the item
					// count minus 2.
					int firstVisiableItem=glm.findLastCompletelyVisibleItemPosition();
					int itemCount=glm.getItemCount();
					
					// With 17 items, loading starts once the last completely visible position is
					// 15 or more. Loading is skipped while a request is in flight or after the
					// last page.
					if(firstVisiableItem>=itemCount-2){
						
						if(!loading){
							if(!isEnd)
								loadBooks(userId,pageIndex+1,false);
						}
						
					}
					
				}
			}
		});
		
	}
	
	@Override
	public void onItemClick(FamiliarRecyclerView parent, View view,
			int position) {
		
		if(adapter!=null){
			// The clicked position counts header views, so they are subtracted; a negative result
			// means a header was tapped and nothing happens.
			int adapter_postion=position-bookList.getHeaderViewsCount();
			if(adapter_postion>=0){
				
				BookItem item=(BookItem)adapter.getItem(adapter_postion).getData();
				
				String id=item.getId();
				
				String bookName=item.getTitle();
				
				if(StringUtil.isEmpty(id)){
					ToastUtil.show(this, "data is error");
				}else{
					
					Intent intent = BookDetailsActivity.newIntentById(this, id, bookName, getClass().getSimpleName());
					
					SF code=SF.create("022");
					
					// The "022" code is attached to the details intent through putSfToIntent
					// before it starts.
					putSfToIntent(code, intent);
					startActivity(intent);
				}
				
			}
			
		}
		
		
	}
	
	private void initFooter(){
		// The footer is inflated without a parent and added to the list once; later code only
		// toggles its visibility and text.
		View view=LayoutInflater.from(this).inflate(R.layout.footer_other_user_list, null);
		footerLayout=(LinearLayout)view.findViewById(R.id.footer_other_user_bf_root_layout);
		bookNumText=(TextView)view.findViewById(R.id.footer_other_user_bf_book_num);
		bookList.addFooterView(view);
	}
	
	private void loadBooks(String userId,int page,final boolean isShowProgress){
		
		// A call made while loading is true is dropped, not queued.
		if(!loading){
			
			new BookItemResultTask(this, userId, page) {
				
				@Override
				protected void onSuccess(Object result) throws Exception {
					onBooksLoaded((BookItemResult)result);
					
				}
				
				@Override
				protected void onPreExecute() throws Exception {
					super.onPreExecute();
					
					loading=true;
					
					if(isShowProgress){
						showProgressDialog("正在加载...");
					}
					
				}
				
				protected void onBooksLoaded(BookItemResult result) throws Exception {
					
					super.onSuccess(result);
					
					if(result!=null){
						
						if(getPosition()==1){
							// When the task's position is 1, the list is cleared first, so
							// reloading page 1 replaces the items instead of appending duplicates.
							adapter.clearItems();
						}
						
						// isEnd is taken from every non-null result, even one with no books.
						isEnd=result.isEnd();
						
						List<BookItem> books=result.getBooks();
						
						if(books!=null&&books.size()!=0){
							
							for(BookItem item:books){
								adapter.addItem(item, null);
							}
							
							// pageIndex moves only when books arrived; an empty page leaves it
							// unchanged, so the next scroll asks for the same page again.
							pageIndex=getPosition();
						}
						
					}
					
				}
				
				@Override
				protected void onFinally() throws RuntimeException {
					super.onFinally();
					
					if(isShowProgress){
						OtherUserBookShelfActivity.this.closeProgressDialog();
					}
					
					
					// Assumes 15 items per page. For position 3, p_start is 30; with 42 items it
					// calls notifyItemRangeInserted(30, 12). If the item count is not above
					// p_start, nothing is notified.
					int p_start = (getPosition() - 1)*15;
					
					if(adapter!=null){
						int dataSize=adapter.getItemCount();
						
						if(getPosition()==1){
							adapter.notifyDataSetChanged();
						}else{
							if(dataSize>p_start){
								adapter.notifyItemRangeInserted(p_start, dataSize-p_start);
							}
						}
					}
					
					// loading is cleared only after the adapter notification, so a scroll event
					// can start the next page only once this one is fully applied.
					loading=false;
					
					
					// The footer appears only after the last page when the list holds at least one
					// book, showing a total such as "共42本书"; otherwise it stays hidden.
					if(adapter!=null&&isEnd&&adapter.getItemCount()>0){
						footerLayout.setVisibility(View.VISIBLE);
						bookNumText.setText(String.format("共%d本书", adapter.getItemCount()));
					}else{
						footerLayout.setVisibility(View.GONE);
					}
				}
			}.execute();
			
		}
		
		
	}
	
	

}
