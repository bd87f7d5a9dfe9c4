/*
 * Shows one discussion post as a list header (author, content, rating, an optional book card and
 * up to three praise avatars) above a paged list of replies, and lets the user praise the post or
 * reply to it or to one reply. The "action" code 0 to 3 written by the intent factories decides
 * the action-bar title, which header parts appear and the request type passed to the reply and
 * praise tasks. loadPage runs a DiscussTask whose callbacks bind the header once, replace or
 * append reply items and track whether the last page was reached, while isPageLoading drops
 * overlapping loads. A global-layout listener swaps the bottom count bar for the reply input when
 * the keyboard is up, and the reply target id is shared between that listener, the item-click
 * handlers and sendReply. After a successful reply or praise the new counts are posted as an event
 * addressed to the screen named by the "from" extra.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.NumberUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.ReplyListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ReaderStyle;
import com.pelverix.exception.UserNotReallyValid;
import com.pelverix.model.DiscussResult;
import com.pelverix.model.User;
import com.pelverix.model.UserItem;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.service.SettingService;
import com.pelverix.task.DiscussTask;
import com.pelverix.task.bookclub.PraiseCheckTask;
import com.pelverix.task.bookclub.RequestType;
import com.pelverix.task.bookclub.SendBookCommentTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.KeyBoardManager;
import com.pelverix.util.PlatformUtil;
import com.pelverix.util.TextSpanUtil;
import com.pelverix.widget.ExpandableSpanTextView;

import java.util.HashMap;
import java.util.List;

import roboguice.inject.InjectView;

import api.ApiClient;
import com.pelverix.adapter.AdapterItem2;
import com.pelverix.adapter.ItemClickListener;

/**
 * 书评详情界面
 * 
 */
