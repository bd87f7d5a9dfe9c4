/*
 * Shows recommendations at the end of a book: a header with the book's finished or unfinished
 * status, then a pull-to-refresh list of tag cards and recommendation rows loaded page by page.
 * onCreate needs a Book in the "data" extra and finishes at once without one. loadPage runs a
 * BookTailRecommendTask that turns each result into HotModel rows whose view type picks the row
 * layout. onItemClick and callback route taps by that type. Scroll callbacks report visible tags
 * and books as statistics, each only once. The shared row state lives in the adapter, the page
 * counters and the position and tag maps.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.LogUtil;
import com.core.sdk.extra.task.ImageLoadTask;
import com.core.sdk.ui.holder.IOnScrollListener;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.adapter.HotBookAdapterWithMore;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.http.resp.RespURLInfo;
import com.pelverix.model.Book;
import com.pelverix.model.BookTailRecommendFoot;
import com.pelverix.model.BookTailRecommendResult;
import com.pelverix.model.BookTailRecommendTag;
import com.pelverix.model.HotModel;
import com.pelverix.model.HotModelByCardTitle;
import com.pelverix.model.HotStat;
import com.pelverix.model.JXBookItem;
import com.pelverix.model.resp.PinterestTagInfo;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.service.SettingService;
import com.pelverix.task.BookTailRecommendTask;
import com.pelverix.util.LandUtil;
import com.pelverix.util.PathUtil;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PlatformUtil;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

@SuppressWarnings("rawtypes")
public class BookReCommendationActivity extends SupperActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener,IOnScrollListener,PullToRefreshListView.OnRefreshListener,
		HotModel.ClickCallBack {

	public static Intent newIntent(Context context) {
		return new Intent(context, BookReCommendationActivity.class);
	}

	/**
	 * The book is stored under "data", the key onCreate reads back with getSerializableExtra.
	 */
	public static Intent newIntentWithBook(Context context, Book book) {
		Intent intent = new Intent(context, BookReCommendationActivity.class);
		intent.putExtra("data", book);
		return intent;
	}

	private HotBookAdapterWithMore adapter;
	@InjectView(R.id.act_bk_rd_back_layout)
	ImageView backButton;
	@InjectView(R.id.act_bk_rd_share_layout)
	ImageView shareButton;
	@InjectView(R.id.act_bk_rd_discuss_iv)
	ImageView discussButton;
	@InjectView(R.id.act_bk_rd_list)
	PullToRefreshListView bookList;
	@InjectView(R.id.act_bk_rd_return_top)
	ImageView returnTopButton;
	private ImageView statusImage;
	private TextView returnShelfText;
	/**
	 * isLoading blocks a second loadPage while a task runs. reachedEnd, taken from the last
	 * result, stops onBottomRefresh from asking for more pages.
	 */
	private boolean isLoading,reachedEnd;

	ShareHelper shareHelper = null;
	Book book = null;

	@Override
	protected int getContentView() {
		return R.layout.act_bk_recomm_dation;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every later step (status image, cover, share, buildStatRecord) reads this field, so the
		// activity closes before any view setup when it is missing.
		book = (Book) getIntent().getSerializableExtra("data");
		if (book == null) {
			finish();
			return;
		}
		if (shareHelper == null) {
			shareHelper = new ShareHelper(this);
			shareHelper.setShareSource(5);
		}
		SFHelper.addToDB(buildStatRecord(StatActionType.view, StatPageType.page_self.name(), null));
		PlatformUtil.onEvent("Book_Tail_PV");
		// initHeaderView must run before updateStatusImage, because it assigns statusImage. The
		// header is also added before the adapter is set on the list.
		initHeaderView();
		adapter = new HotBookAdapterWithMore(this);
		bookList.setAdapter(adapter);
		bookList.setOnRefreshListener(this);
		bookList.setOnItemClickListener(this);
		ArrayList<IOnScrollListener> li=new ArrayList<IOnScrollListener>();
		li.add(this);
		bookList.setOnScrollStateChangedListenerList(li);
		returnTopButton.setOnClickListener(this);
		updateStatusImage(book);
		loadCover();
		backButton.setOnClickListener(this);
		discussButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		// The first page loads with a progress dialog. Pull refreshes in onTopRefresh and
		// onBottomRefresh pass false instead.
		loadPage(currentPage, true);
	}

	private void initHeaderView(){
		View headerView = LayoutInflater.from(this).inflate(R.layout.header_bk_rd_layout,null);
		statusImage = (ImageView) headerView.findViewById(R.id.act_bk_rd_status);
		returnShelfText = (TextView) headerView.findViewById(R.id.header_bk_rd_return_bf);
		returnShelfText.setOnClickListener(this);

		final TextView divider = (TextView) headerView.findViewById(R.id.header_bk_rd_return_bf_divider);
		// The width is copied in a posted Runnable because the text view has no measured width
		// until after layout, so the divider ends up as wide as the "return to shelf" text.
		returnShelfText.post(new Runnable() {
			@Override
			public void run() {
				LinearLayout.LayoutParams dLp = (LinearLayout.LayoutParams) divider.getLayoutParams();
				dLp.width = returnShelfText.getWidth();
				divider.setLayoutParams(dLp);
			}
		});
		bookList.addHeaderView(headerView);
	}

	/**
	 * Status codes 0 and 102 pick the finished icon and any other value picks the unfinished one.
	 * The cartoon flag selects which icon set is used. The flag is read from the field, while the
	 * status comes from the parameter; onCreate passes the same book for both.
	 */
	private void updateStatusImage(Book book) {
		boolean isCartoonBook = this.book.isCartoonBook();
        int status=book.getWritestatus();
		int resId = R.drawable.icon_read_complete_wait;
		if(!isCartoonBook){
            switch(status){
                case 0:
                case 102:
                    //完结
                    resId = R.drawable.icon_read_complete_end;
                    break;
                default:
                    //未完结
                    resId = R.drawable.icon_read_complete_wait;
            }
		}else{
            switch(status){
                case 0:
                case 102:
                    //完结
                    resId = R.drawable.ic_cartoon_finished;
                    break;
                default:
                    //未完结
                    resId = R.drawable.ic_cartoon_unfinished;
            }
		}
		statusImage.setImageResource(resId);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		if(adapter==null||adapter.getCount()==0){
			return;
		}
		// List positions count the header views, so they are shifted to adapter positions. With
		// one header, a tap at list position 3 reads adapter model 2.
		position=position-bookList.getHeaderViewsCount();
		if(position<0||position>=adapter.getCount()){
			return;
		}
		HotModel hm=adapter.getModel(position);
		if(hm==null){
			return;
		}
		int viewType=hm.getItemViewType();
		// these row types are not handled on click
		if(viewType==5||viewType==7||viewType==0||viewType==2||viewType==9||viewType==10
				||viewType==11||viewType==12||viewType==13||viewType==14||viewType==15||viewType==16){
			return;
		}
		// Type 3 is the tag title row built in handleResult; its "more" tap opens the tag's book
		// list.
		if(hm.getItemViewType()==3){ //标签点击更多 点击事件
			HotModelByCardTitle ht=(HotModelByCardTitle) hm.getData();
			String cardTypeId=ht.getCardTypeId();
			String cardTitle=ht.getTitle();
			PlatformUtil.onEventWithParam("Book_Tail_More_Click", cardTitle);
			startActivity(NewBookListActivity.createBookTagIntent(this, cardTypeId, cardTitle));
		}
        else if(hm.getItemViewType()==adapter.getBaseViewTypeCount()){
            BookTailRecommendFoot book=(BookTailRecommendFoot) hm.getData();
			LandUtil.handLand(this,book.getLandModel());
			PlatformUtil.onEventWithParam("Book_Tail_Card_End_Click", book.getTitle());
        }
        else if(hm.getItemViewType()==1 ||
                hm.getItemViewType()==4 ||
                hm.getItemViewType()==6 ||
                hm.getItemViewType()==8){
            Book book=(Book) hm.getData();
			PlatformUtil.onEventWithParam("Book_Tail_Flow_Click", "<<"+book.getBookTitle()+">>");
			startActivity(BookDetailsActivity.newIntentFromSource(this, book, NewcomerWelfareActivity.class.getSimpleName()));
			SFHelper.addToDB(buildStatRecord(StatActionType.click,"书籍_item",book.buildParamsMap()));
		}
	}

	@Override
	public void onClick(View v) {
		if (v == shareButton) {
			// The share helper was created in onCreate, so it is not null here. It gets the
			// current book before each share.
			shareHelper.setBook(book);;
			shareHelper.onShareClicked();
		}else if(v==returnShelfText){
			//返回书架
			PlatformUtil.onEventWithParam("Read_End_Click","返回书架");
			// Before switching to the main screen at tab 0, an event is sent toward
			// BookShelfFragment, and then this activity finishes.
			BaseEvent event = new BaseEvent(
					findLocation(BookShelfFragment.class),
					SettingService.eventReturnToShelf);
			SupperApplication.getDefaultMessageSender().sendEvent(event);
			startActivity(MainActivity.createIntentWithTab(this, 0));
			finish();
		}
		else if (v == discussButton) {
			if (book != null) {
				PlatformUtil.onEventWithParam("Read_End_Click","去书评广场");
				// The community URL is built from the book id through makeCheckTokenUrl and opened
				// in a web view, after which this activity closes.
				String url =	RespURLInfo.makeCheckTokenUrl("http://m.reader.example/client/community/home/",book.getBookID());
				startActivity(WebViewActivity.newIntent(this, book.getBookTitle()
						, url, false));
				finish();
			}
		}else if(v==backButton){
			finish();
		}else if(v==returnTopButton){
			//回顶部
			bookList.smoothScrollToPosition(0);
		}
	}

	private void recycleBitmap(Bitmap bm) {
		if (bm == null) {
			return;
		}
		if (!bm.isRecycled()) {
			bm.recycle();
		}
	}

	private Bitmap bm = null;

	/**
	 * The cover is requested 120dp wide, converted to pixels for the screen. A loaded bitmap is
	 * kept in bm only so that onDestroy can recycle it. If reading the cover URL throws, the load
	 * is skipped.
	 */
	private void loadCover() {
		if (book != null) {
			int iw = ScreenUtil.dip2px(this, 120);
			String url = null;
			try {
				url = book.getGenericBookCoverURL();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (url != null) {
				String cPath = PathUtil.getBookImagePath(book);
				ImageLoadTask task = new ImageLoadTask(this, url, cPath) {
					@Override
					protected void onSuccess(Bitmap o) throws Exception {
						bm = o;
					}

					@Override
					protected void onException(Exception e)
							throws RuntimeException {
						LogUtil.e(BookReCommendationActivity.this.tag, "Exception:", e);
					}
				};
				task.setImageWidth(iw);
				task.execute();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The bitmap is recycled only when one was loaded and is not already recycled. The
		// adapter's holders are released as well.
		recycleBitmap(bm);
		if(adapter!=null){
			adapter.destroyHolders();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the share SDK can finish share flows that come back through an activity
		// result.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onTopRefresh() {
		loadPage(1, false);
	}

	@Override
	public boolean onBottomRefresh() {
		// Asks for the page after currentPage unless the last result marked the end. It always
		// returns false, and the loading indicator is cleared in the task's onFinally.
		if (!reachedEnd) {
			loadPage(currentPage + 1, false);
		}
		return false;
	}
	private int currentPage = 1;
	/**
	 * Maps book id to card tag name, so callback can label a click with the card the book came
	 * from.
	 */
	private Map<String, String> bookTagNames = new HashMap<>();
	/**
	 * Maps an adapter position to a label "N:layout" that reportVisibleRange sends when that
	 * position scrolls into view.
	 */
	private Map<Integer, String> positionTagNames = new HashMap<>();
	/**
	 * Only one task runs at a time. A call made while isLoading is set is dropped, not queued.
	 */
	private void loadPage(final int page, final boolean isDialog) {
		if (!isLoading) {
			isLoading = true;
			int tagId=AppPreferences.getHobbyLastSendTagId();
			BookTailRecommendTask task = new BookTailRecommendTask(this,tagId, page) {
				@Override
				protected void onSuccess(Object o) throws Exception {
					handleResult((BookTailRecommendResult) o);
				}

				@Override
				protected void onPreExecute() throws Exception {
					super.onPreExecute();
					if (isDialog) {
						showProgressDialog("加载中...");
					}
				}

				protected void handleResult(BookTailRecommendResult result) throws Exception {
					super.onSuccess(result);
					if(result!=null){
						// A page size of 1 means the first page, so existing rows are cleared and
						// a top refresh replaces the list instead of appending to it.
						if(this.getPageSize()==1){
							adapter.clearModels();
						}
						List<BookTailRecommendTag> bookTags=result.getBookTags();
						if(bookTags!=null&&bookTags.size()>0){
							for(int i=0;i<bookTags.size();i++){
								// Each card is built from a type-5 row, then, when the tag has
								// books, a type-3 title, a type-0 grid holding all its books, a
								// type-7 row and an optional footer. A tag with no books adds only
								// the type-5 row.
								adapter.addModel(new HotModel(5));
								BookTailRecommendTag btag=bookTags.get(i);
								String tagName=btag.getName();
								List<JXBookItem> jins=btag.getBooks();
								if(jins!=null&&jins.size()>0){
									HotModel a3 = new HotModel<>(3);
									a3.setData(new HotModelByCardTitle(tagName,btag.getId(),Color.parseColor("#529bff"),true));
									adapter.addModel(a3);
									PlatformUtil.onEventWithParam("Book_Tail_Card_PV", tagName);
									List<Book> bs=new ArrayList<Book>();
									for(int j=0;j<jins.size();j++){
										JXBookItem ji=jins.get(j);
										Book b=ji.toBook();
										bookTagNames.put(b.getBookID(), tagName);
										bs.add(b);
									}
									HotModel he = new HotModel<>(0);
									he.setData(bs);
									he.setCcb(BookReCommendationActivity.this);
									adapter.addModel(he);
									adapter.addModel(new HotModel(7));
									BookTailRecommendFoot btf=btag.getMore();
									if(btf!=null){
										adapter.addModel(new HotModel(adapter.getBaseViewTypeCount(),btf));
									}
								}
							}
						}
						List<PinterestTagInfo> tagInfos=result.getBookRecommendTags();
						// With no recommendation tags, the end flag and page counter are still
						// updated before the early return, so paging continues.
						if(tagInfos==null||tagInfos.size()==0){
							reachedEnd=result.isEnd();
							currentPage=this.getPageSize();
							return;
						}
						// On the first page a type-16 row is placed before the recommendation
						// rows.
						if(this.getPageSize()==1){
							HotModel hmbook = new HotModel<>(16);
							adapter.addModel(hmbook);
						}
						for(int i=0;i<tagInfos.size();i++){
							PinterestTagInfo pi=tagInfos.get(i);
							List<JXBookItem> jins=pi.getBooks();
							if(pi.getLayout()==17){
								// This label is stored at the position of the first book row,
								// before any rows are added. Page 2 with layout 17 stores "3:17".
								positionTagNames.put(adapter.getCount(),((this.getPageSize()*2-1)+":"+pi.getLayout()));
								if(jins!=null&&jins.size()>0){
									for(int j=0;j<jins.size();j++){
										JXBookItem ji=jins.get(j);
										Book b=ji.toBook();
										// Layout 17 adds one type-4 row per book, with a type-7
										// row between books but none after the last.
										HotModel hme = new HotModel<>(4);
										hme.setData(b);
										adapter.addModel(hme);
										if(j!=jins.size()-1){
											adapter.addModel(new HotModel(7));
										}
									}
								}
							}else{
								HotModel hmbook = new HotModel<>(5);
								adapter.addModel(hmbook);
								// Here the key is taken after the type-5 row is added, so it
								// points at the grid row that follows. Page 2 with layout 3 stores
								// "4:3".
								positionTagNames.put(adapter.getCount(), ((this.getPageSize()*2)+":"+pi.getLayout()));
								List<Book> bs=new ArrayList<Book>();
								for(int j=0;j<jins.size();j++){
									JXBookItem ji=jins.get(j);
									Book b=ji.toBook();
									bs.add(b);
								}
								HotModel he = new HotModel<>(0);
								he.setData(bs);
								he.setCcb(BookReCommendationActivity.this);
								adapter.addModel(he);
								if(!result.isEnd()){
									adapter.addModel(hmbook);
								}
							}
						}
						// currentPage and reachedEnd are updated only when a result arrives. An
						// empty tag list returns early above, after updating both.
						reachedEnd=result.isEnd();
	                    currentPage=this.getPageSize();
					}
				}

				@Override
				protected void onFinally() throws RuntimeException {
					super.onFinally();
					adapter.notifyDataSetChanged();
					BookReCommendationActivity.this.isLoading = false;
					bookList.setTopRefreshComplete();
					bookList.setBottomRefreshComplete();
					if (isDialog) {
						closeProgressDialog();
					}
				}
			};
			task.execute();
		}
	}
	@Override
	public void callback(Book book,int lastLevel,int otherParam,HotStat hotStat) {
		// buildStatRecord reads this.book, so the stat record and events are skipped without it. A
		// book that came from a card is reported with its tag name. Other books are reported as
		// flow clicks.
		if(this.book!=null){
			SFHelper.addToDB(buildStatRecord(StatActionType.click,"书籍_item",book.buildParamsMap()));
			if(bookTagNames.containsKey(book.getBookID())){
				PlatformUtil.onEventWithParam("Book_Tail_Card_Click", bookTagNames.get(book.getBookID())+"<<"+book.getBookTitle()+">>");
			}else{
				PlatformUtil.onEventWithParam("Book_Tail_Flow_Click", book.getBookTitle());
			}
		}
		startActivity(BookDetailsActivity.newIntentFromSource(this, book, this.getClass().getName()));
	}

	@Override
	public void onScrollStateChanged(ViewGroup host, int scrollState) {
		
	}
	private int firstVisible=-1,lastVisible=-1,lastReportFrom=-1,lastReportTo=-1;
	@Override
	public void onScroll(ViewGroup host, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The return-to-top button appears once the first visible position reaches 8 and hides
		// below that.
		if(firstVisibleItem>=8){
			returnTopButton.setVisibility(View.VISIBLE);
		}else{
			returnTopButton.setVisibility(View.GONE);
		}
		firstVisible=firstVisibleItem;
		// lastVisible is one past the last visible position, hence the minus one when passing an
		// inclusive range.
		lastVisible=firstVisibleItem+visibleItemCount;
		reportVisibleRange(firstVisible, lastVisible-1);
		
	}
	//上报统计，书籍 id+ request id
	private Map<String, String> reportedTags = new HashMap<>();
	private Map<String, String> reportedBookIds = new HashMap<>();
	/**
	 * Only positions outside the last reported range are examined. With a previous range of 3..7
	 * and a new one of 5..9, only 8 and 9 are checked. reportedTags and reportedBookIds make sure
	 * each tag label and each book id is reported once per activity.
	 */
	private void reportVisibleRange(int from,int to){
		if(positionTagNames==null||positionTagNames.size()==0){
			return;
		}
		if(lastReportFrom==from&&lastReportTo==to){
			return;
		}
		for(int i=from;i<=to;i++){
			if(i<lastReportFrom||i>lastReportTo){
				String tag=positionTagNames.get(i);
				if(StringUtil.isNotEmpty(tag) && !reportedTags.containsKey(tag)){
					PlatformUtil.onEventWithParam("Book_Tail_Flow_PV", tag);
					reportedTags.put(tag, "");
				}
                // Positions past the adapter's size are skipped. A row's data is either a single
                // Book or a list of Books for the grid rows, and both are reported per book.
                if(i<adapter.getCount()){
					HotModel model=adapter.getModel(i);
					Object obj=model.getData();
					try {
						if(obj instanceof Book){
							if(!reportedBookIds.containsKey(((Book) obj).getBookID())){
								SFHelper.addToDB(buildStatRecord(StatActionType.view, "书籍_PV_Item", ((Book) obj).buildParamsMap()));
								reportedBookIds.put(((Book) obj).getBookID(), "");
							}
						}else if(obj instanceof List){
							List<Book> books=(List<Book>) obj;
							for(Book book:books){
								if(!reportedBookIds.containsKey(book.getBookID())){
									SFHelper.addToDB(buildStatRecord(StatActionType.view, "书籍_PV_Item", book.buildParamsMap()));
									reportedBookIds.put(book.getBookID(), "");
								}
							}
						}
					}catch (Exception e){
					    e.printStackTrace();
                    }
				}
			}
		}
		lastReportFrom=from;lastReportTo=to;
	}
	

	@Override
	public String getCurPageParams() {
		Map<String,String> m=new HashMap<String,String>();
		if(book!=null){
			m.put("book_id", book.getBookID());
			m.put("request_id", book.getRequestId());
		}
		// Returns null when there is no book. Otherwise it returns a JSON object holding book_id
		// and request_id.
		return m.size() == 0 ? null : GsonUtil.getGson().toJson(m);
	}

	/**
	 * Every record uses this page type and carries the current book's params, so this.book must
	 * not be null. Action params are added only when given.
	 */
	private StatRecord buildStatRecord(StatActionType action, String target,
			Map<String, Object> params){
		StatRecord statRecord = StatRecord.getNewInstance();
		statRecord.setPage(StatPageType.shu_wei_tui_jiang.name());
		statRecord.setParentPage(getParentPage());
		statRecord.addParamForPage(book.buildParamsMap());
		if (params != null)
			statRecord.addParamForAction(params);
		statRecord.setAction(action.name());
		statRecord.setTarget(target);
		return statRecord;
	}
}
