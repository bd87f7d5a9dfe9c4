/*
 * Shows one book list, identified by a series ID taken from the launching Intent: its summary
 * header, its books, the users who rewarded it, and buttons to collect it or add all its books to
 * the shelf. onCreate builds the header and footer, then starts three background loads (reward
 * list, series detail, and after the detail the shelf check). Their callbacks fill the shared
 * fields series, bookIds and collectCount. The busy flags loadingSeries, collecting and
 * addingToShelf keep a second request from starting while one runs. finish returns the page index
 * and the latest collect count to the caller unless the page index is -1.
 */
package com.pelverix.activity;

import api.ApiClient;

import app.task.FavouriteTask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.ui.listview.ScrollbarListView;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.GrantedBookAdapter;
import com.pelverix.adapter.BookListAdapter2;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.BookGroup;
import com.pelverix.model.ExcetionalSeries;
import com.pelverix.model.Exs;
import com.pelverix.model.Special;
import com.pelverix.model.SpecialSeries;
import com.pelverix.model.User;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.model.bookdetail.BookRelatedSeries;
import com.pelverix.model.temp.SF;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.service.SettingService;
import com.pelverix.task.AddBookGroupTask;
import com.pelverix.task.SearchHistoryTask;
import com.pelverix.task.ExsLoadTask;
import com.pelverix.task.SpecialSeriesTask;
import com.pelverix.task.ShelfActionTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PlatformUtil;
import com.pelverix.util.ImageLoaderUtil;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 书单详情
 * 
 */