public class DiscussDetailActivity extends SupperActivity implements View.OnClickListener,
                                                         AdapterView.OnItemClickListener,
                                                         PullToRefreshListView.OnRefreshListener {

	/**
	 * Action 0 carries no title, so onActionBarCreate falls back to its fixed title, and
	 * getRequestType maps this action to RequestType.Seek.
	 */
	public static Intent createCommentIntent(Context context, String discussId, String from) {
		Intent intent = new Intent(context, DiscussDetailActivity.class);
		intent.putExtra("action", 0);
		intent.putExtra("id", discussId);
		intent.putExtra("from", from);
		return intent;
	}

	/**
	 * Action 1 shows the rating bar in bindHeader and uses RequestType.Comment for replies and
	 * praise.
	 */
	public static Intent createTitledIntent(Context context, String discussId, String title,
			String from) {
		Intent intent = new Intent(context, DiscussDetailActivity.class);
		intent.putExtra("action", 1);
		intent.putExtra("title", title);
		intent.putExtra("id", discussId);
		intent.putExtra("from", from);
		return intent;
	}

	/**
	 * Action 2 makes bindHeader set isAlbum, which shows the book card when the header has a book
	 * and switches updateHeaderVisibility to its album rules; the request type is Comment.
	 */
	public static Intent createChapterIntent(Context context, String discussId, String title,
			String from) {
		Intent intent = new Intent(context, DiscussDetailActivity.class);
		intent.putExtra("action", 2);
		intent.putExtra("title", title);
		intent.putExtra("id", discussId);
		intent.putExtra("from", from);
		return intent;
	}

	/**
	 * Action 3 hides the rating bar and uses RequestType.Chapter; onCreate applies the night theme
	 * only for this action.
	 */
	public static Intent createSpecialIntent(Context context, String discussId, String title,
			String from) {
		Intent intent = new Intent(context, DiscussDetailActivity.class);
		intent.putExtra("action", 3);
		intent.putExtra("title", title);
		intent.putExtra("id", discussId);
		intent.putExtra("from", from);
		return intent;
	}

	/**
	 * Root container; the keyboard listener reads the visible window frame through it, and a
	 * first-page load failure puts the retry view into it.
	 */
	@InjectView(R.id.act_bcsd_layout_container)
	ViewGroup layoutContainer;

	/**
	 * Header and footer views are added in initHeader and initFooter before setAdapter is called
	 * in onCreate.
	 */
	@InjectView(R.id.act_bcsd_list)
	PullToRefreshListView commentListView;

	/**
	 * Bar with the like and comment counts; the keyboard listener shows it only while the keyboard
	 * is down.
	 */
	@InjectView(R.id.act_bcsd_bottom_layout_well_comment)
	LinearLayout layoutCommentBottomBar;

	@InjectView(R.id.act_bcsd_bottom_layout_like)
	View layoutLikeGroup;

	@InjectView(R.id.act_bcsd_bottom_layout_like_icon)
	ImageView imageViewLike;

	/**
	 * Praise count on the bottom bar, written by addPraiseAvatar only while praiseCount is
	 * positive.
	 */
	@InjectView(R.id.act_bcsd_bottom_layout_like_text)
	TextView textViewLike0;

	// 评论显示模块
	@InjectView(R.id.act_bcsd_bottom_layout_comment)
	View layoutCommentGroup;

	// 评论数文本
	@InjectView(R.id.act_bcsd_bottom_layout_comment_text)
	TextView textViewComment0;

	// 回复编辑框显示模块
	@InjectView(R.id.act_bcsd_bottom_layout_replay)
	LinearLayout mBottomInputLayout;

	/**
	 * Reply text; its hint names the reply target and is reset to the default when the keyboard
	 * closes with no text.
	 */
	@InjectView(R.id.act_bcsd_bottom_layout_replay_edit)
	EditText mReplyEditText;

	@InjectView(R.id.act_bcsd_bottom_layout_send_reply)
	TextView buttonSend;

	/**
	 * Holds the reply items; cleared on a page-1 load and appended to on later pages.
	 */
	private ReplyListAdapter commentAdapter;

	private CircleImageView imageViewHeader;
	private TextView textViewName;
	private TextView textViewSign;
	private RatingBar ratingBar;

	// 数据空布局
	private LinearLayout layoutEmpty;

	// 点赞次数前缀布局,此布局下有点赞头像控件
	private View layoutPraiseMainView;

	// 分隔线
	private View viewPointDivider, viewPointDivider2;

	// 点赞头像模块
	private LinearLayout layoutPraiseAvatar;

	// 评论内容简述
	private ExpandableSpanTextView textViewComment;

	/**
	 * "All shown" footer, hidden at start and made visible by onBottomRefresh only after the end
	 * is reached with more than 3 adapter items.
	 */
	private TextView footer;
	// 点赞人数显示控件
	private TextView textViewLike2;

	/**
	 * id is the post id from the intent; replyToId is the reply being answered, null meaning the
	 * post itself; fromWhere is the target location of count events.
	 */
	private String id, replyToId, fromWhere;

	/**
	 * -1 when the extra is missing, which makes onCreate call finish.
	 */
	private int action;

	/**
	 * Stored only at the end of the first header bind; book-card and author-avatar clicks do
	 * nothing while it is null.
	 */
	private DiscussResult.HeaderEntity headerEntity;

	private View headerView;

	/**
	 * Last page index whose list came back non-empty; onBottomRefresh asks for page + 1.
	 */
	private int page = 1;

	/**
	 * isNoMore comes from the task's end callback; firstLoad lets bindHeader do its one-time work
	 * only on the first non-null header.
	 */
	private boolean isNoMore = false, firstLoad = true;

	/**
	 * isPageLoading is true from the start of loadPage until the task's onFinally; isNight is set
	 * only by applyNightTheme.
	 */
	private boolean isNight = false, isPageLoading = false, isUseDiskGuaHao = false;

	/**
	 * Last measured keyboard height, so the listener acts only when the height changes and not on
	 * every layout pass.
	 */
	private int preKeyboardHeight = 0;

	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			Rect r = new Rect();
			layoutContainer.getWindowVisibleDisplayFrame(r);
			int screenHeight = SupperApplication.getScreenHeight();
			// Keyboard height is the screen height minus the bottom of the visible frame, e.g.
			// screen 1920 and r.bottom 1100 give 820, which is above 1920 / 3 = 640, so the
			// keyboard counts as up.
			int keyboardHeight = screenHeight - r.bottom;
			if (preKeyboardHeight != keyboardHeight) {
				preKeyboardHeight = keyboardHeight;
				boolean isKeyBoardUp = keyboardHeight > screenHeight / 3;
				if (isKeyBoardUp) {
					layoutCommentBottomBar.setVisibility(View.GONE);
					mBottomInputLayout.setVisibility(View.VISIBLE);
				} else {
					// 键盘不可见
					mBottomInputLayout.setVisibility(View.GONE);
					layoutCommentBottomBar.setVisibility(View.VISIBLE);

					// 如果没有文本
					if (TextUtils.isEmpty(mReplyEditText.getText())) {
						mReplyEditText.setHint("加入讨论吧");
						replyToId = null;
					}

				}
			}
		}
	};

	/**
	 * Both counts are first set from the header and then raised by one locally after each
	 * successful reply or praise.
	 */
	private int commentCount = 0, praiseCount = 0;
	private boolean isAlbum = false;

	@Override
	protected int getContentView() {
		return R.layout.act_book_club_special_details;
	}

	@Override
	protected ActionBarMenu onActionBarCreate() {
		// id, action and fromWhere are assigned only here, so the checks and loads in onCreate
		// depend on this method having run first.
		id = getIntent().getStringExtra("id");
		action = getIntent().getIntExtra("action", -1);
		fromWhere = getIntent().getStringExtra("from");
		// Only action 0 keeps this fixed title; the other actions use the "title" extra as given.
		String title = "书荒互助";
		if (action != 0)
			title = getIntent().getStringExtra("title");
		return new ActionBarMenu(title);
	}

	/**
	 * Does nothing unless the reader style is night; the action-bar recolouring is posted to the
	 * global view's queue and any exception inside it is swallowed.
	 */
	private void applyNightTheme() {
		if (!ReaderStyle.isNight())
			return;
		isNight = true;
		commentListView.setDivider(getResources().getDrawable(R.drawable.inset_padding_divider_night));
		if (getActionBarMenu() != null) {
			getGlobalView().post(new Runnable() {

				@Override
				public void run() {
					try {
						ActionBarMenu actionBarMenu = getActionBarMenu();
						int fontColor = getResources().getColor(R.color.col_353C46);
						int backgroundColor = getResources().getColor(R.color.col_101418);
						actionBarMenu.getViewGroup().setBackgroundColor(backgroundColor);
						actionBarMenu.getIconView().setColorFilter(fontColor);
						actionBarMenu.getTitleView().setTextColor(fontColor);
						actionBarMenu.getBorderView().setBackgroundColor(backgroundColor);
						// The status-bar colour and back ripple are applied only on Lollipop or
						// later.
						if (PlatformUtil.isAtLeastLollipop()) {
							getWindow().setStatusBarColor(backgroundColor);
							setBackClickRipple(actionBarMenu.getLeftLayout(), R.drawable.back_ripple_xdf_night);
						}
					} catch (Exception e) {
					}
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing action or empty id closes the screen.
		if (action == -1 || StringUtil.isEmpty(id)) {
			finish();
		}

		isUseDiskGuaHao = AppPreferences.getUmengConfig().getOpenDiskGuaHao() == 1;
		commentAdapter = new ReplyListAdapter(this);

		// The night theme is tried only for action 3 opened from a "from" name containing the
		// chapter discussion screen, and the adapter shows authors only when night mode took
		// effect.
		if (action == 3 && getIntent().getStringExtra("from").contains("BookReadChapterDiscussActivity")) {
			applyNightTheme();
			commentAdapter.setShowAuthor(isNight);
		}

		// The inflater is loaded before initHeader, which inflates the header with it.
		this.loadInflater();

		initHeader();

		initFooter();

		commentListView.setAdapter(commentAdapter);

		layoutLikeGroup.setOnClickListener(this);

		layoutCommentGroup.setOnClickListener(this);

		buttonSend.setOnClickListener(this);

		commentListView.setOnRefreshListener(this);

		commentListView.setOnItemClickListener(this);

		/* 输入框文本框监听 */
		mReplyEditText.addTextChangedListener(mReplyTextWatcher);

		/* 加载列表开始监听是否有键盘弹出 */

		this.loadPage(1, true);
		this.registerKeyboardListener();

		// In night mode the send button, the bottom bar and the divider views get night colours
		// and tag strings; day mode only sets the disabled send-button look.
		if (isNight) {
			buttonSend.setTextColor(0xff1c232c);
			buttonSend.setBackgroundResource(R.drawable.sh_book_detail_comment_replay_night);
			buttonSend.setTag("sx:ls_chapter_discuss_list_item_time:textColor");
			layoutContainer.setTag("sx:ls_item_background_col:background");
			imageViewLike.setTag("sx:ls_chapter_discuss_list_bottom_reply:tint");
			textViewLike0.setTag("sx:ls_chapter_discuss_list_bottom_reply:textColor");
			textViewComment0.setTag("sx:ls_chapter_discuss_list_bottom_reply:textColor");
			findViewById(R.id.act_bcsd_bottom_layout_comment_icon).setTag("sx:ls_chapter_discuss_list_bottom_reply:tint");
			mReplyEditText.setTag("sx:ls_chapter_discuss_list_item_time:textColorHint");
			findViewById(R.id.act_bcsd_layout_bottom_divider).setTag("sx:ls_fg_book_mark_lv_item_divider:background");
			findViewById(R.id.act_bcsd_bottom_line).setTag("sx:ls_fg_book_mark_lv_item_divider:background");
		} else {
			buttonSend.setTextColor(0xff919191);
			buttonSend.setBackgroundResource(R.drawable.sh_book_detail_comment_replay);
		}

		// Without a stored user the user id is empty and the like button keeps its layout state;
		// otherwise it is disabled with the liked icon when PraiseCheckTask.isPraised reports this
		// post for that user.
		User tempUser = AppPreferences.getUser();
		String userID = tempUser == null ? "" : tempUser.getUserID();
		if (!StringUtil.isEmpty(userID)) {
			if (PraiseCheckTask.isPraised(userID, id)) {
				layoutLikeGroup.setEnabled(false);
				imageViewLike.setImageResource(R.drawable.ic_book_liked_new);
			} else {
				layoutLikeGroup.setEnabled(true);
				imageViewLike.setImageResource(R.drawable.ic_book_like_new);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == layoutLikeGroup) {
			likeDiscuss();
			trackEvent("Comment_Detail_Click", "点赞");
		} else if (v == layoutCommentGroup) {
			// Temporary users are sent to login instead of getting the reply keyboard.
			if (isTempUser()) {
				startActivity(LoginActivityNew.getLoginIntent(this));
			} else {
				KeyBoardManager.getInstance(this).showSoftInput(mReplyEditText);
				trackEvent("Comment_Detail_Click", "评论");
			}
		}else if (v == buttonSend) {
			// Whitespace-only input trims to empty and is rejected with a toast before any
			// request.
			String content = mReplyEditText.getText().toString().trim();
			if (StringUtil.isEmpty(content)) {
				ToastUtil.show(this, "回复不能为空！");
				return;
			}
			this.sendReply(content);
		}else if(v==bookLayout){
			// bookLayout gets this listener only in bindHeader for album posts that have a book,
			// and an empty book id opens nothing.
			if(headerEntity!=null){
				BookItem bookItem=headerEntity.getBook();
				if(bookItem!=null){
					String bookID=bookItem.getId();
					if(StringUtil.isEmpty(bookID)){
						return;
					}
					startActivity(BookDetailsActivity.newIntentById(
							this, bookID, bookItem.getTitle(),this.getClass().getSimpleName()));
				}
			}
		}else if(v==imageViewHeader){
			if(headerEntity!=null){
				String userID=headerEntity.getUserId();
				// The author's home page opens only when the user id is non-empty and the config's
				// getA2() returns 1.
				if(StringUtil.isNotEmpty(userID)&& AppPreferences.getUmengConfig().getA2()==1){
					startActivity(PersonHomePageActivityNew.createIntent(this,userID));
				}
			}

		}
	}

	@Override
	public void onTopRefresh() {
		this.loadPage(1, false);
	}

	@Override
	public boolean onBottomRefresh() {
		// Returns false once the end was reached and shows the footer only above 3 items;
		// otherwise it starts the next page and returns true.
		boolean isHasMore = true;
		if (isNoMore) {
			if (commentAdapter.getCount() > 3) {
				footer.setVisibility(View.VISIBLE);
			}
			isHasMore = false;
		} else {
			this.loadPage(page + 1, false);
		}
		return isHasMore;
	}

	@Override
	public void onRetryButtonClick() {
		this.loadPage(1, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions count the header views, so a tap on the header gives a negative index and is
		// ignored.
		position = position - commentListView.getHeaderViewsCount();
		if (position >= 0) {
			if (isTempUser()) {
				startActivity(LoginActivityNew.getLoginIntent(this));
			} else {
				AdapterItem2 item = commentAdapter.getAdapterItem(position);
				if (item != null) {
					Object tempObject = item.getData();
					if (tempObject == null)
						return;
					// Data that is not a ListEntity keeps the plain hint and leaves replyToId as
					// it was.
					String replyUserNick = "回复";
					if (tempObject instanceof DiscussResult.ListEntity) {
						DiscussResult.ListEntity entity = (DiscussResult.ListEntity) tempObject;
						replyUserNick = "回复：" + entity.getReplyUser().getNick();
						this.replyToId = entity.getId();
					}
					setReplyHint(replyUserNick);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		trackEvent("Comment_Detail_PV", "书评详情展示");
	}

	@Override
	public void finish() {
		// The keyboard is hidden after super.finish, whatever path closes the screen.
		super.finish();
		KeyBoardManager.getInstance(this).hideSoftInputFromView(mReplyEditText);
	}

	@Override
	protected void onDestroy() {
		// The adapter is destroyed and the keyboard listener removed; removal is done only on
		// Jelly Bean or later.
		super.onDestroy();
		if (commentAdapter != null)
			commentAdapter.destroy();
		this.unregisterKeyboardListener();
	}

	private void registerKeyboardListener() {
		layoutContainer.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
	}

	private void unregisterKeyboardListener() {
		if (layoutContainer != null && PlatformUtil.isAtLeastJellyBean()) {
			layoutContainer.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
		}
	}

	private void trackEvent(String eventID, String value) {
		// Builds a one-entry map whose key is the event id itself.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(eventID, value);
		PlatformUtil.onEventWithMap(this, eventID, map);
	}

	/**
	 * 头部显示内容初始化
	 */
	private void initHeader() {
		/* 头部显示内容 */
		headerView = inflater.inflate(R.layout.act_book_club_special_list_header, null);

		textViewComment = (ExpandableSpanTextView) headerView.findViewById(R.id.layout_comment_text_id);
		textViewComment.setTrim(false);

		imageViewHeader = (CircleImageView) headerView.findViewById(R.id.layout_comment_banner_icon_id);
		textViewName = (TextView) headerView.findViewById(R.id.layout_comment_banner_name_id);
		textViewSign = (TextView) headerView.findViewById(R.id.layout_comment_banner_extra_id);
		ratingBar = (RatingBar) headerView.findViewById(R.id.layout_comment_banner_rating_id);
		layoutEmpty = (LinearLayout) headerView.findViewById(R.id.act_bcsl_data_is_empty);
		layoutPraiseMainView = headerView.findViewById(R.id.act_bcsl_praise_rl);
		viewPointDivider = headerView.findViewById(R.id.act_bcsl_divider_line);
		viewPointDivider2 = headerView.findViewById(R.id.act_bcsl_divider_line2);
		layoutPraiseAvatar = (LinearLayout) headerView.findViewById(R.id.act_bcsl_praise_ll);
		textViewLike2 = (TextView) headerView.findViewById(R.id.act_bcsl_praise_text);

		// Book card view; bindHeader shows it only for album posts with a book and hides it
		// otherwise.
		bookLayout = headerView.findViewById(R.id.item_book_list_layout);// 书单视图

		if (isNight) {
			imageViewHeader.setAlpha(0.22f);
			textViewLike2.setTag("sx:ls_chapter_discuss_list_item_time:textColor");
			viewPointDivider.setTag("sx:ls_fg_book_mark_lv_item_divider:background");
			viewPointDivider2.setTag("sx:ls_act_background_col:background");
			textViewSign.setTag("sx:ls_chapter_discuss_list_item_time:textColor");
			textViewComment.setTag("sx:sh_special_detail_header_desc_bg:background|sx:ls_chapter_discuss_list_item_content:textColor");

			((TextView) layoutEmpty.getChildAt(1)).setTextColor(0xff1c232c);
			((ImageView) layoutEmpty.getChildAt(0)).setImageResource(R.drawable.without_replay_null_night);
			headerView.findViewById(R.id.layout_comment_banner_layout).setTag("sx:ls_item_background_col:background");
			headerView.findViewById(R.id.layout_comment_banner_sign_id).setTag("sx:ls_chapter_discuss_list_item_time:textColor");
		}

		imageViewHeader.setOnClickListener(this);

		textViewComment.setOnHighlightTextListener(new ExpandableSpanTextView.OnHighlightTextListener() {
			@Override
			public void onTagClick(String listId, String tagId) {
			}

			@Override
			public void onHighlightClick(String bookTagSection) {
				// 书名号包裹的文字跳转到书单搜索
				if (bookTagSection.startsWith("《")) {
					// Text starting with 《 loses its first and last characters before the search,
					// e.g. "《ABC》" searches for "ABC".
					startActivity(BookListActivity.createSearchIntent(DiscussDetailActivity.this, bookTagSection.substring(1, bookTagSection.length() - 1)));
				}
			}
		});

		commentListView.addHeaderView(headerView, null, false);

		// The rating bar stays invisible until bindHeader picks its visibility by action, and the
		// divider stays hidden until updateHeaderVisibility runs.
		ratingBar.setVisibility(View.INVISIBLE);
		viewPointDivider.setVisibility(View.GONE);

	}

	private void initFooter() {
		// 40dp high, 8dp top padding, disabled and hidden, and added as a non-selectable footer.
		footer = new TextView(this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT, ScreenUtil.dip2px(this, 40));
		footer.setLayoutParams(params);
		footer.setGravity(Gravity.CENTER_HORIZONTAL);
		footer.setPadding(0, ScreenUtil.dip2px(this, 8), 0, 0);
		footer.setText("已显示全部");
		if (isNight) {
			footer.setTextColor(0xFF353C46);
			footer.setBackgroundColor(0xFF101418);
		} else {
			footer.setTextColor(0xff919191);
			footer.setBackgroundColor(0xfff6f6f6);
		}
		footer.setEnabled(false);
		footer.setVisibility(View.GONE);
		commentListView.addFooterView(footer, null, false);
	}

	/**
	 * 设置与点赞相关视图的可见性
	 */
	private void updateHeaderVisibility() {
		// Album posts only toggle the praise area and its divider on praiseCount > 0; other posts
		// also move the 15dp margin between the two dividers.
		if (isAlbum) {
			if (praiseCount <= 0) {
				layoutPraiseMainView.setVisibility(View.GONE);
				viewPointDivider.setVisibility(View.GONE);
			} else {
				layoutPraiseMainView.setVisibility(View.VISIBLE);
				viewPointDivider.setVisibility(View.VISIBLE);
			}
		} else {
			int margin = ScreenUtil.dip2px(this, 15);
			// With praises the first divider gets 15dp left, top and right margins and the second
			// none; without praises the second divider takes a 15dp top margin instead.
			if (praiseCount > 0) {
				LinearLayout.LayoutParams paramsView1 = (LinearLayout.LayoutParams) viewPointDivider
						.getLayoutParams();
				LinearLayout.LayoutParams paramsView2 = (LinearLayout.LayoutParams) viewPointDivider2
						.getLayoutParams();
				paramsView1.setMargins(margin, margin, margin, 0);
				paramsView2.setMargins(0, 0, 0, 0);
				layoutPraiseMainView.setVisibility(View.VISIBLE);
				viewPointDivider.setVisibility(View.VISIBLE);
			} else {
				LinearLayout.LayoutParams paramsView1 = (LinearLayout.LayoutParams) viewPointDivider
						.getLayoutParams();
				LinearLayout.LayoutParams paramsView2 = (LinearLayout.LayoutParams) viewPointDivider2
						.getLayoutParams();
				paramsView1.setMargins(0, 0, 0, 0);
				paramsView2.setMargins(0, margin, 0, 0);
				layoutPraiseMainView.setVisibility(View.GONE);
				viewPointDivider.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 评论数与列表都为空时显示空数据布局,否则隐藏
	 * 
	 * @param count
	 * @return 评论数字符串
	 */
	private String buildCommentCountText(int count) {
		// Besides building the label this sets the empty layout, shown only when the count is 0 or
		// less and the adapter is empty, e.g. count 0 with 2 items hides it and returns "0".
		if (count <= 0 && commentAdapter.getCount() <= 0) {
			layoutEmpty.setVisibility(View.VISIBLE);
		} else {
			layoutEmpty.setVisibility(View.GONE);
		}
		return "" + count;
	}

	/**
	 * 创建一个点赞人头像视图
	 */
	private CircleImageView createPraiseAvatar() {
		// Inflating with layoutPraiseAvatar as root attaches the new view, so the last child is
		// the avatar just added; an empty container falls back to an unattached CircleImageView.
		inflater.inflate(R.layout.layout_circle_image, layoutPraiseAvatar);
		CircleImageView result;
		int index = layoutPraiseAvatar.getChildCount() - 1;
		if (index < 0) {
			result = new CircleImageView(this);
		} else {
			result = (CircleImageView) layoutPraiseAvatar.getChildAt(index);
			// Each attached avatar is sized to 32dp square with a 10dp right margin, and faded to
			// 0.22 alpha in night mode.
			int size = ScreenUtil.dip2px(this, 32);
			int leftMargin = ScreenUtil.dip2px(this, 10);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) result.getLayoutParams();
			params.width = size;
			params.height = size;
			params.rightMargin = leftMargin;
			result.setLayoutParams(params);

			if (isNight) result.setAlpha(0.22f);

		}

		return result;
	}

	/**
	 * 新增一个头像显示
	 * 
	 * @param isMe
	 *            如果是自己进行点赞,为true,别人点赞为flase
	 * @param user
	 *            别人点赞时的用户
	 */
	private void addPraiseAvatar(boolean isMe, UserItem user) {
		// Nothing changes while praiseCount is 0 or less; otherwise both count labels are updated
		// and a new avatar is added only while the row holds fewer than 3 children.
		if (praiseCount > 0) {
			textViewLike0.setText("" + praiseCount);
			textViewLike2.setText("等" + praiseCount + "人觉得赞");
			if (layoutPraiseAvatar.getChildCount() < 3) {
				CircleImageView item = createPraiseAvatar();
				String userID = "";
				if (isMe) {
					// For the current user the stored profile is used and its icon path is
					// expanded with ApiClient.generateUrl; with no icon the avatar keeps its
					// default image.
					User muser = AppPreferences.getUser();
					userID = muser.getUserID();
					String iconURL = muser.getUserIconURL();
					if (StringUtil.isNotEmpty(iconURL)) {
						String localURL = ApiClient.generateUrl(iconURL);
						ImageLoaderUtil.displayUserAvatar(localURL, muser, item);
					}
				} else {
					userID = user.getId();
					ImageLoaderUtil.displayUserItemImage(user.getIcon(), user,
							item);
				}
				// Final copy so the click listener can read the id; the profile opens only when
				// getA2() returns 1.
				final String tempUserID=userID;
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(AppPreferences.getUmengConfig().getA2()==1){
							startActivity(PersonHomePageActivityNew.createIntent(DiscussDetailActivity.this,tempUserID));
						}
					}
				});
			}
		}
	}

	/**
	 * 设置回复提示语
	 * 
	 * @param hint
	 */
	private void setReplyHint(String hint) {
		// Clearing the text before setting the hint lets the hint show; both item-click paths end
		// here and then show the keyboard.
		mReplyEditText.setText("");
		mReplyEditText.setHint(hint);
		showKeyBoard(mReplyEditText);
	}

	// 根据页面类型决定请求类型
	private RequestType getRequestType() {
		// Maps action 0 to Seek, 3 to Chapter, and 1, 2 or any other value to Comment.
		return action == 0 ? RequestType.Seek
				: (action == 3 ? RequestType.Chapter : RequestType.Comment);
	}

	/**
	 * 回复此书评
	 */
	private void sendReply(String commentText) {
		if (!StringUtil.isEmpty(id)) {
			// Sends to this post with the current replyToId, which is null for a reply to the post
			// itself.
			showProgressDialog("", isNight);
			new SendBookCommentTask(this, id, replyToId, commentText, getRequestType()) {
				@Override
				protected void onSuccess(Boolean t) throws Exception {
					handleResult(t);
				}

				@Override
				protected void onPreExecute() throws Exception {
					super.onPreExecute();
					buttonSend.setEnabled(false);
				}

				protected void handleResult(Boolean t) throws Exception {
					// On success the text is cleared, the comment count rises by one, the keyboard
					// is hidden, counts are sent and page 1 is reloaded without a dialog; the
					// reload is skipped while another load is running.
					super.onSuccess(t);
					if (t != null && t) {
						mReplyEditText.setText("");
						commentCount = commentCount + 1;
						textViewComment0.setText(buildCommentCountText(commentCount));
						ToastUtil.show(DiscussDetailActivity.this, "回复成功");
						hideKeyBoard(getCurrentFocus().getWindowToken());
						sendCountsEvent(commentCount, praiseCount);
						loadPage(1, false);
					} else {
						closeProgressDialog();
						ToastUtil.show(DiscussDetailActivity.this, "回复失败，请检查网络，稍后再试。");
					}
				}

				@Override
				protected void onException(Exception ex) throws RuntimeException {
					// UserNotReallyValid opens the bind-phone dialog instead of the default error
					// handling.
					if (ex instanceof UserNotReallyValid) {
						showCommetsBindTelDialog("回复");
					} else {
						super.onException(ex);
					}
				}

				;

				@Override
				protected void onFinally() throws RuntimeException {
					// Runs after success or failure, so the reply target is cleared and the send
					// button re-enabled either way.
					super.onFinally();
					replyToId = null;
					buttonSend.setEnabled(true);
					closeProgressDialog();
				};
			}.execute();
		}
	}

	/**
	 * 给本书评点赞
	 */
	private void likeDiscuss() {
		if (!StringUtil.isEmpty(id)) {
			new PraiseCheckTask(this, id, getRequestType()) {
				@Override
				protected void onSuccess(Boolean t) throws Exception {
					handleResult(t);
				}

				@Override
				protected void onPreExecute() throws Exception {
					super.onPreExecute();
					// The like button stays disabled during the request; only a failed result
					// enables it again.
					layoutLikeGroup.setEnabled(false);
					showProgressDialog("", isNight);
				}

				protected void handleResult(Boolean t) throws Exception {
					super.onSuccess(t);
					if (t == null || !t) {
						ToastUtil.show(DiscussDetailActivity.this, "操作失败。");
						layoutLikeGroup.setEnabled(true);
					} else {
						layoutLikeGroup.setEnabled(false);
						ToastUtil.show(DiscussDetailActivity.this, "+1");
						imageViewLike.setImageResource(R.drawable.ic_book_liked_new);
						praiseCount = praiseCount + 1;
						// The praise is recorded on the task's target, while onCreate uses
						// PraiseCheckTask.isPraised to decide the initial liked state.
						this.recordPraise(this.getTarget());
						sendCountsEvent(commentCount, praiseCount);
						// The avatar is added before the visibility update, so a count going from
						// 0 to 1 shows the praise area that was hidden.
						addPraiseAvatar(true, null);
						updateHeaderVisibility();
					}
				};

				@Override
				protected void onFinally() throws RuntimeException {
					super.onFinally();
					closeProgressDialog();
				};
			}.execute();
		}
	}

	private void sendCountsEvent(int cmtCount, int praiseCount) {
		// The event goes from this screen's location to Location(fromWhere) and carries both
		// counts as decimal strings under "reply" and "praise".
		BaseEvent bEvent = new BaseEvent(getLocation(), new Location(fromWhere));
		bEvent.setWhat(SettingService.WHAT_DISCUSS_COUNT_CHANGED);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("reply", String.valueOf(cmtCount));
		map.put("praise", String.valueOf(praiseCount));
		bEvent.setExtra(map);
		sendEvent(bEvent);
	}

	private void bindHeader(DiscussResult.HeaderEntity headerEntity) {
		// A null header is ignored; a non-null one always refreshes praise visibility, but the
		// body below runs only on the first one.
		if (headerEntity != null) {

			if (firstLoad) {
				TextSpanUtil spanUtil0 = new TextSpanUtil();
				if (isNight) spanUtil0.setNightMode(isNight);
				// The stars value is halved, e.g. 7 gives 3.5, then passed through
				// NumberUtil.formatNumber with 1 and clamped to 0 if negative.
				float stars = headerEntity.getStars() / 2.0F;
				stars = NumberUtil.formatNumber(stars, 1);
				if (stars < 0)
					stars = 0;
				switch (action) {
					case 0: {
						// 书荒互助
						ratingBar.setVisibility(View.GONE);
						String intro = headerEntity.getIntro();
						if (StringUtil.isNotEmpty(intro)) {
							TextView txtIntro = (TextView) headerView
									.findViewById(R.id.layout_comment_banner_sign_id);
							txtIntro.setVisibility(View.VISIBLE);
							txtIntro.setText(intro);
						}
						break;
					}
					case 1:
						ratingBar.setVisibility(View.VISIBLE);
						ratingBar.setRating(stars);
						// 书评
						break;
					case 2:
						// 书单
						isAlbum = true;
						ratingBar.setVisibility(View.VISIBLE);
						ratingBar.setRating(stars);
						break;
					case 3:
						ratingBar.setVisibility(View.GONE);
						break;
					default:
						break;
				}

				// isAlbum is set only by case 2 above, so the book card can appear only for action
				// 2.
				if (isAlbum && headerEntity.getBook() != null) {
					headerView.findViewById(R.id.item_book_list_tag_first).setVisibility(View.GONE);
					headerView.findViewById(R.id.item_book_list_category_name).setVisibility(View.GONE);
					ImageView imageView = (ImageView) headerView.findViewById(R.id.item_book_list_iv);
					TextView titleView = (TextView) headerView.findViewById(R.id.item_book_list_title);
					TextView authorView = (TextView) headerView.findViewById(R.id.item_book_list_author);
					TextView commentView = (TextView) headerView.findViewById(R.id.item_book_list_desc);

					BookItem bookInfo = headerEntity.getBook();
					commentView.setText(bookInfo.getDesc());
					titleView.setText(bookInfo.getTitle());
					authorView.setText(bookInfo.getAuthor());
					String url = bookInfo.getImg();
					if (StringUtil.isNotEmpty(url)) {
						url = ApiClient.appendUrlForCDN(url);
						ImageLoaderUtil.displayBookItemImage(url, bookInfo, imageView);
					} else {
						imageView.setImageResource(R.drawable.ic_book_default);
					}
					bookLayout.setOnClickListener(this);
					bookLayout.setVisibility(View.VISIBLE);
				} else {
					bookLayout.setVisibility(View.GONE);
				}

				// Counts are taken from the server only on the first bind; later page loads keep
				// the local counts.
				this.praiseCount = headerEntity.getPraiseCount();
				this.commentCount = headerEntity.getCommentCount();

				textViewName.setText(headerEntity.getNick());

				String iconURL = headerEntity.getIcon();
				if (StringUtil.isNotEmpty(iconURL)) {
					UserItem user = new UserItem();
					user.setId(headerEntity.getUserId());
					ImageLoaderUtil.displayUserItemImage(iconURL, user, imageViewHeader);

				} else {
					imageViewHeader.setImageResource(R.drawable.ic_user_default);
				}

				List<UserItem> users = headerEntity.getUsers();
				if (users != null && users.size() > 0) {
					int size = users.size();
					// At most the first 3 users are passed on, e.g. 5 users give 3 avatars.
					int displayCount = size > 3 ? 3 : size;
					for (int i = 0; i < displayCount; i++) {
						UserItem user = users.get(i);
						this.addPraiseAvatar(false, user);
					}
				}

				String date = headerEntity.getDate();
				// The date is parsed with the pattern shown and displayed as a relative time in
				// the sign view.
				long millions = DateUtil.getMillonsByDateStr(date, "yyyy-MM-dd HH:mm:ss");

				String commentStr = "“ " + StringUtil.decode(headerEntity.getContent()) + " ”";
				spanUtil0.setDescription(commentStr, null, null, textViewComment);
				TextSpanUtil.setRelativeTime(millions, textViewSign);
				// Stored last, so the header click handlers stay inert until this bind has
				// finished.
				this.headerEntity=headerEntity;
			}
			firstLoad = false;
			updateHeaderVisibility();
		}
	}

	private void loadPage(final int index, boolean isShowProgressDiaog) {
		// A call made while a load is running is dropped, not queued.
		if (isPageLoading) {
			return;
		}
		isPageLoading = true;
		if (isShowProgressDiaog)
			showProgressDialog("", isNight);
		new DiscussTask(this, id, action, index) {
			@Override
			protected void onEndLoaded(boolean isEnd) {
				super.onEndLoaded(isEnd);
				// Once the end is reached it stays reached until a page-1 load reports again.
				if (getPage() == 1 || !isNoMore)
					isNoMore = isEnd;
			}

			@Override
			protected void onHeaderLoaded(DiscussResult.HeaderEntity headerEntity) {
				super.onHeaderLoaded(headerEntity);
				// Called for every response; bindHeader itself limits the one-time work to the
				// first non-null header.
				bindHeader(headerEntity);
			}

			@Override
			protected void onListLoaded(List<DiscussResult.ListEntity> listEntities) {
				super.onListLoaded(listEntities);
				removeRetryView();
				// An empty or null list leaves the items and page unchanged, so the next bottom
				// refresh asks for the same next index again.
				if (listEntities == null || listEntities.size() == 0 || commentAdapter == null)
					return;
				// Page 1 replaces all items, as on top refresh, retry or the reload after a reply.
				if (getPage() == 1) {
					commentAdapter.clearItems();
				}
				page = getPage();
				for (DiscussResult.ListEntity temp : listEntities) {
					commentAdapter.addItem(temp, null, itemClickListener);
				}
				commentAdapter.notifyDataSetChanged();
				if (layoutEmpty.getVisibility() != View.VISIBLE)
					layoutEmpty.setVisibility(View.VISIBLE);

			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
				// Only a failed page-1 load shows the retry view; later pages just end the
				// refresh.
				if (getPage() == 1) {
					addRetryView(layoutContainer, e);
				}
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				// Always refreshes the comment label and empty layout, ends both refresh
				// indicators, closes the dialog and clears the load guard.
				textViewComment0.setText(buildCommentCountText(commentCount));
				commentListView.setTopRefreshComplete();
				commentListView.setBottomRefreshComplete();
				DiscussDetailActivity.this.closeProgressDialog();
				isPageLoading = false;
			}
		}.execute();
	}

	private TextWatcher mReplyTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The send button is enabled only while the text is non-empty, with separate disabled
			// and enabled colours for night and day.
			if (s == null || s.length() <= 0) {
				buttonSend.setEnabled(false);
				if (isNight) {
					buttonSend.setTextColor(0xff1c232c);
					buttonSend.setBackgroundResource(R.drawable.sh_book_detail_comment_replay_night);
				} else {
					buttonSend.setTextColor(0xff919191);
					buttonSend.setBackgroundResource(R.drawable.sh_book_detail_comment_replay);
				}
			} else {
				buttonSend.setEnabled(true);
				if (isNight) {
					buttonSend.setTextColor(0xff1c232c);
					buttonSend.setBackgroundResource(R.drawable.sh_new_special_btn_night);
				} else {
					buttonSend.setTextColor(0xffffffff);
					buttonSend.setBackgroundResource(R.drawable.sh_new_special_btn);
				}
			}
		}
	};

	/**
	 * Same reply-target logic as onItemClick for clicks reported by the adapter items, but without
	 * the isTempUser check.
	 */
	private ItemClickListener itemClickListener = new ItemClickListener() {

		@Override
		public void onItemClick(AdapterItem2 adapterItem, View v, int... index) {

			if (adapterItem != null) {
				Object tempObject = adapterItem.getData();
				if (tempObject == null)
					return;
				String replyUserNick = "回复";
				if (tempObject instanceof DiscussResult.ListEntity) {
					DiscussResult.ListEntity entity = (DiscussResult.ListEntity) tempObject;
					replyUserNick = "回复：" + entity.getReplyUser().getNick();
					replyToId = entity.getId();
				}
				setReplyHint(replyUserNick);
			}

		}
	};

	/**
	 * Assigned in initHeader and compared against in onClick.
	 */
	private View bookLayout;// 书单视图
}