public class SpecialBookDetailsActivity extends SupperActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	@InjectView(R.id.act_special_book_detail_list)
	ListView bookListView;

	@InjectView(R.id.act_special_book_detail_bottom_collect) View collectButton;
	@InjectView(R.id.act_special_book_detail_bottom_collect_flag) ImageView collectFlagImage;
	@InjectView(R.id.act_special_book_detail_bottom_adding) View addToShelfButton;
	@InjectView(R.id.act_special_book_detail_add_img) ImageView addToShelfImage;
	@InjectView(R.id.act_special_book_detail_add_text) TextView addToShelfText;

	private View grantLine0, grantLine1;

	private CircleImageView grantAvatar0, grantAvatar1, grantAvatar2;

	private ImageView headerIcon;

	private TextView grantMoreText, grantTextView;

	private ViewGroup grantInfoLayout, grantNullLayout;

	private View grantMoreLayout;

	private View grantNullGoView;

	private ScrollbarListView grantListView;

	private GrantedBookAdapter grantAdapter;

	private SpecialSeries series;

	private BookListAdapter2 bookListAdapter;

	/**
	 * Ids of the loaded books in list order; AddBookGroupTask receives this list as the content of
	 * the new shelf group.
	 */
	private List<String> bookIds;

	private TextView collectCountText, headerTitleText, headerDescText, createUserName, createTimeText;

	private ImageView collectCheckImage;

	private CircleImageView createUserIcon;

	/**
	 * Written by bindSeriesSummary from the server and changed by updateCollectState. finish hands
	 * it back to the caller as "collect_count".
	 */
	private int collectCount;

	private String seriesId;

	ShareHelper shareHelper=null;

	/**
	 * Defaults to 0 when the extra is absent. -1, which createIntentForSpecial passes, makes
	 * finish skip setResult.
	 */
	private int pageIndex = 0;

	/**
	 * Taken from the Intent. It hides the reward entry points before the series loads;
	 * isOwnPublish is worked out later from the loaded summary.
	 */
	private boolean myPublish = false;

	private boolean myCollected = false;

	private boolean isOwnPublish = false;

	/**
	 * Guards loadSeriesDetail so that only one SpecialSeriesTask runs at a time; the task's
	 * onFinally clears it.
	 */
	private boolean loadingSeries = false;

	/**
	 * Set before a ShelfActionTask starts and cleared in its onFinally, so repeated taps on
	 * collect send only one request at a time.
	 */
	private volatile boolean collecting = false;

	/**
	 * True from the start of addToBookshelf until the AddBookGroupTask finishes; onClick shows an
	 * in-progress toast instead of starting again.
	 */
	private boolean addingToShelf = false;

	/**
	 * Builds an Intent with only the series ID. page_index then falls back to 0, so finish still
	 * sets a result.
	 */
	public static Intent createIntentWithSeriesId(Context context, String seriesId) {
		Intent intent = new Intent(context, SpecialBookDetailsActivity.class);
		intent.putExtra("seriesId", seriesId);
		return intent;
	}

	/**
	 * Passes page index -1, which tells finish not to set any result.
	 */
	public static Intent createIntentForSpecial(Context context, Special special) {
		return createIntentForSpecialPage(context, special, -1);
	}

	public static Intent createIntentForSpecialPage(Context context, Special special, int pageIndex) {
		Intent intent = new Intent(context, SpecialBookDetailsActivity.class);
		intent.putExtra("seriesId", special.getSeriesID());
		intent.putExtra("page_index", pageIndex);
		return intent;
	}

	/**
	 * isLast makes loadSeriesDetail scroll the list to its end once loading finishes.
	 */
	public static Intent createIntentForSpecialLast(Context context, Special special, boolean isLast) {
		Intent intent = new Intent(context, SpecialBookDetailsActivity.class);
		intent.putExtra("seriesId", special.getSeriesID());
		intent.putExtra("isLast", isLast);
		return intent;
	}

	/**
	 * Also passes the caller's known publish and collect flags, which onCreate reads before any
	 * network data arrives.
	 */
	public static Intent createIntentForRelatedSeries(Context context, BookRelatedSeries series, int pageIndex) {
		Intent intent = new Intent(context, SpecialBookDetailsActivity.class);
		intent.putExtra("seriesId", series.getId());
		intent.putExtra("myPublish", series.isMyPublish());
		intent.putExtra("myCollected", series.isCollected());
		intent.putExtra("page_index", pageIndex);
		return intent;
	}

	@Override
	protected int getContentView() {
		return R.layout.act_special_book_details_new;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads every extra before the empty-ID check, so finish can use pageIndex even when setup
		// is skipped.
		pageIndex = getIntent().getIntExtra("page_index", 0);
		seriesId = getIntent().getStringExtra("seriesId");
		myPublish = getIntent().getBooleanExtra("myPublish", false);
		myCollected = getIntent().getBooleanExtra("myCollected", false);
		// Without a series ID nothing is inflated or loaded. This is why onDestroy null-checks
		// each adapter and the share helper.
		if (StringUtil.isEmpty(seriesId)) {
			return;
		}
		this.shareHelper=new ShareHelper(this);
		// The inflater must be loaded before initHeaderView and initFooterView, which both inflate
		// with it.
		loadInflater();
		initHeaderView();
		initFooterView();
		bookListAdapter = new BookListAdapter2(this);
		bookListView.setOnItemClickListener(this);
		bookListView.setAdapter(bookListAdapter);
		collectButton.setOnClickListener(this);
		addToShelfButton.setOnClickListener(this);
		// Stays disabled until refreshAddButtonState, run after the detail load, decides whether
		// any book is still missing from the shelf.
		addToShelfButton.setEnabled(false);
		loadGrantList();
		loadSeriesDetail(true);
		// A collected flag from the Intent wins; otherwise FavouriteTask's cache decides. When not
		// collected, updateCollectState takes 0 down to -1 and clamps it back to 0.
		updateCollectState(!myCollected ? FavouriteTask.isCached(seriesId) : true);
		umengPvTj("BookList_Detail_PV", "-");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bookListAdapter != null) {
			bookListAdapter.destroy();
		}
		if (grantAdapter != null) {
			grantAdapter.destroy();
		}
		if(shareHelper!=null){
			shareHelper.release();
		}
	}

	@Override
	public String getCurPageParams() {
		Map<String, String> params = new HashMap<String, String>();
		// Serialised as a one-entry JSON object such as {"id":"abc"} for seriesId "abc".
		params.put("id", seriesId);
		return GsonUtil.getGson().toJson(params);
	}

	@Override
	public void executeEvent(BaseEvent event) {
		super.executeEvent(event);
		// A eventSlotUpperV event triggers a reload of only the reward list, not the series
		// detail.
		if (event.getWhat() == SettingService.eventSlotUpperV) {
			loadGrantList();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// pos counts the header row. With one header, pos 1 gives tPos 0, the first book. tPos
		// equal to the adapter count is the footer row and is ignored.
		int headerCount = bookListView.getHeaderViewsCount();
		if (pos >= headerCount) {
			int tPos = pos - headerCount;
			if (tPos < 0 || tPos == bookListAdapter.getCount()) {
				return;
			}
			Object obj = bookListAdapter.getWrappedItem(tPos).getData();
			if (obj instanceof BookItem) {
				BookItem bookItem = (BookItem) obj;
				SF sfCode = getSfByIntent();
				// When the launching Intent carries no SF, the fixed code "020" is passed on to
				// the book page.
				if (sfCode == null) {
					sfCode = SF.create("020");
				}
				Intent intent = BookDetailsActivity.newIntentById(this, bookItem.getId(), bookItem.getTitle(),
						this.getClass().getSimpleName());
				SupperActivity.putSfToIntent(sfCode, intent);
				startActivity(intent);
			}
		}
	}

	@Override
	protected ActionBarMenu onActionBarCreate() {
		return new ActionBarMenu("书单详情");
	}

	@Override
	public void onActionBarClick(View v) {
		super.onActionBarClick(v);
		ActionBarMenu actionBarMenu = getActionBarMenu();
		// Child item 0 of the action bar is the share action. Before the series loads, a fixed
		// phrase is shared in place of its description.
		if (v == actionBarMenu.getChildItemView(0)) {
			String shareContent = series != null ? series.getSummary().getDesc() : "采摘书香，伴我成长。";
			shareHelper.setShareContent(shareContent,null,null);
			shareHelper.onShareClicked();
		}
	}

	@Override
	public void finish() {
		// Only callers that passed a real page index get RESULT_OK with the page index and the
		// current collect count.
		if (pageIndex != -1) {
			Intent intent = new Intent();
			intent.putExtra("page_index", pageIndex);
			intent.putExtra("collect_count", collectCount);
			setResult(Activity.RESULT_OK, intent);
		}
		super.finish();
	}

	private void initHeaderView() {
		// Inflated with bookListView as parent but not attached, so the header gets list layout
		// params. addHeaderView below adds it as the list's first row.
		View headerView = inflater.inflate(R.layout.layout_special_book_list_details_header, bookListView, false);
		headerIcon = (ImageView) headerView.findViewById(R.id.special_bld_header_icon);
		headerTitleText = (TextView) headerView.findViewById(R.id.special_bld_header_special_book_title);

		headerDescText = (TextView) headerView.findViewById(R.id.special_bld_header_desc);

		createUserIcon = (CircleImageView) headerView
				.findViewById(R.id.layout_special_book_list_details_header_create_user_icon);
		createUserIcon.setOnClickListener(this);

		createUserName = (TextView) headerView.findViewById(R.id.layout_special_book_list_details_header_create_user_name);
		createTimeText = (TextView) headerView.findViewById(R.id.layout_special_book_list_details_header_create_time);
		collectCheckImage = (ImageView) headerView
				.findViewById(R.id.layout_special_book_list_details_header_is_collect_cb);
		collectCountText = (TextView) headerView.findViewById(R.id.layout_special_book_list_details_header_collect_count_tv);

		bookListView.addHeaderView(headerView);

	}

	/**
	 * Called from the SpecialSeriesTask success callback, so series is never null here; only the
	 * summary is checked.
	 */
	private void bindSeriesSummary() {
		SpecialSeries.BookSeriesSummary summary = series.getSummary();
		if (summary != null) {
			// 设置图片
			if (StringUtil.isNotEmpty(summary.getImg())) {
				// Padding is 0 dp, so the banner is full screen width by half that height; a 1080
				// px screen gives 1080 × 540.
				int screenWidth = SupperApplication.getScreenWidth();
				int padding = ScreenUtil.dip2px(this, 0);
				int calau = padding * (1 + 1);
				int itemWidth = (screenWidth - calau) / 1;
				int itemHight = itemWidth / 2;
				ImageUtil.setLayoutParamsByPX(headerIcon, itemWidth, itemHight);
				// If building the CDN URL or loading the image throws, the banner is hidden rather
				// than left empty.
				try {
					String url = ApiClient.appendUrlForCDN(summary.getImg());
					ImageLoaderUtil.displayImage(url, url, headerIcon, R.drawable.ic_book_default_hor);
					headerIcon.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					headerIcon.setVisibility(View.GONE);
				}
			} else {
				headerIcon.setVisibility(View.GONE);
			}
			// 设置日期
			String createDate = summary.getCreateDate();
			if (StringUtil.isNotEmpty(createDate)) {
				// Keeps the text before the first space and turns each slash into a dot, so "a/b/c
				// x" shows as "a.b.c".
				String realCreateDate = createDate.split(" ")[0];
				createTimeText.setText(realCreateDate.replaceAll("/", "."));
			} else {
				createTimeText.setText("");
			}

			// 设置标题
			headerTitleText.setText(summary.getName());
			// 设置描述
			headerDescText.setText("“ " + StringUtil.decode(summary.getDesc()) + " ”");
			// 设置发布者
			createUserName.setText(summary.getNickName());
			// 设置头像
			if (StringUtil.isNotEmpty(summary.getIcon())) {
				try {
					String url = ApiClient.appendUrlForCDN(summary.getIcon());
					ImageLoaderUtil.displayImage(url, url, createUserIcon, R.drawable.ic_user_default);
				} catch (Exception e) {
				}
			}
			// 设置被收藏数
			collectCount = summary.getNum();
			if (collectCount > 0) {
				collectCheckImage.setColorFilter(0xFF529BFF);
				collectCountText.setTextColor(0xFF529BFF);
			} else {
				collectCheckImage.setColorFilter(0xFF919191);
				collectCountText.setTextColor(0xFF919191);
			}
			collectCountText.setText(String.valueOf(collectCount));
			// 是不是本人发布的书单
			User user = AppPreferences.getUser();
			// User IDs are compared without regard to case. The owner's own list hides the reward
			// button and its divider, and onClick uses isOwnPublish to refuse self-collecting.
			if (user != null
					&& StringUtil.toLowerCase(user.getUserID()).equals(
							StringUtil.toLowerCase(this.series.getSummary().getUserID()))) {
				isOwnPublish = true;
				grantTextView.setVisibility(View.GONE);
				grantLine1.setVisibility(View.GONE);
			}
		}
	}

	private void initFooterView() {
		// Inflated with no parent and added as a list footer, so the reward section scrolls after
		// the last book.
		View footerView = inflater.inflate(R.layout.footer_special_book_details_list, null);
		grantInfoLayout = (ViewGroup) footerView.findViewById(R.id.act_special_book_detail_grant_info_layout);
		grantNullLayout = (ViewGroup) footerView.findViewById(R.id.act_special_book_detail_grant_null_layout);

		grantLine0 = footerView.findViewById(R.id.act_special_book_detail_grant_line0);
		grantLine1 = footerView.findViewById(R.id.act_special_book_detail_grant_line1);
		
		grantMoreLayout = footerView.findViewById(R.id.act_special_book_detail_grant_more);
		grantAvatar0 = (CircleImageView) footerView.findViewById(R.id.act_special_book_detail_grant_more_0);
		grantAvatar1 = (CircleImageView) footerView.findViewById(R.id.act_special_book_detail_grant_more_1);
		grantAvatar2 = (CircleImageView) footerView.findViewById(R.id.act_special_book_detail_grant_more_2);
		grantMoreText = (TextView) footerView.findViewById(R.id.act_special_book_detail_grant_more_text);
		grantTextView = (TextView) footerView.findViewById(R.id.act_special_book_detail_grant_tv);
		grantNullGoView = footerView.findViewById(R.id.act_special_book_detail_grant_null_go);
		grantListView = (ScrollbarListView) footerView.findViewById(R.id.act_special_book_detail_grant_list_view);

		grantTextView.setOnClickListener(this);
		grantMoreLayout.setOnClickListener(this);
		grantNullGoView.setOnClickListener(this);
		grantAdapter = new GrantedBookAdapter(this);
		grantListView.setAdapter(grantAdapter);
		// Uses the Intent flag, so the reward entry points are hidden before any network data
		// arrives.
		if (myPublish) {
			grantTextView.setVisibility(View.GONE);
			grantNullGoView.setVisibility(View.GONE);
		}
		bookListView.addFooterView(footerView);
	}

	@Override
	public void onClick(View view) {
		// All three reward views open the same granted list, carrying the ownership flag found
		// after loading. Only two of them log a click event.
		if (view == grantTextView || view == grantMoreLayout || view == grantNullGoView) {
			BookRelatedSeries series = new BookRelatedSeries();
			series.setId(seriesId);
			series.setMyPublish(isOwnPublish);
			startActivity(SpecialBookGrantedListActivity.newIntentForRelatedSeries(this, series));
			if (view == grantTextView) {
				logClickEvent("我要打赏");
			} else if (view == grantMoreLayout) {
				logClickEvent("更多打赏");
			}
		} else if (view == collectButton) {
			// Guests are sent to login before any collect request is made.
			if (isTempUser()) { // 未登录
				startActivity(LoginActivityNew.getLoginIntent(SpecialBookDetailsActivity.this));
			} else {
				if (isOwnPublish) {
					ToastUtil.show(this, "自己不能收藏自己发表的书单哟！");
				} else {
					// The button tag holds the current state, set by updateCollectState: "1" means
					// collected, so a tap sends action 2 (cancel). Any other tag, or none, sends
					// action 1 (collect).
					boolean isAddCollect = view.getTag() != null ? !"1".equals(view.getTag().toString()) : true;
					if (isAddCollect) {
						requestCollect(1);
						logClickEvent("收藏书单");
					} else {
						requestCollect(2);
						logClickEvent("取消书单");
					}
				}
			}
		} else if (view == addToShelfButton) {
			if (addingToShelf) {
				ToastUtil.show(this, "操作中...", 1);
			} else {
				// Only the network check blocks the add. The click is logged whether or not the
				// add started.
				if (NetworkUtil.isAvailable(this)) {
					ToastUtil.show(this, "正在为你添加到书架", 1);
					addToBookshelf();
				} else {
					ToastUtil.show(this, "网络不可用,请检测");
				}
				logClickEvent("加入书架");
			}
		} else if (view == createUserIcon && AppPreferences.getUmengConfig().getA2() == 1) {
			startActivity(PersonHomePageActivityNew.createIntent(this, getSeriesOwnerId()));
		}
	}

	private void logClickEvent(String label) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("BookList_Detail_Click", label);
		PlatformUtil.onEventWithMap(this, "BookList_Detail_Click", map);
	}

	private void loadSeriesDetail(boolean showProgress) {
		if (!loadingSeries) {
			loadingSeries = true;
			if (showProgress) {
				showProgressDialog("");
			}
			// On success the books are appended to the adapter and bookIds is rebuilt from
			// scratch. A null result leaves series and the list unchanged.
			SpecialSeriesTask task = new SpecialSeriesTask(this, seriesId) {
				@Override
				protected void onSuccess(SpecialSeries t) throws Exception {
					super.onSuccess(t);
					if (t != null) {
						series = t;
						bindSeriesSummary();
						List<BookItem> items = series.getItems();
						if (items != null && items.size() != 0) {
							if (bookListAdapter != null) {
								if (bookIds == null) {
									bookIds = new ArrayList<String>();
								}
								bookIds.clear();
								int len = items.size();
								for (int i = 0; i < len; i++) {
									BookItem item = items.get(i);
									bookListAdapter.addItem(item, null);
									bookIds.add(item.getId());
								}
								bookListAdapter.notifyDataSetChanged();
							}
						}
					}
				}

				@Override
				protected void onFinally() throws RuntimeException {
					super.onFinally();
					loadingSeries = false;
					closeProgressDialog();
					// The shelf check runs here, after the books are in the adapter, because it
					// compares the shelf against the adapter count. It also runs when the load
					// fails.
					refreshAddButtonState();
					boolean move2Last = getIntent().getBooleanExtra("isLast", false);
					if (move2Last) {
						// Selecting the adapter count, with one header row ahead of the books,
						// lands on the last book row.
						bookListView.setSelection(bookListAdapter.getCount());
					}
				}

			};
			task.execute();
		}
	}

	/**
	 * Applies a confirmed state change to the count, both collect icons and the button tag. The
	 * count is clamped at 0 on removal, and its colour depends on whether it is above 0.
	 */
	private void updateCollectState(boolean collected) {
		if (collected) {
			collectCount++;
			collectCheckImage.setImageResource(R.drawable.ic_book_collect);
			collectFlagImage.setImageResource(R.drawable.ic_book_collect);
			collectButton.setTag("1");
		} else {
			collectCount--;
			collectCheckImage.setImageResource(R.drawable.ic_book_collectting);
			collectFlagImage.setImageResource(R.drawable.ic_book_collectting);
			collectButton.setTag("0");
			if (collectCount < 0) {
				collectCount = 0;
			}
		}

		collectCountText.setText("" + collectCount);
		if (collectCount <= 0) {
			collectCheckImage.setColorFilter(0xFF919191);
			collectCountText.setTextColor(0xFF919191);
		} else {
			collectCheckImage.setColorFilter(0xFF529BFF);
			collectCountText.setTextColor(0xFF529BFF);
		}
	}

	private void requestCollect(int action) {
		if (!collecting) {
			collecting = true;
			// The 2 is passed unchanged to ShelfActionTask. action is 1 or 2 as chosen in onClick,
			// and getAction() reads it back in the callback.
			final ShelfActionTask shelfActionTask = new ShelfActionTask(this, seriesId, 2, action) {
				@Override
				protected void onSuccess(Boolean t) throws Exception {
					super.onSuccess(t);
					// Only an explicit true counts as success; null or false shows the same
					// failure toast as an exception.
					if (t != null && t) {
						switch (getAction()) {
						case 1:
							ToastUtil.show(SpecialBookDetailsActivity.this.getApplicationContext(), "收藏成功");
							updateCollectState(true);
							break;
						case 2:
							ToastUtil.show(SpecialBookDetailsActivity.this.getApplicationContext(), "取消收藏");
							updateCollectState(false);
							break;
						default:
							ToastUtil.show(SpecialBookDetailsActivity.this.getApplicationContext(), "无效操作");
							break;
						}
					} else {
						ToastUtil.show(SpecialBookDetailsActivity.this.getApplicationContext(), "操作失败，稍后再试");
					}
				}

				@Override
				protected void onException(Exception e) throws RuntimeException {
					super.onException(e);
					ToastUtil.show(SpecialBookDetailsActivity.this.getApplicationContext(), "操作失败，稍后再试");
				}

				@Override
				protected void onFinally() throws RuntimeException {
					super.onFinally();
					collecting = false;
				}
			};
			shelfActionTask.execute();
		}
	}

	/**
	 * Only indices 0 to 2 go into the reward list adapter, so the list shows at most three rows.
	 */
	private void bindGrantAdapterItem(int index, ExcetionalSeries excetionalSeries) {
		if (index > 2) {
			return;
		}
		grantAdapter.addItem(excetionalSeries, null);
	}

	/**
	 * Indices 3 to 5 fill the three small avatars: index 3 gives case 1, avatar 0; index 5 gives
	 * case 3, avatar 2.
	 */
	private void bindGrantImage(int index, ExcetionalSeries excetionalSeries) {
		if (index <= 2 || index >= 6) {
			return;
		}
		switch (index - 2) {
		case 1:
			loadImage(excetionalSeries.getIcon(), grantAvatar0);
			break;
		case 2:
			loadImage(excetionalSeries.getIcon(), grantAvatar1);
			break;
		case 3:
			loadImage(excetionalSeries.getIcon(), grantAvatar2);
			break;
		}
	}

	/**
	 * An empty URL or a failed load falls back to the default user image, so reused avatars never
	 * keep an old picture.
	 */
	private void loadImage(String url, ImageView imageView) {
		if (StringUtil.isEmpty(url)) {
			imageView.setImageResource(R.drawable.ic_user_default);
		} else {
			try {
				ImageLoaderUtil.displayImage(url, url, imageView, R.drawable.ic_user_default);
			} catch (Exception e) {
				imageView.setImageResource(R.drawable.ic_user_default);
			}
		}
	}

	/**
	 * With more than three rewarders, the "more" row appears. Its text margin grows by 25 dp per
	 * avatar filled: 4 gives 45 dp, 5 gives 70 dp, and 6 or more gives 95 dp.
	 */
	private void updateGrantCount(int count) {
		if (count == 0) {
			grantLine1.setVisibility(View.GONE);
		} else {
			grantLine1.setVisibility(View.VISIBLE);
		}
		if (count > 3) {
			grantLine0.setVisibility(View.VISIBLE);
			grantMoreLayout.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) grantMoreText.getLayoutParams();
			int left = 0;
			switch (count) {
			case 4:
				left = ScreenUtil.dip2px(this, 45);
				break;
			case 5:
				left = ScreenUtil.dip2px(this, 70);
				break;
			case 6:
				left = ScreenUtil.dip2px(this, 95);
				break;
			default:
				left = ScreenUtil.dip2px(this, 95);
				break;
			}
			layoutParams.setMargins(left, 0, 0, 0);
			grantMoreText.setText("等" + count + "人打赏");
		} else {
			grantLine0.setVisibility(View.GONE);
			grantMoreLayout.setVisibility(View.GONE);
		}
	}

	private void loadGrantList() {
		// Loads the reward list with index 1. It also runs again from executeEvent, so the adapter
		// is cleared before it is refilled.
		ExsLoadTask exsLoadTask = new ExsLoadTask(this, seriesId, 1) {
			@Override
			protected void onSuccess(Exs t) throws Exception {
				super.onSuccess(t);
				// Skips view updates once the activity is destroyed or no result came back.
				if (isSelfDestoryed() || t == null) {
					return;
				}
				List<ExcetionalSeries> exs = t.getExs();
				if (exs == null || exs.size() == 0) {
					// An empty first page swaps the reward area for the empty-state layout, which
					// the owner does not see.
					if (this.getIndex() == 1) {
						grantInfoLayout.setVisibility(View.GONE);
						grantNullLayout.setVisibility(myPublish ? View.GONE : View.VISIBLE);
					}
					return;
				}
				grantAdapter.clearItems();
				int len = exs.size();
				updateGrantCount(len);
				int i = 0;
				for (ExcetionalSeries item : exs) {
					// Only the first six rewarders are bound: three list rows and three avatars.
					// updateGrantCount still receives the full size for its text.
					if (i >= 6) {
						break;
					}
					bindGrantAdapterItem(i, item);
					bindGrantImage(i, item);
					i++;
				}
				if (grantAdapter.getCount() == 0) {
					grantInfoLayout.setVisibility(View.GONE);
					grantNullLayout.setVisibility(myPublish ? View.GONE : View.VISIBLE);
				} else {
					grantInfoLayout.setVisibility(View.VISIBLE);
					grantNullLayout.setVisibility(View.GONE);
				}

				grantAdapter.notifyDataSetChanged();

			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();

				// A page view stat is recorded whether the reward load succeeded or failed.
				SFHelper.addToDB(buildStatRecord(StatActionType.view, StatPageType.page_self.name(), null));
			}
		};
		exsLoadTask.execute();
	}

	private void addToBookshelf() {
		if (addingToShelf) {

		} else {
			addingToShelf = true;
			// Nothing is sent when the series has no books yet.
			if (bookIds == null || bookIds.size() == 0) {
				return;
			}
			// The new shelf group is named after the series and filled with bookIds. The 3 is
			// passed unchanged to AddBookGroupTask.
			BookGroup localBookGroup = new BookGroup(series.getSummary().getName());
			AddBookGroupTask addBookGroupTask = new AddBookGroupTask(this, localBookGroup, 3, bookIds) {
				@Override
				protected void onSuccess(BookGroup t) throws Exception {
					super.onSuccess(t);
					if (t != null) {
						// On success the button shows the added state and other screens are told
						// the book list changed. The flag is cleared in onFinally either way.
						setAddedToBookshelfState();
						notifyBookListChanged();
					}
				}

				@Override
				protected void onFinally() throws RuntimeException {
					super.onFinally();
					addingToShelf = false;
				}
			};
			addBookGroupTask.execute();

			Map<String, Object> map = new HashMap<String, Object>();
			// The click stat carries the full list of book IDs, serialised to JSON by
			// buildStatRecord.
			map.put("book_id", bookIds);
			SFHelper.addToDB(buildStatRecord(StatActionType.click, "加入书架_button", map));

		}
	}

	private void refreshAddButtonState() {
		// SearchHistoryTask returns a map whose keys are matched against each book ID lowercased.
		new SearchHistoryTask(this) {
			@Override
			protected void onSuccess(Map<String, String> t) throws Exception {
				super.onSuccess(t);
				if (bookListAdapter == null || bookListAdapter.getCount() < 0) {
					setAddedToBookshelfState();
					return;
				}
				// A map smaller than the book count cannot hold every book, so the button is
				// enabled without scanning. For example, 3 entries and 5 books enables it at once.
				if (t == null || t.size() == 0 || t.size() < bookListAdapter.getCount()) {
					addToShelfButton.setEnabled(true);
					return;
				}
				int hasInt = 0;
				boolean hasAll = false;
				for (int i = 0; i < bookListAdapter.getCount(); i++) {
					Object obj = bookListAdapter.getWrappedItem(i).getData();
					if (obj instanceof BookItem) {
						BookItem bookItem = (BookItem) obj;
						if (bookItem != null && t.containsKey(StringUtil.toLowerCase(bookItem.getId()))) {
							hasInt++;
						}
					}
				}
				// The button shows "added" only when every book's ID is found in the map; one
				// missing book keeps it enabled.
				hasAll = hasInt == bookListAdapter.getCount();
				if (hasAll) {
					setAddedToBookshelfState();
				} else {
					addToShelfButton.setEnabled(true);
				}
			}
		}.execute();
	}

	/**
	 * Disables the button and greys its icon and text; nothing in this class turns it back.
	 */
	private void setAddedToBookshelfState() {
		addToShelfButton.setEnabled(false);
		addToShelfImage.setColorFilter(0xFF919191);
		addToShelfText.setText("已加入书架");
		addToShelfText.setTextColor(0xFF919191);
	}

	// 获取书单发布者用户ID
	private String getSeriesOwnerId() {
		// Returns an empty string until the series summary has loaded.
		return series != null && series.getSummary() != null ? series.getSummary().getUserID() : "";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every activity result to UMShareAPI so share callbacks started by ShareHelper
		// are delivered.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Every stat from this page uses the same page type, the parent page and the series ID. Action
	 * parameters are added as JSON only when present.
	 */
	public StatRecord buildStatRecord(StatActionType actionType, String target, Object params) {
		StatRecord statRecord = StatRecord.getNewInstance();
		statRecord.setPage(StatPageType.shu_dan_xiang_qing.name()); // set当前页面
		statRecord.setParentPage(this.getParentPage());
		if (params != null) {
			statRecord.setActionParams(GsonUtil.getGson().toJson(params));
		}
		statRecord.addParamForPage("series_id", seriesId); // 添加参数
		statRecord.setAction(actionType.name()); // 行为
		statRecord.setTarget(target);
		return statRecord;
	}
}
