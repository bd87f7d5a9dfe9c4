/*
 * Shows one book's detail page and handles every action a reader can take from it: adding to the
 * shelf, downloading, opening the right reader, buying or opening VIP, collecting, sharing and
 * commenting. loadBookFromIntent resolves a book id from the intent. For ids of 30 or more
 * characters, loadBookDetail fetches the details, fills the cards, and in its finally step calls
 * onRefresh and checkBuyStatus. Shelf checks, purchase checks and download callbacks all end in
 * getRechargeNotice, which recomputes buttonAction and redraws both copies of the bottom bar
 * through applyActionButtonState. Downloads run through TaskService with this activity registered
 * as the watcher, so progress, success, error and cancel arrive through the IWatcherCallback
 * methods and are posted to the UI thread. Click and view statistics go through buildStatRecord
 * and SFHelper, and cards seen while scrolling collect in pendingCards until
 * reportPendingCardViews flushes them.
 */
package com.pelverix.activity;

import api.ApiClient;

import app.task.PrimaryCategoryCheckTask;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.IdRes;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;


import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.UITask;
import com.core.sdk.extra.task.ImageLoadTask;
import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.TaskService;
import com.core.sdk.task.TaskType;
import com.core.sdk.ui.dialog.LightAlertDialog;
import com.core.sdk.ui.listview.ScrollbarListView;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.NumberUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.adapter.BookDetailCommentAdapter;
import com.pelverix.adapter.BookListAdapter4;
import com.pelverix.adapter.EverybodyLookAdapter;
import com.pelverix.audio.AudioPlayActivity;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterInfo;
import com.pelverix.db.BookDao;
import com.pelverix.enums.ACTION_TYPE;
import com.pelverix.enums.BookReqType;
import com.pelverix.enums.CommentOrderType;
import com.pelverix.enums.LastBuyType;
import com.pelverix.enums.Request_Type_For_Buyed_List;
import com.pelverix.exception.NotCanAutoDownloadException;
import com.pelverix.http.resp.RespURLInfo;
import com.pelverix.model.Book;
import com.pelverix.model.BookComment;
import com.pelverix.model.BookCommentItem;
import com.pelverix.model.BookCommentNew;
import com.pelverix.model.BookGroup;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.User;
import com.pelverix.model.UserItem;
import com.pelverix.model.VipInfo;
import com.pelverix.model.bookdetail.BookApp;
import com.pelverix.model.bookdetail.BookInfo;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.model.bookdetail.BookRelatedSeries;
import com.pelverix.model.bookdetail.Comment2Book;
import com.pelverix.model.bookdetail.MpnSmallTag;
import com.pelverix.model.resp.LstChapterInfo;
import com.pelverix.model.temp.SF;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.temp.TempUserSourceParam;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.service.SettingService;
import com.pelverix.task.BookBoughtCheckTask;
import com.pelverix.task.BookDownloadRoboTask;
import com.pelverix.task.BookFreeCountTask;
import com.pelverix.task.BookGroupWithRootTask;
import com.pelverix.task.BookInfoTask;
import com.pelverix.task.BookSaveTask;
import com.pelverix.task.ChapterInfoTask;
import com.pelverix.task.ChapterListTask;
import com.pelverix.task.ShelfActionTask;
import com.pelverix.task.UserCoinSyncTask;
import com.pelverix.task.bookclub.GetCommentByTypeTask;
import com.pelverix.task.online.BuyedListTask;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;
import com.pelverix.task.pv.AddDGTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.BitmapBlur;
import com.pelverix.util.EventTracker;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.PathUtil;
import com.pelverix.util.PdfPluginUtil;
import com.pelverix.util.PlatformUtil;
import com.pelverix.util.SkinColors;
import com.pelverix.widget.BriefCommentView;
import com.pelverix.widget.ExpandableSpanTextView;
import com.pelverix.widget.MyAppWidgetProviderNew;
import com.pelverix.widget.tagview.LabelView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

import roboguice.inject.InjectView;
import app.resource.ThemeManager;

@SuppressWarnings("all")
public class BookDetailsActivity extends R2cActivity implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, IWatcherCallback {

    /**
     * Request code; a RESULT_OK for it only calls notifyBookListChanged in onActivityResult.
     */
    public static final int REQUEST_BOOK_SHELF_CHANGED = 1;
    /**
     * Request code whose result carries cur_group, new_default_group and old_default_gid;
     * onActivityResult moves the book to the returned group and shows a toast when the default
     * group changed.
     */
    public static final int REQUEST_GROUP_CHANGED = 2;
    public static final String BOOK_INDEX_KEY = "book_index";
    public static final String BOOK_ID_KEY = "book_id";
    /**
     * Private intent action set by newIntentOpen; loadBookFromIntent reads the isOpen extra only
     * when the intent carries this action.
     */
    private static final String ACTION_BOOK_ID = "action_book_id";
    /**
     * Request code for CommentsAddActivity; a RESULT_OK with data reloads comments while fewer
     * than maxCommentCount are listed.
     */
    private static final int REQUEST_ADD_COMMENT = 110;
    /**
     * Static index of the last tapped comment row, set through setCommentPosition;
     * EVENT_COMMENT_COUNT_CHANGED uses it to update that row's reply and praise counts, and -1
     * means no row was tapped.
     */
    private static volatile int commentPosition = -1;
    /**
     * Upper bound on comments listed here; loadBookDetail and loadComments both stop at three.
     */
    private final int maxCommentCount = 3;

    @InjectView(R.id.act_book_detail_author)
    TextView author;

    @InjectView(R.id.act_book_detail_size)
    TextView descTV;

    @InjectView(R.id.act_book_detail_rating_bar)
    RatingBar pingfen;

    @InjectView(R.id.act_book_detail_brief_layout)
    View briefLayout;

    @InjectView(R.id.act_book_detail_brief_text)
    BriefCommentView briefTv;

    @InjectView(R.id.act_book_detail_desc)
    ExpandableSpanTextView bookIntroTV;

    @InjectView(R.id.act_book_detail_start_to_comments)
    TextView commentText;

    /**
     * Placeholder shown when there are no comments; tapping it opens the comment editor, just like
     * commentText.
     */
    @InjectView(R.id.act_book_detail_is_empty)
    View isEmpty;

    @InjectView(R.id.act_book_detail_related_lv)
    FamiliarRecyclerView alsoLikeToBuy;

    /**
     * Visible only when the server returned more than three comments.
     */
    @InjectView(R.id.act_book_detail_look_more)
    View showMore;

    @InjectView(R.id.act_book_detail_user_like_layout)
    View relatedLayout;

    @InjectView(R.id.act_book_detail_pub_info)
    View pubInfoLayout;


    @InjectView(R.id.act_book_detail_pub_desc)
    TextView pubInfoDesc;

    @InjectView(R.id.act_book_detail_pub_indicator)
    ImageView pubInfoIndicator;

    @InjectView(R.id.act_book_detail_tag_layout)
    View tagLayout;

    @InjectView(R.id.act_book_detail_tag_gv)
    LabelView tagLv;


    @InjectView(R.id.act_book_detail_vip_privilege_layout)
    View vipPrivilegeLayout;

    @InjectView(R.id.act_book_detail_vip_privilege)
    TextView vipPrivilegeText;

    @InjectView(R.id.act_book_detail_vip_arrow_flag)
    ImageView vipArrowIcon;

    @InjectView(R.id.act_book_detail_bookList_layout)
    View bookListLayout;

    @InjectView(R.id.act_book_detail_comments_Num)
    TextView commentNum;

    @InjectView(R.id.act_detail_off_the_shelf)
    TextView offTheShelf;

    @InjectView(R.id.act_book_detail_comments_linear_layout)
    ListView commentLayout;
    @InjectView(R.id.act_book_detail_gratuity)
    View rewardView;
    @InjectView(R.id.act_book_detail_collect)
    LinearLayout collectLayout;

    /**
     * Request code for OpenVipActivity when started from the bottom bar showing 免费读;
     * onActivityResult reports source 6 for it.
     */
    private final int REQUEST_VIP_BATCH = 41395;

    @InjectView(R.id.act_book_detail_share)
    View shareLayout;

    @InjectView(R.id.act_book_detail_headset)
    View headSetView;


    /**
     * Local book records; used here to read the second book key and the stored copy of the book.
     */
    @Inject
    BookDao bookDao;

    @InjectView(R.id.act_book_detail_everybody_look_layout)
    View everybodyLookLayout;

    @InjectView(R.id.act_book_detail_everybody_look_horizontal_list)
    ScrollbarListView everybodyLookLv;

    @InjectView(R.id.act_book_detail_cartoon_catalog)
    RelativeLayout cartoonCatalogView;

    @InjectView(R.id.act_book_detail_cartoon_last_chapter)
    TextView cartoonLastChapter;

    @InjectView(R.id.act_detail_layout_action_bar)
    View actionBarLayout;

    @InjectView(R.id.act_book_detail_iv)
    ImageView coverImage;

    @InjectView(R.id.act_book_detail_top_right_layout)
    View topRightLayout;

    @InjectView(R.id.act_book_detail_book_name)
    TextView bookName;


    /**
     * Ids already reported as viewed in the related card, so each id is recorded once per loaded
     * book; loadBookFromIntent clears it for a new book.
     */
    private HashSet<String> viewedRelatedIds;
    /**
     * Same role for the everybody-looks card, filled by reportEverybodyItem.
     */
    private HashSet<String> viewedEverybodyIds;

    /**
     * True from startBookDownload until a watcher callback ends the download; while set, the
     * add-shelf button ignores taps and the read button only shows a toast.
     */
    private volatile boolean isDownloading = false;
    /**
     * Log lines reported by the download task through onProgressUpdate, cleared when a new task is
     * created; long-pressing the cover shows and saves them.
     */
    private volatile List<String> downloadLogs = new ArrayList<String>();
    /**
     * Ids of download tasks created while this page watches, handed to TaskService through
     * getTaskIdList.
     */
    List<String> taskIdList = new ArrayList<String>();
    /**
     * Set in onDestroy and returned by isDisabled, so the watcher reports itself as disabled once
     * the page is gone.
     */
    private volatile boolean destroyed = false;
    /**
     * Filled by checkBoughtThen from a BookBoughtCheckTask result; stays NONE until such a check
     * finishes.
     */
    private volatile BUYED_STATUS buyedStatus = BUYED_STATUS.NONE;
    /**
     * The cover on screen, with the VIP flag drawn in for VIP books; the share copy below is made
     * from it after EVENT_COVER_LOADED, and both are recycled in onDestroy.
     */
    private Bitmap coverBitmap = null;
    private Bitmap shareCoverBitmap = null;

    /**
     * Builds the detail intent from a Book. Only the id and title travel as extras. debug_from
     * gets the prefix 6_ before the caller's name, and onClick reads it back when deciding whether
     * to set a result.
     */
    private static Intent newIntentFromBook(Context context, Book b, String from) {
        Intent intent = new Intent(context, BookDetailsActivity.class);
        if (b != null) {
            intent.putExtra("bookId", b.getBookID());
            intent.putExtra("bookTitle", b.getBookTitle());
        }
        intent.putExtra("debug_from", "6_" + from);
        return intent;
    }

    /**
     * Same extras as newIntentFromBook but with prefix 1_. A null book gives an intent holding
     * only debug_from, and loadBookFromIntent then finds no id and loads nothing.
     */
    public static Intent newIntentFromSource(Context context, Book b, String from) {
        Intent intent = new Intent(context, BookDetailsActivity.class);
        if (b != null) {
            intent.putExtra("bookId", b.getBookID());
            intent.putExtra("bookTitle", b.getBookTitle());
        }
        intent.putExtra("debug_from", "1_" + from);
        return intent;
    }

    /**
     * Adds a collected flag next to the id and title, with prefix 2_.
     */
    public static Intent newIntentCollected(Context context, Book b, boolean hasCollect, String from) {
        Intent intent = new Intent(context, BookDetailsActivity.class);
        if (b != null) {
            intent.putExtra("bookId", b.getBookID());
            intent.putExtra("bookTitle", b.getBookTitle());
        }
        intent.putExtra("debug_from", "2_" + from);
        intent.putExtra("collected", hasCollect);
        return intent;
    }

    /**
     * Intent for a BookItem from the related card, with prefix 7_.
     */
    private static Intent newIntentFromItem(Context context, BookItem item, String from) {
        Intent intent = new Intent(context, BookDetailsActivity.class);
        if (item != null) {
            intent.putExtra("bookId", item.getId());
            intent.putExtra("bookTitle", item.getTitle());
        }
        intent.putExtra("debug_from", "7_" + from);
        return intent;
    }

    /**
     * Prefix 3_; openBookReader uses it to return to this page when a downloaded EPUB's file is
     * missing.
     */
    public static Intent newIntentById(Context context, String bookId, String bookTitle, String from) {
        Intent intent = new Intent(context, BookDetailsActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("bookTitle", bookTitle);
        intent.putExtra("debug_from", "3_" + from);
        return intent;
    }

    /**
     * Sets ACTION_BOOK_ID so that loadBookFromIntent reads isOpen. With isOpen true, onRefresh
     * starts the reader instead of filling this page. The title extra is a fixed page title.
     */
    public static Intent newIntentOpen(Context context, String bookId, boolean isOpen, String from) {
        Intent intent = new Intent(context, BookDetailsActivity.class);
        intent.setAction(ACTION_BOOK_ID);
        intent.putExtra("bookId", bookId);
        intent.putExtra("bookTitle", "书籍详情");
        intent.putExtra("debug_from", "4_" + from);
        intent.putExtra("isOpen", isOpen);
        return intent;
    }


    @Override
    protected int getContentView() {
        return R.layout.act_book_detail;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    /**
     * Shows the collect state on the collect button, whose first child must be the icon and second
     * the label. The tag "1" or "0" stored here is what onClick reads to choose between collecting
     * and uncollecting. If either child is missing, nothing changes, not even the tag.
     */
    private void setCollectState(boolean hasCollect) {
        ImageView img = (ImageView) collectLayout.getChildAt(0);
        TextView txt = (TextView) collectLayout.getChildAt(1);
        if (null != img && null != txt) {
            if (hasCollect) {
                img.setImageResource(R.drawable.ic_book_detail_collected);
                txt.setText("已收藏");
                collectLayout.setTag("1");
            } else {
                img.setImageResource(R.drawable.ic_book_detail_collect);
                txt.setText("收藏");
                collectLayout.setTag("0");
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyAppWidgetProviderNew.handleLaunchIntent(getIntent());

        // On Lollipop and above the status bar is made transparent, so the top spacer and the
        // action bar both grow by its height and content stays below it.
        if (PlatformUtil.isAboveLollipop()) {
            int statusBarHeight = getStatusBarHeight();
            PlatformUtil.setStatusBarColor(getWindow(), 0);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scrollTopPadding.getLayoutParams();
            layoutParams.height += statusBarHeight;
            scrollTopPadding.setLayoutParams(layoutParams);
            actionBarLayout.setPadding(0, statusBarHeight, 0, 0);
        }
        // Read by refreshVipState to choose between the normal bottom bar and the VIP bottom bar.
        showVipButton = AppPreferences.getUmengConfig().getShowBookDetailVipBtn();
        actionBarLeft.setOnClickListener(this);
        actionBarRight.setOnClickListener(this);
        readingLayout.setOnClickListener(this);
        addShelfLayout.setOnClickListener(this);
        // Both add-shelf buttons start disabled; applyActionButtonState enables them once shelf
        // and purchase state are known.
        addShelfLayout.setEnabled(false);
        readingTap.setOnClickListener(this);
        addShelfTap.setOnClickListener(this);
        addShelfTap.setEnabled(false);
        vipLayout.setOnClickListener(this);
        // Created once and released in onDestroy through releaseAndReset.
        if (shareHelper == null) {
            shareHelper = new ShareHelper(this);
            shareHelper.setShareMode(5);
        }

        showMore.setOnClickListener(this);
        relatedAdapter = new EverybodyLookAdapter(this);
        alsoLikeToBuy.setAdapter(relatedAdapter);
        // Tapping a related book opens that book's own detail page with source code 026 and
        // records a click carrying the item's params plus the card title.
        alsoLikeToBuy.setOnItemClickListener(new FamiliarRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(FamiliarRecyclerView parent, View view, int position) {
                BookItem bookItem = (BookItem) relatedAdapter.getAdapterItem(position).getData();
                Intent intent = newIntentFromItem(BookDetailsActivity.this, bookItem, BookDetailsActivity.class.getSimpleName());
                putSfToIntent(SF.create("026"), intent);
                startActivity(intent);
                umengClickTj("Book_Detail_Friends", book.getBookTypeLabel());
                Map<String, Object> params = bookItem.buildParamsMap();
                params.put("card_title", "书友还关注");
                SFHelper.addToDB(buildStatRecord(StatActionType.click, "书友还关注_item", params));
            }
        });
        commentAdapter = new BookDetailCommentAdapter(this);
        commentLayout.setAdapter(commentAdapter);
        commentLayout.setOnItemClickListener(this);
        isEmpty.setOnClickListener(this);
        commentText.setOnClickListener(this);
        author.setOnClickListener(this);
        rewardView.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        everybodyAdapter = new BookListAdapter4(this);
        everybodyLookLv.setAdapter(everybodyAdapter);
        everybodyLookLv.setOnItemClickListener(this);
        coverImage.setOnLongClickListener(this);
        vipPrivilegeText.setOnClickListener(this);
        // Resolves the book and starts loading; it comes after the adapters and listeners are set
        // because loading fills those adapters.
        loadBookFromIntent();
        isWbChannel = "wb".equals(ThemeManager.getInstance().getCurrentSkin());

        // Each scroll state change of the horizontal related list reports the items now on screen.
        alsoLikeToBuy.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                reportVisibleRelatedItems();
            }
        });

    }

    /**
     * 上报当前用户可见的数据回流项
     */
    private void reportEverybodyItem(int max) {
        // Records a view for the row at index max, once per book id. The call ends with nothing
        // recorded for an index below zero or past the end, when every row is already recorded, or
        // for a row without a book. initScrollListener passes row indexes estimated from the
        // scroll position, so out-of-range values arrive routinely.
        if (viewedEverybodyIds == null) {
            viewedEverybodyIds = new HashSet<String>();
        }
        int count = everybodyAdapter.getCount();
        if (max < 0 || max >= count || viewedEverybodyIds.size() == count) {
            return;
        }
        Book book = (Book) everybodyAdapter.getItem(max).getData();
        if (book == null) {
            return;
        }
        String id = book.getBookID();
        if (!viewedEverybodyIds.contains(id)) {
            SFHelper.addToDB(buildStatRecord(StatActionType.view, "大家都在看_item", book.buildParamsMap()));
            viewedEverybodyIds.add(id);
        }
    }

    /**
     * Records a view for each related item on screen whose id is not yet in viewedRelatedIds. The
     * visible range is clamped to the list: a first position of -1 (nothing laid out) becomes 0,
     * and the last is capped at count - 1. For example, with positions 2 to 4 showing, three views
     * are recorded; a later scroll to 3 to 5 records only position 5.
     */
    private void reportVisibleRelatedItems() {
        if (relatedAdapter == null || relatedAdapter.getItemCount() == 0) {
            return;
        }

        if (viewedRelatedIds == null) {
            viewedRelatedIds = new HashSet<String>();
        }

        int count = relatedAdapter.getItemCount();

        // Every item is already recorded for this book, so the layout manager is not consulted.
        if (viewedRelatedIds.size() == count) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) alsoLikeToBuy.getLayoutManager();
        int start = layoutManager.findFirstVisibleItemPosition();
        int end = layoutManager.findLastVisibleItemPosition();
        if (start < 0) {
            start = 0;
        }
        if (end >= count - 1) {
            end = count - 1;
        }

        for (int i = start; i <= end; i++) {
            Object data = relatedAdapter.getAdapterItem(i).getData();
            if (data instanceof BookItem) {
                BookItem item = (BookItem) data;
                String id = item.getId();
                if (!viewedRelatedIds.contains(id)) {
                    Map<String, Object> map = item.buildParamsMap();
                    SFHelper.addToDB(buildStatRecord(StatActionType.view, "书友还关注_item", map));
                    viewedRelatedIds.add(id);
                }

            }
        }
    }

    /**
     * Despite its name, this recomputes buttonAction from shelf state, price, VIP free time,
     * global free access, batch support and the purchase flags, then redraws the bottom bar and
     * returns its label. Example: an online, priced, batch-capable book on the shelf, with no VIP
     * free time, no global free access and isNeedBuyAll false, ends as ACTION_BATCH_DOWNLAND and
     * returns 批量下载.
     */
    private synchronized String getRechargeNotice() {
        // Without a book the bar is left as it was and the label is empty.
        if (book == null) {
            return "";
        }
        String rechargeNotice = "";

        Book.BookType bookType = book.getBookType();

        boolean hasPrice = book.getBookScore() > 0.0F;

        if (isInShelf) {
            if (hasPrice) {
                VipInfo info = AppPreferences.getVipInfo();
                boolean hasFree = info != null && info.getVipFreeTime() > 0;

                // A VIP book read by a user who has VIP free time left shows as already on the
                // shelf, like a book without batch purchase.
                if (!(book.isVip() && hasFree)) {
                    if (book.notBatchBuy()) {//无批量
                        buttonAction = ButtonAction.ACTION_ADDED;
                    } else if (bookType == Book.BookType.ONLINE) {//有批量
                        if (User.hasGlobalFree()) {
                            buttonAction = ButtonAction.ACTION_ADDED;
                        } else if (book.isNeedBuyAll()) {
                            if (needBuyOnline) {
                                buttonAction = ButtonAction.ACTION_ADDED;
                            } else {
                                buttonAction = ButtonAction.ACTION_WHOLE_DOWNLAND;
                            }
                        } else {
                            buttonAction = ButtonAction.ACTION_BATCH_DOWNLAND;
                        }
                    } else {
                        // Other formats show as on the shelf only when the local file and stored
                        // key exist and needBuyEpub is set; otherwise a whole download is offered.
                        boolean hasGgData = loadActivityBanner();
                        if (hasGgData && needBuyEpub) {
                            buttonAction = ButtonAction.ACTION_ADDED;

                        } else {
                            buttonAction = ButtonAction.ACTION_WHOLE_DOWNLAND;
                        }
                    }

                } else {
                    buttonAction = ButtonAction.ACTION_ADDED;
                }


            } else {
                // Free books on the shelf: online ones offer a batch download; other formats offer
                // a whole download until loadActivityBanner finds their file and key.
                if (bookType == Book.BookType.ONLINE) {
                    buttonAction = ButtonAction.ACTION_BATCH_DOWNLAND;
                } else {
                    boolean hasGgData = loadActivityBanner();
                    if (hasGgData) {
                        buttonAction = ButtonAction.ACTION_ADDED;
                    } else {
                        buttonAction = ButtonAction.ACTION_WHOLE_DOWNLAND;
                    }
                }

            }

        } else {
            // Off the shelf, the only action is adding to the shelf.
            buttonAction = ButtonAction.ACTION_ADD;
        }

        rechargeNotice = applyActionButtonState();

        return rechargeNotice;
    }

    /**
     * Long-pressing the cover shows the collected download log, numbered like "(1)first line", and
     * saves it through logDownload. With an empty log the press is still consumed. Other views
     * return false so their default handling runs.
     */
    @Override
    public boolean onLongClick(View v) {
        boolean isHandled = true;
        if (v == coverImage) {
            if (downloadLogs.size() > 0) {
                StringBuilder sb = new StringBuilder();
                int i = 1;
                for (String log : downloadLogs) {
                    sb.append("(").append(i).append(")").append(log).append("\n");
                    i++;
                }
                logDownload(book.getBookID(), sb.toString());
                SupperActivity.showConfirmDialog(this, "下载日志", sb.toString(), "确定", null, null);
            }
        } else {
            isHandled = false;
        }
        return isHandled;
    }

    /**
     * Hands the log to executeEvent through an EVENT_SAVE_DOWNLOAD_LOG event, which writes it to a
     * file named after the book id in the down_log folder on external storage.
     */
    private void logDownload(String bookID, String logMsg) {
        BaseEvent event = new BaseEvent(getLocation(), SettingService.EVENT_SAVE_DOWNLOAD_LOG);
        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("bk_id", bookID);
        extra.put("log_msg", logMsg);
        event.setExtra(extra);
        sendEvent(event);
    }

    /**
     * Runs from loadBookDetail's finally step. When the intent asked to open the book, the reader
     * starts and nothing else is set up. Otherwise the book moves to the default group, tracking
     * events fire, the views are filled, the page registers as listener and as task watcher for
     * this book id, and the shelf state is loaded.
     */
    private void onRefresh() {
        if (book == null) {
            return;
        }
        if (openFromIntent) {
            openBookReader(book, this, getSfByIntent());
        } else {
            int cat = AppPreferences.getDefaultGroupId();
            book.setGroupId(cat);
            String bookId = book.getBookID();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("title", book.getBookTitle());
            params.put("author", book.getBookAuthor());
            EventTracker.trackBookDetailInfo(this, bookId, params);
            EventTracker.trackBookDetailOpen(this, bookId);
            refreshBookViews();
            getBaseApplication().registerTtListener(this);
            // The state load goes through the event bus; executeEvent answers it by loading the
            // cover and the downloaded state on the UI thread.
            sendEvent(new BaseEvent(getLocation(), SettingService.EVENT_LOAD_BOOK_STATE));
            TaskService.addWatcher(this, this, book.getBookID());
            loadInShelfState();
        }
    }


    /**
     * Opens the right reader for a book. The optional params are, in order, a parent page URL and
     * an open type. Cartoon books go to openBook; audio books go to the audio player, with a
     * slide-up transition when context is an Activity; PDF goes to the PDF browser; PDFV2 goes to
     * the PDF plugin; the text formats go to the reading activity. Any other type only shows a
     * toast.
     */
    public static void openBookReader(Book b, Context context, SF souce, String... params) {
        String parentUrl = "";
        if (params != null && params.length > 0) {
            parentUrl = params[0];
        }

        String openType = null;
        if (params != null && params.length > 1) {
            openType = params[1];
        }


        if (b == null) {
            return;
        }
        if (b.isCartoonBook()) {
            openBook(context, b);
            return;
        }
        if (b.isMp3Book()) {
            context.startActivity(AudioPlayActivity.createIntentForBook(context, b));
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(R.anim.slide_bottom_to_top_enter_reward, R.anim.slide_bottom_to_top_exit_reward);
            }
            return;
        }

        Book.BookType bookType = b.getBookType();
        if (bookType == Book.BookType.PDF) {
            Intent intent = PDFBrowseActivity.createIntent(context, b);
            context.startActivity(intent);
        } else if (bookType == Book.BookType.PDFV2) {
            try {
                PdfPluginUtil.open(context, b);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (bookType == Book.BookType.EPUB || bookType == Book.BookType.TXT || bookType == Book.BookType.ONLINE || bookType == Book.BookType.EBK2 || bookType == Book.BookType.UMD) {
            // A downloaded EPUB whose file is missing goes back to a detail page, where it can be
            // downloaded again, instead of into the reader.
            if (b.isDownloadBook() && (b.getBookType() == Book.BookType.EPUB && !IOUtil.fileExist(PathUtil.getBookFilePath(b)))) {
                Intent intent = newIntentById(SupperApplication.getAppContext(), b.getBookID(), b.getBookTitle(), BookDetailsActivity.class.getSimpleName());
                SupperActivity.putSfToIntent(souce, intent);
                if (StringUtil.isNotEmpty(parentUrl)) {
                    intent.putExtra("PARENT_URL_H5", parentUrl);
                }
                context.startActivity(intent);
            } else {

                // A parent URL, when given, is put in the intent and also recorded as the
                // from-address; an open type becomes the page params.
                Intent intent = BookReadingActivityNew.createReadIntent(context, b);
                SupperActivity.putSfToIntent(souce, intent);
                if (StringUtil.isNotEmpty(parentUrl)) {
                    intent.putExtra("PARENT_URL_H5", parentUrl);
                    SupperActivity.putFromAddressToIntent(intent, parentUrl);
                }
                if (StringUtil.isNotEmpty(openType)) {
                    SupperActivity.putPageParamsToIntent(intent, openType);
                }
                context.startActivity(intent);
            }


        } else {
            ToastUtil.show(context, bookType + "未知书籍类型");
        }
    }


    /**
     * Despite its name, this sends an MDownLoad tracking event with the user id and book id, and
     * skips it when neither is known.
     */
    private void adjustListHeight() {
        Map<String, Object> params = new HashMap<String, Object>();
        User u = AppPreferences.getUser();
        if (u != null) {
            params.put("uid", u.getUserID());
        }
        if (book != null) {
            params.put("iid", book.getBookID());
        }
        if (params.size() != 0) {
            EventTracker.trackEvent(this, "MDownLoad", params);
        }
    }


    /**
     * True only when the file at the book's path exists and is not empty.
     */
    public static boolean isBookFileExists(Book b) {
        String bookPath = PathUtil.getBookFilePath(b);
        File file = new File(bookPath);
        return file.exists() && file.length() > 0;
    }


    /**
     * One-button dialog whose button only dismisses it.
     */
    private void showAlert(String title, String msg) {
        AlertDialog alertDialog = LightAlertDialog.create(this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
        alertDialog.show();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Back button. When the page was opened from the shelf recommend screen or the search
        // screen and the button is no longer in the plain add state, RESULT_OK is returned before
        // finishing.
        if (v == actionBarLeft) {
            String from = getIntent().getStringExtra("debug_from");
            boolean hasIn = from != null && from.contains("BookShelfRecommendActivity");
            boolean hasSearch = from != null && from.contains("BookSearchActivity");
            if (buttonAction != ButtonAction.ACTION_ADD && (hasIn||hasSearch)) {
                setResult(RESULT_OK);
            }
            finish();
        } else if (v == vipPrivilegeText) {
            Object chargeObj = vipPrivilegeText.getTag();
            if (chargeObj instanceof Boolean) {
                if (((Boolean) chargeObj).booleanValue()) {
                    Book tBook = getBook();
                    String uiAction = "开通VIP" + (tBook != null && tBook.isCartoonBook() ? "_漫画" : "");
                    startActivityForResult(OpenVipActivity.createIntent(this, "书籍详情_" + uiAction), 41394);
                    reportModuleClick("开通VIP");
                }
            }
        } else if (v == author&&book!=null) {
            startActivity(NewBookListActivity.createBookDetailIntent(this, BookReqType.Author.value, book.getBookAuthor(), book.getBookAuthor()));

            reportModuleClick("更多作品");
        } else if (v == pubInfoLayout) {
            if (pubInfoDesc.getVisibility() == View.GONE) {
                pubInfoDesc.setVisibility(View.VISIBLE);
                expandDescription();
            } else {
                collapseDescription();
                pubInfoDesc.setVisibility(View.GONE);
            }
        } else if (v == addShelfLayout || v == addShelfTap) {//加入书架
            if (book != null && !isDownloading) {
                String statType = addText.getText().toString();
                SFHelper.addToDB(buildStatRecord(StatActionType.click, statType + "_button", book.buildParamsMap()));
                readClicked = false;
                if (isInShelf) {
                    switch (buttonAction) {
                        case ACTION_BATCH_DOWNLAND:
                        case ACTION_WHOLE_DOWNLAND:
                            if (book.isCartoonBook() && NetworkUtil.isGPRS(this)) {
                                showCartoonNetworkDialog(this);
                            } else if (needBuyEpub) {

                                if (!hasEnoughStorage()) {
                                    ToastUtil.show(this, "SD卡储存空间不足");
                                    return;
                                }
                                startBookDownload();
                            } else {
                                downloadOrBuy();
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    addToShelf();
                    reportModuleClick("加入书架");
                }
            }
        } else if (v == readingLayout || v == readingTap) {
            if (book != null) {
                if ("H5".equalsIgnoreCase(book.getBookFormat())) {
                    openBook(this, book);
                    reportModuleClick("开始阅读H5");
                } else if (isDownloading) {
                    ToastUtil.show(this, "正在下载书籍！");
                } else {
                    readClicked = true;
                    reportModuleClick("开始阅读");
                    String statType = readingText.getText().toString() + "_button";
                    //开始阅读
                    SFHelper.addToDB(buildStatRecord(StatActionType.click, statType, null));
                    if (!isDownloaded && book != null) {
                        if (book.getBookType() == com.pelverix.model.Book.BookType.ONLINE) {
                            openOnlineBook();
                        } else {
                            if (!hasEnoughStorage()) {
                                ToastUtil.show(this, "SD卡储存空间不足");
                                return;
                            }
                            startBookDownload();
                        }

                    } else if (isDownloaded) {
                        // A PDFV2 book needs its second key to open; when the in-memory book lacks
                        // it, the key stored in the database is copied over.
                        if (book.getBookType() == com.pelverix.model.Book.BookType.PDFV2 && StringUtil.isEmpty(book.getBookKey2())) {
                            String key2 = bookDao.getBookKey2ById(book.getBookID());
                            if (StringUtil.isNotEmpty(key2)) {
                                book.setBookKey2(key2);
                            }
                        }
                        openBookReader(book, this, getSfByIntent());
                    }
                }
            }
        } else if (v == showMore) {
            // Opens the book's community page in a web view, with the token and book id added by
            // makeCheckTokenUrl.
            if (book != null) {
                String escapedTitle = book.getBookTitle();
                String actionMoreCommentUrl = "http://m.community.example/client/community/home/";
                actionMoreCommentUrl = RespURLInfo.makeCheckTokenUrl(actionMoreCommentUrl, book.getBookID());
                startActivity(WebViewActivity.newIntent(this, escapedTitle, actionMoreCommentUrl, false));
            }
            reportModuleClick("更多评论");
            SFHelper.addToDB(buildStatRecord(StatActionType.click, "更多评论_button", null));
        } else if (v == commentText || v == isEmpty) {
            if (book != null) {
                // Temporary users are sent to log in before they can comment.
                if (isTempUser()) {
                    startActivity(LoginActivityNew.getLoginIntent(this));
                    return;
                }
                startActivityForResult(CommentsAddActivity.createIntent(this, book.getBookID(), book.getBookTitle()), REQUEST_ADD_COMMENT);
            }
            reportModuleClick("我要评论");
            SFHelper.addToDB(buildStatRecord(StatActionType.click, "我要评论_button", null));
        } else if (v == rewardView) {
            if (book != null) {
                startActivity(BookReadingRewardActivity.createIntent(this, book.getBookID(), book.getBookCoverURL(), book.getBookTitle(), book));
                overridePendingTransition(R.anim.slide_bottom_to_top_enter_reward, R.anim.slide_bottom_to_top_exit_reward);
                reportModuleClick("打赏");
                SFHelper.addToDB(buildStatRecord(StatActionType.click, "打赏_button", null));
            }
        } else if (v == collectLayout) {
            // A tag of "1" means the book is collected, so a tap uncollects it; with no tag yet, a
            // tap collects.
            boolean isCollect = true;
            if (v.getTag() != null) {
                isCollect = !"1".equals(v.getTag().toString());
            }
            toggleCollect(isCollect);
            reportModuleClick("收藏");
            SFHelper.addToDB(buildStatRecord(StatActionType.click, "收藏_button", null));
        } else if (v == shareLayout) {
            // The share dialog gets shareCoverBitmap, which is null until the cover has loaded and
            // been compressed.
            if (book == null) {
                return;
            }
            String title = shareHelper.buildShareTitle(book);
            String content = ShareHelper.buildShareContent(book);
            shareHelper.setShareContent(title, content, shareCoverBitmap);
            shareHelper.setBookId(book.getBookID());
            shareHelper.setBookTitle(book.getBookTitle());
            shareHelper.showShareDialog();
            reportModuleClick("分享");
            SFHelper.addToDB(buildStatRecord(StatActionType.click, "分享_button", null));
        } else if (v == cartoonCatalogView) {
            // The catalog row is shown for cartoon and audio books; cartoons open the cartoon
            // catalog and everything else opens the audio playlist.
            if (book != null) {
                if (book.isCartoonBook()) {
                    startActivity(CartoonCatalogActivity.newIntent(this, book));
                    reportModuleClick("漫画目录");
                } else {
                    Intent intent = AudioPlayListActivity.newBookDetailIntent(this, book.getBookID(), book);
                    startActivity(intent);

                }
            }

        } else if (v == vipLayout) {
            // The label set by refreshVipState picks the request code, so onActivityResult can
            // tell which bar led to VIP: 免费读 uses REQUEST_VIP_BATCH and 8折购 uses
            // REQUEST_VIP_WHOLE.
            CharSequence text = vipStatusText.getText();
            if (book != null) {
                if ("免费读".equals(text)) {
                    startActivityForResult(OpenVipActivity.createIntent(this, "书籍详情_" + text), REQUEST_VIP_BATCH);
                } else if ("8折购".equals(text)) {
                    startActivityForResult(OpenVipActivity.createIntent(this, "书籍详情_" + text), REQUEST_VIP_WHOLE);
                }
            }
            reportModuleClick("开通VIP");
        } else if (v == actionBarRight) {
            // The top-right icon, shown for audio and cartoon books, shares by clicking the share
            // button.
            shareLayout.performClick();
        }
    }

    /**
     * Checks free space before a download and needs a non-null book. A result of -1 from IOUtil
     * means no SD card was found. Otherwise the free amount, in the unit IOUtil reports, must
     * reach the book size divided by 1024 and tripled; a size of 2,048,000 needs 6000. Each
     * failure shows its own message, and callers then show their own toast as well.
     */
    private boolean hasEnoughStorage() {
        float f = IOUtil.getAvailCountForSDCard(PathUtil.externalDir);
        if (f == -1.0F) {
            ToastUtil.show(this, "未检测到SD卡");
            return false;
        } else if (f < (book.getBookSize() / 1024) * 3.0F) {
            showAlert("提示", "磁盘空间不足，无法下载");
            return false;
        } else {
            return true;
        }
    }


    /**
     * Click event named by the module plus a suffix derived from the book type.
     */
    private void reportModuleClick(String module) {
        umengClickTj("Book_Detail_Click", module + PlatformUtil.getBookTypeSuffix(book));
    }

    private void reportCardPv(String module) {
        umengPvTj("Book_Detail_Card_PV", module);
    }

    /**
     * Marks the first occurrence of base in context as struck through in grey, without underline.
     * The ClickableSpan has an empty onClick and is used only for its drawing. base must occur in
     * context, since indexOf gives -1 otherwise; both callers build context so that it ends with
     * base.
     */
    private SpannableStringBuilder lineThrough(String context, String base) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(context);
        int start = context.indexOf(base);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setStrikeThruText(true);
                ds.setColor(0xFF919191);
            }

        };
        spannableString.setSpan(clickableSpan, start, start + base.length(), 0);
        return spannableString;
    }

    /**
     * Set when the read button starts a download, so onDownloadSuccess opens the reader once the
     * file is ready; the add-shelf button clears it.
     */
    private boolean readClicked = false;
    private final int REQUEST_VIP_WHOLE = 41396;
    /**
     * Whether a usable local copy exists. It is set by the file and key checks and by the download
     * callbacks, and decides what the read button does.
     */
    private volatile boolean isDownloaded = false;
    /**
     * Recommendation source from BookInfo. A value of 2 gives stat titles the dg_ prefix and sends
     * an extra recommendation-click event; any other value uses sx_.
     */
    private int tagDataSource = 1;

    /**
     * Queues the book with BookDownloadRoboTask, with this activity as watcher, and turns both
     * add-shelf buttons into a disabled 准备下载 state until a watcher callback redraws them. A priced
     * EPUB also starts BookFreeCountTask. With no network, only a toast is shown and no state
     * changes.
     */
    private void startBookDownload() {
        if (!NetworkUtil.isAvailable(this)) {
            ToastUtil.show(this, "网络不可用");
        } else {
            isDownloading = true;

            BookDownloadRoboTask.createTask(this, this, book);

            ToastUtil.show(this, "《" + book.getBookTitle() + "》\n已添加到下载队列");
            addShelfLayout.setEnabled(false);
            addShelfTap.setEnabled(false);
            addShelfLayout.setBackgroundColor(0xFFF6F6F6);
            addShelfTap.setBackgroundColor(0xFFF6F6F6);
            addFlag.setVisibility(View.GONE);
            addFlagTap.setVisibility(View.GONE);
            addText.setText("准备下载...");
            addTextTap.setText("准备下载...");
            if (book.getBookScore() > 0.0F && book.getBookType() == com.pelverix.model.Book.BookType.EPUB) {
                startPreloadTask(book.getBookID());
            }
            reportDownloadCount();

        }
    }

    /**
     * Chapter price from BookInfo. refreshBookViews shows it, and falls back to the book's
     * preferential chapter price when it is zero.
     */
    private int chapterPrice;

    /**
     * Taken from BookInfo only when its subscript is 4, else 0. When positive, refreshBookViews
     * shows it times 100 as the crossed-out whole-book price.
     */
    private int originalPrice;

    /**
     * Chapter or episode count for cartoon and audio books, set by loadLatestChapter; the
     * description shows 0 until then.
     */
    private int chapterCount = 0;

    /**
     * Counts one download with channel id and version code. A failing analytics call is ignored so
     * the download flow continues; adjustListHeight then adds the MDownLoad event.
     */
    private void reportDownloadCount() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("channel_id", SupperApplication.getChannelId());
        map.put("version_code", "" + SettingService.getVersionCode());
        String id = "STAT_BOOK_DOWNLOAD_COUNT";
        try {
            MobclickAgent.onEventValue(SupperApplication.getAppContext(), id, map, 1);
        } catch (Exception e) {

        }
        adjustListHeight();
    }

    /**
     * Read-button label for free books; priced books show freeTryText instead, and audio books use
     * their own pair of labels.
     */
    private final String startReadText = "开始阅读";

    private final String freeTryText = "免费试读";

    /**
     * Prepares an online book through DownloadOnLineFreeBookTask, with a progress dialog and the
     * read button disabled. setCancelled(true) is called before execute, so isCancelled() is true
     * inside onSuccess and a successful run opens the reader there. A NotCanAutoDownloadException
     * also opens the reader; other failures show a retry toast. Every path reports a download and
     * re-enables the button.
     */
    private void openOnlineBook() {
        if (book == null) {
            return;
        }
        DownloadOnLineFreeBookTask downloadOnLineFreeBookTask = new DownloadOnLineFreeBookTask(this, book, "", "") {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                readingLayout.setClickable(false);
                showProgressDialog("处理中...");

            }

            @Override
            protected void onSuccess(Boolean success) throws Exception {
                if (success) {
                    notifyBookListChanged();
                    if (isCancelled()) {
                        openBookReader(BookDetailsActivity.this.book, BookDetailsActivity.this, getSfByIntent());

                    }
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                if (e instanceof NotCanAutoDownloadException) {
                    openBookReader(BookDetailsActivity.this.book, BookDetailsActivity.this, getSfByIntent());
                } else {
                    super.onException(e);
                    ToastUtil.show(getContext(), "打开失败，请点击重试!");
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                reportDownloadCount();
                closeProgressDialog();
                readingLayout.setClickable(true);
            }
        };
        downloadOnLineFreeBookTask.setCancelled(true);
        downloadOnLineFreeBookTask.execute();
    }


    /**
     * Sends a buy_success event with user, price, gold and book id, all as strings.
     */
    public static void reportBuySuccess(Context context, String userId, int gold, float price, String bookId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", userId);
        map.put("price", price + "");
        map.put("gold_num", gold + "");
        map.put("book_id", bookId);
        MobclickAgent.onEventValue(context, "buy_success", map, 1);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK receives every result first, whatever the request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String source = null;
            // VIP opened from the privilege line. lastBuyType zenben_buy gives source 5 and
            // batch_buy gives 4; with neither, whole-buy books give 5 and others 4. A book whose
            // fromSource is "65" reports that instead. Exceptions, such as one from a null book,
            // are caught and printed.
            if (requestCode == 41394) {
                try {
                    if (lastBuyType == LastBuyType.zenben_buy) {
                        source = "5";
                    } else if (lastBuyType == LastBuyType.batch_buy) {
                        source = "4";
                    } else {
                        if (getBook().isNeedBuyAll()) {
                            source = "5";
                        } else {
                            source = "4";
                        }
                    }
                    Book book = getBook();
                    if (book != null && "65".equals(book.getFromSource())) {
                        source = book.getFromSource();
                    }

                    ToastUtil.show(this, "VIP开通成功！");
                    if (StringUtil.isNotEmpty(source)) {
                        SFHelper.submit(TempUserSourceParam.createByVip(getBook().getBookID(), source));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == REQUEST_VIP_BATCH) {
                ToastUtil.show(this, "VIP开通成功！");
                String batch = "6";
                Book book = getBook();
                if (book != null && "65".equals(book.getFromSource())) {
                    batch = book.getFromSource();
                }

                SFHelper.submit(TempUserSourceParam.createByVip(book.getBookID(), batch));

            } else if (requestCode == REQUEST_VIP_WHOLE) {
                ToastUtil.show(this, "VIP开通成功！");
                Book book = getBook();
                String batch = "7";

                if (book != null && "65".equals(book.getFromSource())) {
                    batch = book.getFromSource();
                }
                SFHelper.submit(TempUserSourceParam.createByVip(book.getBookID(), batch));

            } else if (requestCode == REQUEST_BOOK_SHELF_CHANGED) {
                notifyBookListChanged();
            } else if (requestCode == REQUEST_GROUP_CHANGED) {
                BookGroup cur_group = (BookGroup) data.getSerializableExtra("cur_group");
                StringBuilder sb = new StringBuilder();
                BookGroup defaultGroup = (BookGroup) data.getSerializableExtra("new_default_group");
                int selectedGroupId = data.getIntExtra("old_default_gid", 0);
                if (defaultGroup != null && selectedGroupId != defaultGroup.getGroupId()) {
                    sb.append("默认目录已变更为：");
                    sb.append(defaultGroup.getGroupName());
                }
                // The builder holds text only when the default group changed, so this length check
                // stands for that case.
                if (sb.length() > 1) {
                    ToastUtil.show(this, sb.toString());
                }
                if (book != null) {
                    if (cur_group != null) {
                        book.setGroupId(cur_group.getGroupId());
                    } else if (defaultGroup != null) {
                        book.setGroupId(defaultGroup.getGroupId());
                    }
                }
            } else if (requestCode == REQUEST_ADD_COMMENT) {
                if (data != null) {
                    if (commentAdapter == null || commentAdapter.getCount() < maxCommentCount) {
                        loadComments();
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // Everybody-looks row: opens that book's detail page with source code 025, submits a view
        // event, and for source 2 also a recommendation click, then records the click. The stat
        // title becomes dg_《title》 or sx_《title》.
        if (parent == everybodyLookLv) {
            Book b = (Book) everybodyAdapter.getItem(position).getData();
            if (b != null) {

                Intent intent = newIntentFromBook(this, b, BookDetailsActivity.class.getSimpleName());
                putSfToIntent(SF.create("025"), intent);
                startActivity(intent);
                String title = b.getBookTitle() + "》";
                String statTitle = tagDataSource == 2 ? "dg_《" + title : "sx_《" + title;
                AddDGTask.submit(b.getBookID(), ACTION_TYPE.View, b.getRequestId());
                if (tagDataSource == 2) {
                    AddDGTask.submit(b.getBookID(), ACTION_TYPE.Rec_click, b.getRequestId());
                }
                umengClickTj("Book_Detail_Everyone", statTitle);
                Map<String, Object> params = b.buildParamsMap();
                params.put("card_title", "大家都在看");
                SFHelper.addToDB(buildStatRecord(StatActionType.click, "大家都在看_item", params));
            }
        } else if (parent == commentLayout) {
            Object item = commentAdapter.getAdapterItem(position).getData();
            if (item instanceof BookCommentItem) {
                setCommentPosition(position);
                BookCommentItem comment = (BookCommentItem) item;
                String commentId = comment.getCommentId();
                if (!TextUtils.isEmpty(commentId)) {
                    String url = "http://m.community.example/client/community/detail/postId/";
                    url = RespURLInfo.makeCheckTokenUrl(url, commentId);
                    String commentTitle = comment.getBook() != null ? comment.getBook().getTitle() : (book != null ? book.getBookTitle() : "");
                    startActivity(WebViewActivity.newIntent(this, commentTitle, url, false));
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Flushes card views seen for this book before teardown.
        reportPendingCardViews();
        // Marks the watcher disabled before resources are released.
        destroyed = true;
        // Detaches the bitmap from the view before recycling, so the view never draws a recycled
        // bitmap.
        coverImage.setImageBitmap(null);
        recycleBitmap(coverBitmap);
        recycleBitmap(shareCoverBitmap);
        recycleBitmap(blurBitmap);
        if (relatedAdapter != null) {
            relatedAdapter.destroy();
        }
        if (everybodyAdapter != null) {
            everybodyAdapter.destory();
        }
        if (commentAdapter != null) {
            commentAdapter.destroy();
        }
        shareHelper.releaseAndReset();
        TaskService.removeWatcher(this);
        super.onDestroy();
    }


    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        // Recharge success, run on the UI thread. The pay panel closes, then the recharge is
        // reported with source 8 for whole-book and 6 for batch purchases, or "65" for a book from
        // that source. The _gold_ and _money_ extras are parsed; a missing or malformed value
        // throws, and the report is skipped, as it is when no source applies.
        if (event.getWhat() == SettingService.EVENT_RECHARGE_SUCCESS) {
            postRunOnUi(new UITask(this, event) {

                @Override
                public void run() {
                    try {
                        closePayPanel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        BaseEvent event = (BaseEvent) getData();
                        if (event != null) {
                            Map<String, String> extras = event.getExtra();
                            if (extras != null) {
                                String source = null;
                                if (lastBuyType == LastBuyType.zenben_buy) {
                                    source = "8";
                                } else if (lastBuyType == LastBuyType.batch_buy) {
                                    source = "6";
                                }
                                if (book != null && "65".equals(book.getFromSource())) {
                                    source = book.getFromSource();
                                }
                                if (source != null) {
                                    TempUserSourceParam params = TempUserSourceParam.createByRecharge(book.getBookID(), source);
                                    params.setGold(Integer.parseInt(extras.get("_gold_")));
                                    params.setMoney(Float.parseFloat(extras.get("_money_")));
                                    SFHelper.submit(params);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } else if (event.getWhat() == SettingService.EVENT_SAVE_DOWNLOAD_LOG) {
            try {
                String log = (String) event.getExtra().get("log_msg");
                String bk_id_tempt = (String) event.getExtra().get("bk_id");
                bk_id_tempt = StringUtil.replaceTrim_R_N(bk_id_tempt);
                String baseDirPath = Environment.getExternalStorageDirectory() + "/down_log";
                IOUtil.mkDir(baseDirPath);
                String logPath = baseDirPath + "/" + bk_id_tempt + ".txt";
                IOUtil.saveFileForText(logPath, log);
            } catch (Exception e) {
            }
        } else if (event.getWhat() == SettingService.EVENT_LOAD_BOOK_STATE) {
            // Loads the cover, then the downloaded state: online books through dismissHelpDialog,
            // other formats through isGgPayReady.
            if (book != null) {
                postRunOnUi(new UITask() {
                    @Override
                    public void run() {
                        try {
                            loadCover();
                            if (book.getBookType() == Book.BookType.ONLINE) {
                                dismissHelpDialog();
                            } else {
                                isGgPayReady();
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else if (event.getWhat() == SettingService.EVENT_COVER_LOADED) {
            // Runs after loadCover's event; coverBitmap is the version on screen, with the VIP
            // flag when present.
            try {
                shareCoverBitmap = ImageUtil.compressImage(coverBitmap, 32); //小于32K
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (event.getWhat() == SettingService.EVENT_COMMENT_COUNT_CHANGED) {
            // Acts only after a comment row was tapped. reply and praise arrive as strings and a
            // non-numeric value throws here; the row is updated only when its data is a
            // BookComment.
            if (commentPosition >= 0) {
                Map<String, String> extra = event.getExtra();
                int pC = Integer.parseInt(extra.get("reply"));
                int pP = Integer.parseInt(extra.get("praise"));
                Bundle bundle = new Bundle();
                bundle.putInt("reply", pC);
                bundle.putInt("praise", pP);
                postRunOnUi(new UITask(this, bundle) {
                    @Override
                    public void run() {
                        Bundle extra = getExtra();
                        int pC = extra.getInt("reply");
                        int pP = extra.getInt("praise");
                        Object item = commentAdapter.getAdapterItem(commentPosition).getData();
                        if (item instanceof BookComment) {
                            ((BookComment) item).setReplyCount(pC);
                            ((BookComment) item).setPraiseCount(pP);
                            commentAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        } else if (event.getWhat() == SettingService.EVENT_RESET_STATUS_BAR) {
            // Makes the status bar transparent again when another screen has changed it.
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    PlatformUtil.setStatusBarColor(getWindow(), 0);
                }
            });
        }
    }

    /**
     * Despite its name, this decides whether an online book counts as downloaded. A stored record
     * with primary category "1" counts. For a priced book, any bought chapter ids count too, while
     * no VIP free time, book.hasFree() false and no global free access all together count as not
     * downloaded. On the UI thread, a book not counted that has a queued poll task is marked as
     * downloading, and the button is recomputed.
     */
    private void dismissHelpDialog() {
        if (book == null) {
            return;
        }
        Book b = null;
        boolean isExt = false;
        try {
            b = bookDao.getBookById(book.getBookID());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (b != null) {
            isExt = "1".equals(b.getPrimaryCategory());
        }

        if (book != null && book.getBookScore() > 0) {
            List<String> ids = DownloadOnLineFreeBookTask.loadBuyedIds(book.getBookID());
            VipInfo info = AppPreferences.getVipInfo();
            if (ids != null && ids.size() > 0) {
                isExt = true;
            } else if ((!book.isVip() || info == null || info.getVipFreeTime() <= 0) && !book.hasFree() && !User.hasGlobalFree()) {
                isExt = false;
            }
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("ext", isExt);
        postRunOnUi(new UITask(this, bundle) {
            @Override
            public void run() {
                Bundle bundle = getExtra();
                boolean ext = bundle.getBoolean("ext");
                if (ext) {
                    isDownloaded = true;
                } else if (TaskService.isExistsFromPollTaskMap(book.getBookID())) {
                    isDownloading = true;
                } else {
                    isDownloaded = false;
                }
                getRechargeNotice();
            }
        });
    }


    /**
     * Despite its name, this checks that a non-online book can be read locally. The file must
     * exist and be non-empty, and the stored copy must hold a second key, which is copied onto the
     * in-memory book. Both are required: a file present without a stored key returns false.
     */
    private boolean loadActivityBanner() {
        boolean result = true;
        boolean f = isBookFileExists(book);
        boolean e = false;
        try {
            Book b = bookDao.getBookById(book.getBookID());
            if (b != null && StringUtil.isNotEmpty(b.getBookKey2())) {
                book.setBookKey2(b.getBookKey2());
                e = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!f || !e) {
            return false;
        }
        return result;

    }

    /**
     * Same UI-thread outcome as dismissHelpDialog, for formats with a local file: ready means
     * downloaded, a queued poll task means downloading, and otherwise not downloaded; then the
     * button is recomputed.
     */
    private void isGgPayReady() {
        boolean isExt = loadActivityBanner();
        Bundle bundle = new Bundle();
        bundle.putBoolean("ext", isExt);
        postRunOnUi(new UITask(this, bundle) {
            @Override
            public void run() {
                Bundle bundle = getExtra();
                boolean ext = bundle.getBoolean("ext");
                if (ext) {
                    isDownloaded = true;
                } else if (TaskService.isExistsFromPollTaskMap(book.getBookID())) {
                    isDownloading = true;
                } else {
                    isDownloaded = false;
                }
                getRechargeNotice();
            }
        });
    }

    /**
     * Puts the intent's source info on the book; called before saving to the shelf and before
     * filling the views.
     */
    private void attachSfToBook() {
        if (book == null) {
            return;
        }
        SF sf = getSfByIntent();
        book.setBookSF(sf);
    }


    /**
     * The read label appears in both bottom bars, so both are set together.
     */
    private void setBuyText(String text) {
        readingText.setText(text);
        readingTextTap.setText(text);
    }

    /**
     * Fills the header from the book. Sizes show in KB and switch to MB above 1024 KB; a size of
     * 3,145,728 gives 3072 KB and is shown as 3 MB.
     */
    private void refreshBookViews() {
        if (book == null) {
            return;
        }
        attachSfToBook();
        String author = book.getBookAuthor();
        bookName.setText(book.getBookTitle());
        this.author.setText(author);
        float sizeNumC = book.getBookSize() / 1024.0F;
        String sizeText = NumberUtil.formatNumber(sizeNumC, 1) + " KB";
        if (sizeNumC > 1024) {
            sizeText = NumberUtil.formatNumber(sizeNumC / 1024, 1) + "MB";
        }
        boolean isMp3 = book.isMp3Book();
        boolean isFreeUser = User.hasGlobalFree();
        String descTmp;
        // Online books show length instead of size: chapters (话) for cartoons, episodes (集) for
        // audio, and words for text. Counts of 10000 or more are shown in units of ten thousand,
        // rounded down, so 25,000 words shows 2 万字. A count of zero or less shows a random value
        // from 10 to 49 in those units.
        if (book.getBookType() == Book.BookType.ONLINE) {
            if (book.isCartoonBook()) {
                descTmp = this.chapterCount + "话(" + book.getWriteStatusText() + ")  ";
            } else if (book.isMp3Book()) {
                descTmp = this.chapterCount + "集(" + book.getWriteStatusText() + ")  ";

            } else {
                int wordNum = book.getBookWords();
                if (wordNum <= 0) {
                    wordNum = new Random().nextInt(40) + 10;
                    descTmp = wordNum + " 万字";
                } else if (wordNum < 10000) {
                    descTmp = wordNum + " 字";
                } else {
                    wordNum = wordNum / 10000;
                    descTmp = wordNum + " 万字";
                }
                descTmp += " (" + book.getWriteStatusText() + ")  ";
            }

        } else {
            descTmp = sizeText + " (" + book.getBookFormat() + ")  ";
        }
        // A price of zero or less is free. Otherwise the whole-book price is the score times 100
        // in coins, so a score of 1.5 gives 150 金币/本.
        float realPrice = book.getBookScore();
        if (realPrice <= 0.0F) {
            descTmp += " 免费";
            descTV.setText(descTmp);
            setBuyText(isMp3 ? "开始播放" : startReadText);
        } else {
            String realTitle = (int) (realPrice * 100.0F) + " 金币/本";
            String discountTitle = originalPrice > 0 ? originalPrice * 100 + " 金币/本" : getPayPriceText(book, chapterPrice);
            String currPrice = chapterPrice > 0 ? chapterPrice + getUnitText(book) : book.getPreferentialChapterPrice() + getUnitText(book);
            // Users with global free access and books with promotion tags see the price crossed
            // out: the original or pay price text for whole-buy books, the chapter price for
            // others.
            if (isFreeUser || isSpecialTag()) {
                if (book.isNeedBuyAll()) {
                    descTV.setText(lineThrough(descTmp + discountTitle, discountTitle));
                } else {
                    descTmp += currPrice;
                    descTV.setText(lineThrough(descTmp, currPrice));
                }

            } else {
                if (book.isNeedBuyAll()) {
                    descTmp += realTitle;
                } else {
                    descTmp += currPrice;
                }
                descTV.setText(descTmp);
            }

            if (isFreeUser) {
                vipPrivilegeText.setText(User.getTextOnGlobalFree());
                vipPrivilegeLayout.setVisibility(View.VISIBLE);
                vipArrowIcon.setVisibility(View.INVISIBLE);
            }
            setBuyText(isMp3 ? "免费试听" : freeTryText);
        }
        pingfen.setNumStars(5);

        // The average rating is halved onto five stars, so 8.6 becomes 4.3; a negative result
        // shows no stars.
        float bookScore = NumberUtil.formatNumber(book.getBookAverageRating() / 2.0F, 1);
        if (bookScore < 0) {
            pingfen.setNumStars(0);
        } else {
            pingfen.setRating(bookScore);
        }
        String brief = book.getBookIntre();
        if (StringUtil.isEmpty(brief)) {
            briefLayout.setVisibility(View.GONE);
        } else {
            briefLayout.setVisibility(View.VISIBLE);
            briefTv.setText(brief);
        }
        bookIntroTV.setText(book.getBookDesc().trim());
        long commentsNum = book.getBookCommentsNum();
        // With no ratings, the count label keeps its layout text.
        if (commentsNum > 0) {
            String text = (commentsNum + "人评分");
            commentNum.setText(text);
        }
        actionBarTitle.setText(book.getBookTitle());
        refreshVipState();
    }

    /**
     * Promotion tags are 3 to 8 and 101 to 199.
     */
    private boolean isSpecialTag() {
        boolean result = false;
        if (book != null) {
            int tag = book.getBookTag();
            if ((tag >= 3 && tag <= 8) || (tag > 100 && tag < 200)) {
                result = true;
            }
        }


        return result;
    }

    @Override
    protected void onResume() {
        // Each return to the page rereads VIP, shelf and purchase state, which other screens
        // opened from here can change.
        super.onResume();
        refreshVipState();
        loadInShelfState();
        checkBuyStatus();
    }

    /**
     * Sets the privilege line and picks the bottom bar. Promotion tags show a countdown to the
     * book's end date, VIP books a free-read line, and a priced book with VIP free time the
     * discount line. Then showVipButton picks the normal or VIP bar. A user with global free
     * access always gets the global-free text, app status 1 hides both bars behind its notice, and
     * the headset icon shows only for audio books.
     */
    private void refreshVipState() {
        if (book == null) {
            return;
        }
        boolean vipBook = book.isVip();
        VipInfo info = AppPreferences.getVipInfo();
        boolean hasFreeInfo = info != null && info.getVipFreeTime() > 0;
        boolean isValid = false;
        if (isSpecialTag()) {


            // The end date is parsed as yyyy-MM-dd HH:mm:ss. A remaining 90,061,000 ms reads
            // 1天1时1分, and the day part is omitted when less than a day remains.
            long endTime = DateUtil.getMillonsByDateStr(book.getEndDate(), "yyyy-MM-dd HH:mm:ss");

            long curMillions = System.currentTimeMillis();
            if (curMillions > endTime) {
                vipPrivilegeText.setText("活动已过期");
            } else {
                long restTime = endTime - curMillions;
                long dt = 1000 * 60 * 60 * 24;
                long day = restTime / dt;
                long hour = restTime % dt / (1000 * 60 * 60);
                long min = restTime % (1000 * 60 * 60) / (1000 * 60);
                StringBuilder sb = new StringBuilder(getPayDescText(book, chapterPrice));
                sb.append(" 仅剩");
                if (day > 0) {
                    sb.append(day).append("天");
                }
                sb.append(hour).append("时").append(min).append("分");
                vipPrivilegeText.setText(sb.toString());

            }

            vipPrivilegeText.setTag(false);
            vipArrowIcon.setVisibility(View.INVISIBLE);
            vipPrivilegeLayout.setVisibility(View.VISIBLE);
            isValid = true;
        } else if (vipBook) {
            if (hasFreeInfo) {
                vipPrivilegeText.setText("可享免费畅读特权");
                vipPrivilegeText.setTag(true);
                vipPrivilegeLayout.setVisibility(View.VISIBLE);

            } else {
                vipPrivilegeText.setText("开通VIP，免费阅读此书");
                vipPrivilegeText.setTag(true);
                vipPrivilegeLayout.setVisibility(View.VISIBLE);
            }
            vipArrowIcon.setVisibility(View.INVISIBLE);

        } else if (hasFreeInfo && book.getBookScore() > 0) {
            vipPrivilegeText.setText("可享8折优惠特权");
            vipPrivilegeText.setTag(false);
            vipPrivilegeLayout.setVisibility(View.VISIBLE);
            vipArrowIcon.setVisibility(View.INVISIBLE);
        } else {
            vipPrivilegeText.setText("");
            vipPrivilegeLayout.setVisibility(View.GONE);
        }

        boolean isFreeUser = User.hasGlobalFree();
        // Priced non-VIP book without VIP free time: global free access or showVipButton 0 or 1
        // keeps the normal bar, and any other value shows the VIP bar labelled 8折购. The privilege
        // line stays only for promotions.
        if (!vipBook && !hasFreeInfo && book.getBookScore() > 0) {
            if (isFreeUser || showVipButton == 1 || showVipButton == 0) {
                bottomLayout.setVisibility(View.VISIBLE);
                bottomLayoutTap.setVisibility(View.GONE);
            } else {
                vipStatusText.setText("8折购");
                bottomLayout.setVisibility(View.GONE);
                bottomLayoutTap.setVisibility(View.VISIBLE);
            }
            if (isValid) {
                vipPrivilegeLayout.setVisibility(View.VISIBLE);
            } else {
                vipPrivilegeLayout.setVisibility(View.GONE);
            }
        } else if (vipBook && !hasFreeInfo) {
            if (isFreeUser || showVipButton == 0) {
                bottomLayout.setVisibility(View.VISIBLE);
                bottomLayoutTap.setVisibility(View.GONE);
            } else {
                vipStatusText.setText("免费读");
                bottomLayout.setVisibility(View.GONE);
                bottomLayoutTap.setVisibility(View.VISIBLE);
            }

            if (isValid) {
                vipPrivilegeLayout.setVisibility(View.VISIBLE);
            } else {
                vipPrivilegeLayout.setVisibility(View.GONE);
            }
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            bottomLayoutTap.setVisibility(View.GONE);
        }
        if (isFreeUser) {
            vipPrivilegeText.setText(User.getTextOnGlobalFree());
            vipPrivilegeLayout.setVisibility(View.VISIBLE);
            vipArrowIcon.setVisibility(View.INVISIBLE);
        }

        // App status 1 hides both bars and shows the off-shelf notice, with the server's text when
        // it sends one.
        if (bookApp != null && bookApp.getBookAppStatus() == 1) {
            //书籍已下架
            bottomLayout.setVisibility(View.GONE);
            bottomLayoutTap.setVisibility(View.GONE);
            offTheShelf.setVisibility(View.VISIBLE);
            String bookAppStatusDesc = bookApp.getBookAppStatusDesc();
            if (StringUtil.isNotEmpty(bookAppStatusDesc)) {
                offTheShelf.setText(bookAppStatusDesc);
            }
        }


        if (book.isMp3Book()) {
            headSetView.setVisibility(View.VISIBLE);
        } else {
            headSetView.setVisibility(View.INVISIBLE);
        }

    }


    /**
     * Loads the cover at 120dp wide into the book's cover cache path; without a cover URL nothing
     * is loaded. Before loading, the old bitmap leaves the view and is recycled. On success, a
     * blurred copy at radius 25 is made for the header, VIP books get the flag drawn onto a new
     * bitmap and the loaded one is recycled, and EVENT_COVER_LOADED leads to the share copy.
     * Failures are only logged.
     */
    private void loadCover() {
        int w = ScreenUtil.dip2px(this, 120);
        String url = null;
        try {
            url = book.getGenericBookCoverURL();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (url != null) {

            String coverPath = PathUtil.getCoverCachePath(book);

            ImageLoadTask task = new ImageLoadTask(this, url, coverPath) {
                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    if (coverBitmap != null) {
                        coverImage.setImageBitmap(null);
                        recycleBitmap(coverBitmap);
                    }
                }

                @Override
                protected void onSuccess(Bitmap bitmap) throws Exception {
                    blurBitmap = BitmapBlur.blur(BookDetailsActivity.this, 25.0F, bitmap);
                    observeCoverLayout();

                    if (BookDetailsActivity.this.book.isVip()) {
                        coverBitmap = createVipCover(bitmap);
                        recycleBitmap(bitmap);
                    } else {
                        coverBitmap = bitmap;
                    }
                    coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    coverImage.setImageBitmap(coverBitmap);

                    if (bitmap != null) {
                        BookDetailsActivity.this.sendEvent(new BaseEvent(BookDetailsActivity.this.getLocation(), SettingService.EVENT_COVER_LOADED));
                    }
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    LogUtil.e(BookDetailsActivity.this.tag, "Exception:", e);
                }
            };
            task.setImageWidth(w);
            task.execute();
        }
    }

    /**
     * Skips null and already recycled bitmaps, so every release path can call it.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Sends action 1 to collect or 2 to uncollect; an empty id does nothing. The shown state
     * follows the result: a collect that succeeds shows collected and one that fails shows not
     * collected; an uncollect that succeeds shows not collected and one that fails stays
     * collected. A null result changes nothing.
     */
    private void toggleCollect(boolean isCollect) {
        if (book == null || book.getBookID() == null || book.getBookID().trim().length() == 0) {
            return;
        }
        new ShelfActionTask(this, book.getBookID(), 1, isCollect ? 1 : 2) {

            @Override
            protected void onSuccess(Boolean aBoolean) throws Exception {
                super.onSuccess(aBoolean);
                if (aBoolean != null) {
                    String msg = "";
                    boolean isSuccess = true;
                    if (getAction() == 1) {
                        isSuccess = aBoolean;
                        msg = (aBoolean ? "收藏成功" : "收藏失败");
                    } else {
                        if (aBoolean) {
                            isSuccess = false;
                        }
                        msg = (aBoolean ? "取消收藏成功" : "取消收藏失败");
                    }
                    setCollectState(isSuccess);
                    ToastUtil.show(BookDetailsActivity.this.getApplicationContext(), msg);
                }
            }
        }.execute();
    }

    @Override
    public void onSuccess(String taskId, Object result) {
        onDownloadSuccess(taskId, (Book) result);
    }

    @Override
    public void onCreated(com.core.sdk.task.Task task) {
        // A new task starts a fresh log and is remembered for getTaskIdList.
        if (task != null) {
            taskIdList.add(task.getId());
        }
        downloadLogs.clear();
    }

    /**
     * The book field takes the downloaded copy at once; the UI work is posted. When the file is
     * there, the book counts as on the shelf and downloaded, and the reader opens if the read
     * button started this download; otherwise it counts as not downloaded. Either way the button
     * is recomputed, and isDownloading is cleared last.
     */
    public void onDownloadSuccess(String taskId, Book downloadedBook) {
        this.book = downloadedBook;
        postRunOnUi(new UITask(this, downloadedBook) {
            @Override
            public void run() {
                File file = new File(PathUtil.getBookFilePath((Book) getData()));
                if (file.exists() && file.length() > 10L) { // a PDF book's path is its parts' directory
                    if (book != null && book.getBookType() == Book.BookType.PDFV2 && StringUtil.isEmpty(book.getBookKey2())) {
                        String key2 = bookDao.getBookKey2ById(book.getBookID());
                        if (StringUtil.isNotEmpty(key2)) {
                            book.setBookKey2(key2);
                        }
                    }
                    isInShelf = true;
                    isDownloaded = true;
                    if (readClicked) {
                        openBookReader(book, BookDetailsActivity.this, getSfByIntent());
                    }
                } else {
                    isDownloaded = false;
                }
                getRechargeNotice();
                notifyBookListChanged();
                isDownloading = false;
            }
        });
    }

    @Override
    public void onError(String taskId, Throwable e) {
        // Marks the book not downloaded and recomputes the bar, then relabels the re-enabled add
        // buttons 重新下载, replacing the label applyActionButtonState just set.
        postRunOnUi(new UITask() {
            @Override
            public void run() {
                ToastUtil.show(BookDetailsActivity.this.getApplicationContext(), "下载失败，请重新下载");
                isDownloaded = false;
                getRechargeNotice();
                isDownloading = false;
                addShelfLayout.setEnabled(true);
                addShelfTap.setEnabled(true);
                addText.setText("重新下载");
                addTextTap.setText("重新下载");
            }
        });
    }

    @Override
    public void onProgressUpdate(String taskId, com.core.sdk.task.Task.Progress progress) {
        // A progress carrying a log message only adds to the log; otherwise the scale is shown as
        // a percentage, so 42 reads 已下载42%.
        postRunOnUi(new UITask(this, progress) {
            @Override
            public void run() {
                com.core.sdk.task.Task.Progress data = (com.core.sdk.task.Task.Progress) getData();
                if (StringUtil.isNotEmpty(data.getLogMsg())) {
                    downloadLogs.add(data.getLogMsg());
                } else {
                    int scale = data.getScale();
                    addText.setText("已下载" + scale + "%");
                    addTextTap.setText("已下载" + scale + "%");
                }
            }
        });
    }

    @Override
    public void onCanceled(String taskId) {
        LogUtil.i(tag, "canceled");
        // A canceled download counts as not downloaded, and the button returns to what the state
        // allows.
        postRunOnUi(new UITask() {
            @Override
            public void run() {
                isDownloaded = false;
                getRechargeNotice();
                isDownloading = false;
            }
        });
    }

    @Override
    public void onStatusChanged(String taskId, com.core.sdk.task.Task task, com.core.sdk.task.Task.Status newStatus,
            com.core.sdk.task.Task.Status oldStatus) {
        LogUtil.d(tag, "book status changed,oldStatus=" + oldStatus.name() + " newStatus=" + newStatus.name());
    }

    /**
     * Fixed values this watcher reports to the task service: type 1 and the download task type.
     */
    @Override
    public int getType() {
        return 1;
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.download;
    }

    @Override
    public List<String> getTaskIdList() {
        return taskIdList;
    }

    @Override
    public boolean isDisabled() {
        return destroyed;
    }

    /**
     * Static setter for the static comment index.
     */
    private static void setCommentPosition(int position) {
        commentPosition = position;
    }

    /**
     * Runs BookFreeCountTask for the book with its default callbacks; started alongside priced
     * EPUB downloads.
     */
    private void startPreloadTask(String bookId) {
        new BookFreeCountTask(this, bookId) {
        }.execute();
    }

    private void checkBoughtThen(String bookId, final Runnable action) {
        new BookBoughtCheckTask(this, bookId) {
            @Override
            protected void onSuccess(Boolean bought) throws Exception {
                buyedStatus = bought.booleanValue() ? BUYED_STATUS.BUIED_YES : BUYED_STATUS.BUIED_NO;
                action.run();
            }
        }.execute();
    }

    /**
     * Sets the blurred header on the cover's next pre-draw and removes the listener first, so it
     * runs once per load.
     */
    private void observeCoverLayout() {
        coverImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                coverImage.getViewTreeObserver().removeOnPreDrawListener(this);
                if (blurBitmap != null) {
                    blurImage.setImageBitmap(blurBitmap);
                }
                return true;
            }
        });
    }

    /**
     * Card names used both as pendingCards keys and as stat targets.
     */
    private final String everybodyCardTitle = "大家都在看";
    private final String friendsCardTitle = "书友还关注";
    private final String seriesCardTitle = "相关书单";

    /**
     * Cards scrolled into view; the set keeps each card once until reportPendingCardViews reports
     * and clears them.
     */
    private HashSet<String> pendingCards = new HashSet<String>();

    /**
     * Draws buttonAction on both bottom bars: label, colour, icon and whether the add button is
     * enabled. ACTION_ADDED greys the button out and disables it; the two download actions and
     * ACTION_ADD enable it. It also makes the read buttons clickable again and returns the label
     * for stats.
     */
    private String applyActionButtonState() {
        int color = 0xFF353C46;
        int iconId = R.drawable.ic_book_read_download;
        String buyText;
        switch (buttonAction) {
            case ACTION_BATCH_DOWNLAND:
                buyText = "批量下载";
                addShelfLayout.setEnabled(true);
                addShelfTap.setEnabled(true);
                break;
            case ACTION_WHOLE_DOWNLAND:
                buyText = "全本下载";
                addShelfLayout.setEnabled(true);
                addShelfTap.setEnabled(true);
                break;
            case ACTION_ADDED:
                buyText = "已在书架";
                color = 0xFFCCCCCC;
                iconId = R.drawable.ic_book_detail_added;
                addShelfLayout.setBackgroundColor(0xFFF6F6F6);
                addShelfLayout.setEnabled(false);
                addShelfTap.setBackgroundColor(0xFFF6F6F6);
                addShelfTap.setEnabled(false);
                break;
            default:
                buyText = "加入书架";
                iconId = R.drawable.ic_book_detail_add;
                addShelfLayout.setEnabled(true);
                addShelfTap.setEnabled(true);
                break;
        }
        // startBookDownload hides the flag icons while a download is queued. They are shown again here
        // whenever the button is redrawn.
        if (addFlag.getVisibility() == View.GONE) {
            addFlag.setVisibility(View.VISIBLE);
            addFlagTap.setVisibility(View.VISIBLE);
        }
        addText.setText(buyText);
        addText.setTextColor(color);
        addFlag.setColorFilter(color);
        addFlag.setImageResource(iconId);
        readingLayout.setClickable(true);

        addTextTap.setText(buyText);
        addTextTap.setTextColor(color);
        addFlagTap.setColorFilter(color);
        addFlagTap.setImageResource(iconId);
        readingTap.setClickable(true);

        return buyText;
    }

    /**
     * Opens a cartoon or H5 book from its start.
     */
    public static void openBook(Context context, Book b) {
        openBookByType(context, b, null);
    }

    /**
     * H5 books get hostsdk=unshareable added to their URL, after & when a query is already present
     * and after ? otherwise; a.html?x=1 becomes a.html?x=1&hostsdk=unshareable. The change is made
     * on the Book passed in. On mobile data a confirmation dialog comes first; on any other
     * connection the reader opens at once.
     */
    public static void openBookByType(Context context, Book b, String openType) {
        if (context == null || b == null) {
            return;
        }
        boolean isH5 = "H5".equalsIgnoreCase(b.getBookFormat());
        if (isH5) {
            String bookURL = b.getBookURL();
            StringBuilder stringBuffer = new StringBuilder(bookURL);
            if (bookURL.contains("?")) {
                stringBuffer.append("&");
            } else {
                stringBuffer.append("?");
            }
            stringBuffer.append("hostsdk=unshareable");
            b.setBookURL(stringBuffer.toString());
        }
        if (NetworkUtil.isGPRS(context)) {
            showCartoonNetworkDialogForBook(context, b, isH5, openType);
        } else if (NetworkUtil.isWifi(context)) {
            openCartoonReader(context, b, isH5, openType);
        } else {
            openCartoonReader(context, b, isH5, openType);
        }
    }

    /**
     * Full-screen confirmation before downloading a cartoon on mobile data; context must be an
     * Activity for the inflater cast. Confirming makes the same choice as the add-shelf button:
     * with needBuyEpub set, a direct download after a storage check, and otherwise downloadOrBuy.
     */
    private void showCartoonNetworkDialog(Context context) {
        final AlertDialog dialog = LightAlertDialog.create(context);
        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.layout_cartoon_net_status_tip, null);
        View cartoonNetView = (((Activity) context).getLayoutInflater()).inflate(R.layout.layout_cartoon_net_status_tip, null);
        dialog.setView(cartoonNetView);
        dialog.show();
        dialog.getWindow().setContentView(contentView);
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = SupperApplication.getScreenWidth();
        attributes.height = SupperApplication.getScreenHeight();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.trans_black_80)));
        dialog.getWindow().setAttributes(attributes);
        View cancel = contentView.findViewById(R.id.layout_cartoon_net_status_tip_cancel);
        View submit = contentView.findViewById(R.id.layout_cartoon_net_status_tip_submit);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (needBuyEpub) {
                    if (!hasEnoughStorage()) {
                        ToastUtil.show(BookDetailsActivity.this, "SD卡储存空间不足");
                        return;
                    }
                    startBookDownload();
                } else {
                    downloadOrBuy();
                }

            }
        });
    }

    /**
     * Static version used to open a cartoon on mobile data; context must be an Activity.
     * Confirming opens the reader at chapter cid, which may be empty.
     */
    private static void showCartoonNetworkDialogForBook(Context context, final Book book, final boolean isH5, final String cid) {
        final AlertDialog dialog = LightAlertDialog.create(context);
        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.layout_cartoon_net_status_tip, null);
        View cartoonNetView = (((Activity) context).getLayoutInflater()).inflate(R.layout.layout_cartoon_net_status_tip, null);
        dialog.setView(cartoonNetView);
        dialog.show();
        dialog.getWindow().setContentView(contentView);
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = SupperApplication.getScreenWidth();
        attributes.height = SupperApplication.getScreenHeight();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.trans_black_80)));
        dialog.getWindow().setAttributes(attributes);
        View cancel = contentView.findViewById(R.id.layout_cartoon_net_status_tip_cancel);
        View submit = contentView.findViewById(R.id.layout_cartoon_net_status_tip_submit);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (book != null) {
                    openCartoonReader(v.getContext(), book, isH5, cid);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * H5 cartoons open in the H5 reader and others in the native one, at chapter cid when given;
     * each open is counted as a Cartoon_Read event from the detail page.
     */
    private static void openCartoonReader(Context context, Book book, boolean isH5, String cid) {
        if (isH5) {
            if (StringUtil.isEmpty(cid)) {
                context.startActivity(CartoonReadingH5Activity.createIntent(context, book));
            } else {
                context.startActivity(CartoonReadingH5Activity.createIntentWithChapter(context, book, cid));
            }
        } else {
            if (StringUtil.isEmpty(cid)) {
                context.startActivity(CartoonReadingActivity.createIntent(context, book));
            } else {
                context.startActivity(CartoonReadingActivity.createIntentAtChapter(context, book, cid));
            }
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Cartoon_Read", "书籍详情");
        PlatformUtil.onEventWithMap(context, "Cartoon_Read", map);
    }

    /**
     * Created on first use and reused for later toggles.
     */
    private Animator expandAnimator, collapseAnimator;

    /**
     * Rotates the indicator from 0 to 180 degrees over 350 ms. When the rotation ends, it waits
     * for the text's next pre-draw, when its height is known, and scrolls down by that height plus
     * the scroll view's height so the text comes into view.
     */
    private void expandDescription() {
        if (expandAnimator == null) {
            expandAnimator = ObjectAnimator.ofFloat(pubInfoIndicator, "rotation", new float[]{0, 180});
            expandAnimator.setDuration(350);
            expandAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    pubInfoDesc.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            pubInfoDesc.getViewTreeObserver().removeOnPreDrawListener(this);
                            int scrollY = pubInfoDesc.getHeight() + scrollView.getHeight();
                            scrollView.smoothScrollBy(0, scrollY);
                            return true;
                        }
                    });
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        expandAnimator.start();
    }

    /**
     * Rotates the indicator back from 180 to 0 over 350 ms without scrolling.
     */
    private void collapseDescription() {
        if (collapseAnimator == null) {
            collapseAnimator = ObjectAnimator.ofFloat(pubInfoIndicator, "rotation", new float[]{180, 0});
            collapseAnimator.setDuration(350);

        }
        collapseAnimator.start();
    }


    @Override
    protected void onBatchLoaded(Book book, List<OnLineChapterInfo> details) {
        super.onBatchLoaded(book, details);
        if (this.book != null && this.book.isNeedBuyAll()) {
            if (this.book.getBookType() == Book.BookType.ONLINE) {
                needBuyOnline = true;
                getRechargeNotice();
            } else if (this.book.getBookType() == Book.BookType.EPUB) {
                needBuyEpub = true;
                if (!hasEnoughStorage()) {
                    ToastUtil.show(this, "SD卡储存空间不足");
                    return;
                }
                startBookDownload();
            }

        }
    }

    @Override
    public int getCurrentChapterIndex() {
        // Chapter index from loadPayTypes, or 0 while there is no book.
        return book == null ? 0 : loadPayTypes().getChapterIndex();
    }

    /**
     * Only online books have chapter info here, and none exists before setChapterInfos. The index
     * is clamped: with 10 chapters, 15 gives the chapter at index 9 and -2 the one at index 0.
     */
    @Override
    public OnLineChapterInfo getChapterInfo(int chapterIndex) {

        if (book.getBookType() != Book.BookType.ONLINE) {

            return null;
        }
        if (chapterInfos == null || chapterInfos.size() == 0) {
            return null;
        }
        if (chapterIndex >= chapterInfos.size()) {
            chapterIndex = chapterInfos.size() - 1;
        }
        if (chapterIndex < 0) {
            chapterIndex = 0;
        }
        return chapterInfos.get(chapterIndex).getOnLineChapterInfo();
    }

    @Override
    public Book getBook() {
        return book;
    }

    @Override
    public int getChapterCount() {
        return chapterInfos == null ? 0 : chapterInfos.size();
    }

    private class PurchaseRunnable implements Serializable, Runnable {
        private static final long serialVersionUID = 1L;

        @Override
        public void run() {
            VipInfo info = AppPreferences.getVipInfo();
            if (book.getBookScore() <= 0.0F) {
                startBookDownload();
            } else {
                if (book.isVip() && info != null && info.getVipFreeTime() > 0) {
                    startBookDownload();
                } else if (buyedStatus == BUYED_STATUS.BUIED_YES) {
                    startBookDownload();
                } else {
                    startBookDownload();
                }
            }
        }
    }

    /**
     * Chooses between downloading and buying. For non-online books, free ones download after a
     * storage check, whole-buy ones open the purchase dialog, and other priced ones do nothing
     * here. Online books with batch purchase need the network: the chapter list loads under a
     * progress dialog and is stored, then whole-buy books get the purchase dialog and others load
     * the user's balance.
     */
    private void downloadOrBuy() {
        if (book != null) {
            if (book.getBookType() != Book.BookType.ONLINE) {
                if (book.getBookScore() <= 0.0F) {
                    if (!hasEnoughStorage()) {
                        ToastUtil.show(this, "SD卡储存空间不足");
                        return;
                    }
                    startBookDownload();
                } else if (book.isNeedBuyAll()) {
                    loadUserAndShowDialog(book);
                }
            } else if (!book.notBatchBuy()) {
                if (!NetworkUtil.isAvailable(this)) {
                    ToastUtil.show(this, "网络不可用");
                } else {
                    new ChapterListTask(this, book, false) {
                        @Override
                        protected void onPreExecute() throws Exception {
                            super.onPreExecute();
                            showProgressDialog("");
                        }

                        @Override
                        protected void onFinally() throws RuntimeException {
                            super.onFinally();
                            closeProgressDialog();
                        }

                        @Override
                        protected void onSuccess(ArrayList<ChapterInfo> chapterInfos) throws Exception {
                            super.onSuccess(chapterInfos);

                            BookDetailsActivity.this.setChapterInfos(chapterInfos);
                            if (BookDetailsActivity.this.book.isNeedBuyAll()) {
                                BookDetailsActivity.this.loadUserAndShowDialog(BookDetailsActivity.this.book);

                            } else {
                                BookDetailsActivity.this.loadUserBalance();
                            }
                        }

                    }.execute();

                }
            }
        }
    }

    /**
     * Finds the name of the default shelf group for addToShelf's toast. No match, an empty name or
     * a name containing 根目录 falls back to 书架; the check is in onFinally, so a failed load falls
     * back too.
     */
    private void loadGroupName() {
        new BookGroupWithRootTask(this) {

            @Override
            protected void onSuccess(List<BookGroup> bookGroups) throws Exception {
                super.onSuccess(bookGroups);
                int cat = AppPreferences.getDefaultGroupId();
                for (BookGroup b : bookGroups) {
                    if (cat == b.getGroupId()) {
                        groupName = b.getGroupName();
                        break;
                    }
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                if (StringUtil.isEmpty(groupName) || groupName.contains("根目录")) {
                    groupName = "书架";
                }
            }
        }.execute();
    }


    /**
     * Read by addToShelf's toast; null until loadGroupName finishes.
     */
    private String groupName;

    /**
     * Refreshes the purchase flags, then the button. A missing or free book only recomputes.
     * Whole-buy online books set needBuyOnline when the bought list is non-empty, EPUBs set
     * needBuyEpub when BookBoughtCheckTask returns true, and other books clear both flags. The
     * recompute runs in onFinally, so it also happens when a check fails.
     */
    private void checkBuyStatus() {
        if (book == null || book.getBookScore() <= 0.0F) {
            getRechargeNotice();
            return;
        }

        if (book.getBookType() == Book.BookType.ONLINE && book.isNeedBuyAll()) {
            new BuyedListTask(this, book.getBookID(), Request_Type_For_Buyed_List.load_by_auto) {
                @Override
                protected void onSuccess(HashMap<String, String> hashmap) throws Exception {
                    super.onSuccess(hashmap);
                    if (hashmap != null && hashmap.size() > 0) {
                        needBuyOnline = true;
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    getRechargeNotice();
                }
            }.execute();
        } else if (book.getBookType() == Book.BookType.EPUB) {
            new BookBoughtCheckTask(this, book.getBookID()) {
                @Override
                protected void onSuccess(Boolean aBoolean) throws Exception {
                    if (aBoolean != null && aBoolean) {
                        needBuyEpub = true;
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    getRechargeNotice();
                }
            }.execute();
        } else {
            needBuyEpub = false;
            needBuyOnline = false;
            getRechargeNotice();
        }
    }

    /**
     * Purchase flags set by checkBuyStatus and onBatchLoaded, read by getRechargeNotice and by the
     * add-shelf and mobile-data download paths.
     */
    private boolean needBuyEpub = false;
    private boolean needBuyOnline = false;

    /**
     * Outcome of the last bought check; NONE until one finishes.
     */
    enum BUYED_STATUS {
        BUIED_YES, BUIED_NO, NONE;
    }

    @InjectView(R.id.act_detail_action_bar_divider)
    View actionBarDivider;

    @InjectView(R.id.act_book_detail_scroll_top_padding)
    View scrollTopPadding;
    @InjectView(R.id.act_detail_blur_image)
    ImageView blurImage;
    @InjectView(R.id.act_detail_action_bar_left)
    ImageView actionBarLeft;
    @InjectView(R.id.act_detail_action_bar_right)
    AppCompatImageView actionBarRight;


    @InjectView(R.id.act_detail_bottom_layout)
    View bottomLayout;
    @InjectView(R.id.act_detail_bottom_layout_tap)
    View bottomLayoutTap;

    @InjectView(R.id.act_detail_bottom_layout_add_shelf)
    LinearLayout addShelfLayout;

    @InjectView(R.id.act_detail_bottom_layout_add_shelf_tap)
    LinearLayout addShelfTap;

    @InjectView(R.id.act_detail_bottom_layout_add_flag)
    ImageView addFlag;

    @InjectView(R.id.act_detail_bottom_layout_add_flag_tap)
    ImageView addFlagTap;

    @InjectView(R.id.act_detail_bottom_layout_add_text)
    TextView addText;

    @InjectView(R.id.act_detail_bottom_layout_add_text_tap)
    TextView addTextTap;

    @InjectView(R.id.act_detail_bottom_layout_reading)
    LinearLayout readingLayout;

    @InjectView(R.id.act_detail_bottom_layout_reading_text)
    TextView readingText;

    @InjectView(R.id.act_detail_bottom_layout_reading_text_tap)
    TextView readingTextTap;

    @InjectView(R.id.act_detail_bottom_layout_reading_tap)
    LinearLayout readingTap;

    @InjectView(R.id.act_detail_bottom_layout_vip_layout)
    LinearLayout vipLayout;

    @InjectView(R.id.act_detail_bottom_layout_vip_status_text)
    TextView vipStatusText;

    /**
     * What the add-shelf button offers: add, already on the shelf (disabled), batch download or
     * whole download.
     */
    private enum ButtonAction {
        ACTION_ADD, ACTION_ADDED, ACTION_BATCH_DOWNLAND, ACTION_WHOLE_DOWNLAND
    }

    /**
     * Starts as ACTION_ADD; getRechargeNotice replaces it, and onClick reads it both for the back
     * result and for the shelf button.
     */
    ButtonAction buttonAction = ButtonAction.ACTION_ADD;
    /**
     * Last colour applied by applyTitleColor, so repeated scroll events skip identical updates.
     */
    private int titleColor;
    private int noColor;
    private int themeColor;
    /**
     * Scroll distance, 203dp, over which the header fades out and the action bar fades in.
     */
    private int scrollThreshold;
    private int colorRed, colorBlue, colorGreen;
    private int largePadding;
    private int smallPadding;
    private Drawable shareDrawable, shareDrawableNoShadow;
    /**
     * Remote setting for the VIP bottom bar; 1 until onCreate reads it.
     */
    private int showVipButton = 1;
    /**
     * Blurred cover for the header background, recycled in onDestroy.
     */
    private Bitmap blurBitmap;


    @InjectView(R.id.act_detail_my_scrollView)
    NestedScrollView scrollView;

    /**
     * Crossfades the header and the action bar as the page scrolls, and detects cards coming into
     * view. percent is scrollY over the threshold: halfway, the header is at half opacity and the
     * bar background alpha is 127 in the skin colour. Past the threshold the bar is opaque in
     * theme colours, its title shows, and cartoon or audio pages switch to the shadowless share
     * icon with 7dp padding.
     */
    private void initScrollListener() {
        int background = SkinColors.getActionBarBg();
        themeColor = SkinColors.getActionBarTitleColor();
        noColor = 0XFFFFFFFF;
        scrollThreshold = ScreenUtil.dip2px(this, 203);
        largePadding = ScreenUtil.dip2px(this, 7);
        smallPadding = ScreenUtil.dip2px(this, 14);
        colorRed = Color.red(background);
        colorBlue = Color.blue(background);
        colorGreen = Color.green(background);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                float percent = scrollY / (scrollThreshold * 1.0F);
                setHeaderAlpha(1 - percent);
                int alpha;
                int color;
                boolean isCartoon = book != null && (book.isMp3Book() || book.isCartoonBook());
                if (percent > 1) {
                    alpha = 0XFF;
                    color = themeColor;
                    actionBarLeft.setImageResource(R.drawable.back_arrow_ffffff);
                    applyTitleColor(color);
                    actionBarTitle.setVisibility(View.VISIBLE);
                    if (isWbChannel) {
                        actionBarDivider.setVisibility(View.VISIBLE);
                    }

                    if (isCartoon && shareDrawableNoShadow != null) {
                        actionBarRight.setPadding(largePadding, largePadding, largePadding, largePadding);
                        actionBarRight.setImageDrawable(shareDrawableNoShadow);
                    }
                } else {
                    alpha = (int) (0XFF * percent);
                    color = noColor;
                    actionBarLeft.setImageResource(R.drawable.ic_book_detail_back);
                    applyTitleColor(color);
                    actionBarTitle.setVisibility(View.INVISIBLE);
                    if (isWbChannel) {
                        actionBarDivider.setVisibility(View.INVISIBLE);
                    }
                    if (isCartoon && shareDrawable != null) {
                        actionBarRight.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
                        actionBarRight.setImageDrawable(shareDrawable);
                    }
                }
                int argb = Color.argb(alpha, colorRed, colorGreen, colorBlue);
                actionBarLayout.setBackgroundColor(argb);

                // Card detection waits for the detail data. reallyHeight is the content offset of
                // the scroll view's bottom edge, and a card counts as seen once that edge passes
                // its top.
                if (detailLoaded) {
                    if (scrollHeight == 0) {
                        scrollHeight = scrollView.getHeight();
                    }
                    int reallyHeight = scrollHeight + scrollY;
                    int theTop;
                    int bottom;
                    int nums;

                    if (relatedLayout.getVisibility() == View.VISIBLE && reallyHeight > relatedLayout.getTop()) {
                        pendingCards.add(friendsCardTitle);
                        reportVisibleRelatedItems();
                    }

                    if (bookListLayout.getVisibility() == View.VISIBLE && reallyHeight > bookListLayout.getTop()) {
                        pendingCards.add(seriesCardTitle);
                    }

                    // The row index assumes rows of equal height: top 1000, bottom 1600 and 6 rows
                    // give 100 px per row, so an edge at 1250 reports row 2.
                    if (everybodyLookLayout.getVisibility() == View.VISIBLE) {
                        theTop = everybodyLookLayout.getTop();
                        bottom = everybodyLookLayout.getBottom();
                        if (reallyHeight > theTop) {
                            pendingCards.add(everybodyCardTitle);
                            float itemHeight = (float) (bottom - theTop) / everybodyAdapter.getCount();
                            nums = (int) ((reallyHeight - theTop) / itemHeight);
                            // The computed row index may fall past the end of the list.
                            // reportEverybodyItem drops any out-of-range index.
                            reportEverybodyItem(nums);
                        }
                    }
                }

            }
        });

    }

    /**
     * noColor clears the back icon's filter so the white icon shows as drawn; any other colour
     * tints it.
     */
    private void applyTitleColor(int color) {
        if (color != titleColor) {
            if (color == noColor) {
                actionBarLeft.setColorFilter(0);
            } else {
                actionBarLeft.setColorFilter(color);
            }
            actionBarTitle.setTextColor(color);
            titleColor = color;
        }
    }

    /**
     * Alpha becomes negative once the page scrolls past the threshold; it is ignored, leaving the
     * last value.
     */
    private void setHeaderAlpha(float a) {
        if (a < 0) {
            return;
        }
        coverImage.setAlpha(a);
        topRightLayout.setAlpha(a);
    }

    private EverybodyLookAdapter relatedAdapter = null;
    private BookListAdapter4 everybodyAdapter;
    private BookDetailCommentAdapter commentAdapter;

    @InjectView(R.id.act_detail_action_bar_middle)
    TextView actionBarTitle;

    /**
     * The book on show. loadBookFromIntent, loadBookDetail and onDownloadSuccess replace it, and
     * it stays null until one of them sets it.
     */
    private volatile Book book = null;

    /**
     * Id and name of the first related series, used by its click handler and the card stats.
     */
    private String seriesId;

    private String seriesName;

    /**
     * App status from BookInfo; refreshVipState treats status 1 as off the shelf.
     */
    private BookApp bookApp;

    /**
     * Read from the isOpen extra of an ACTION_BOOK_ID intent; makes onRefresh open the reader
     * instead of filling the page.
     */
    private boolean openFromIntent = false;

    ShareHelper shareHelper = null;


    /**
     * True for the wb skin; only then does scrolling toggle the action bar divider.
     */
    boolean isWbChannel = false;

    /**
     * Scales the cover to 104×139dp and draws the VIP flag at the top right, scaled to a width of
     * density×30+0.5 pixels, which stays at 60.5 once density exceeds 2; at density 1.5 the flag
     * is 45.5 px wide. The result is a new RGB_565 bitmap, and the caller recycles the source.
     */
    private Bitmap createVipCover(Bitmap bitmap) {
        float d = getResources().getDisplayMetrics().density;
        float size = d > 2 ? 60.5F : d * 30 + 0.5F;
        int w = ScreenUtil.dip2px(this, 104);
        int h = ScreenUtil.dip2px(this, 139);
        bitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);
        Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Bitmap flagBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_vip_flag);
        Matrix matrix = new Matrix();
        float scaleW = size / flagBitmap.getWidth();
        matrix.postScale(scaleW, scaleW);
        flagBitmap = Bitmap.createBitmap(flagBitmap, 0, 0, flagBitmap.getWidth(), flagBitmap.getHeight(), matrix, true);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(bitmap, new Matrix(), null);
        canvas.drawBitmap(flagBitmap, newBitmap.getWidth() - flagBitmap.getWidth(), 0, null);
        return newBitmap;
    }

    /**
     * Fetches BookInfo and fills every card under a progress dialog, starting from the top of the
     * page. The finally step is skipped once the page is destroyed; otherwise it marks the detail
     * as loaded, runs onRefresh and checkBuyStatus, and records page and button views.
     */
    private void loadBookDetail(final String bookId) {
        final String from = getIntent().getStringExtra("debug_from");
        new BookInfoTask(this, bookId, from) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("");
                scrollView.scrollTo(0, 0);
            }

            @Override
            protected void onSuccess(BookInfo bookInfo) throws Exception {
                super.onSuccess(bookInfo);
                if (bookInfo != null && !isSelfDestoryed()) {
                    bookApp = bookInfo.getBookApp();
                    chapterPrice = bookInfo.getChapterPrice();
                    // The original price is kept only for subscript 4; otherwise 0 makes
                    // refreshBookViews fall back to the pay price text.
                    if (bookInfo.getSubscript() == 4) {
                        originalPrice = bookInfo.getOriginalPrice();
                    } else {
                        originalPrice = 0;
                    }
                    tagDataSource = bookInfo.getTagDataSource();

                    BookDetailsActivity.this.book = bookInfo.getBook();

                    SFHelper.addToDB(buildStatRecord(StatActionType.view, StatPageType.page_self.name(), null));

                    boolean isMp3 = book != null && book.isMp3Book();
                    boolean isCartoon = book != null && book.isCartoonBook();

                    View layout_dakashang = findViewById(R.id.act_book_detail_more_op_layout);


                    // Audio and cartoon pages get the share icon in the action bar; other pages
                    // hide it.
                    if (isMp3 || isCartoon) {
                        shareDrawable = res.OnlineCache.getDrawable(BookDetailsActivity.this, R.drawable.vt_up_share);
                        shareDrawableNoShadow = res.OnlineCache.getDrawable(BookDetailsActivity.this, R.drawable.vt_up_share_no_shadow);
                        actionBarRight.setVisibility(View.VISIBLE);
                        actionBarRight.setImageDrawable(shareDrawable);
                    } else {
                        shareDrawable = null;
                        shareDrawableNoShadow = null;
                        actionBarRight.setVisibility(View.INVISIBLE);
                    }
                    // The more-operations layout shows only for books that are neither audio nor
                    // cartoon.
                    if (isMp3 || isCartoon) {
                        layout_dakashang.setVisibility(View.GONE);
                    } else {
                        layout_dakashang.setVisibility(View.VISIBLE);
                    }

                    String info = bookInfo.getCopyRightInfo();
                    if (StringUtil.isEmpty(info)) {
                        pubInfoLayout.setVisibility(View.GONE);
                    } else {
                        pubInfoDesc.setText(info);
                        pubInfoLayout.setVisibility(View.VISIBLE);
                        pubInfoLayout.setOnClickListener(BookDetailsActivity.this);
                        computeTmpItem(R.id.act_book_detail_pub_info_flag, R.id.act_book_detail_pub_info_cartoon_flag, R.id.act_book_detail_pub_info_ind_flag);
                    }


                    boolean isCollected = bookInfo.isFavourite();
                    setCollectState(isCollected);
                    List<BookItem> relations = bookInfo.getRelateds();
                    // Each list is cleared and notified before refilling, so a reload for a new
                    // intent drops the previous book's items.
                    relatedAdapter.clearItems();
                    relatedAdapter.notifyDataSetChanged();
                    if (relations != null && relations.size() > 0) {
                        relatedLayout.setVisibility(View.VISIBLE);
                        computeTmpItem(R.id.act_book_detail_user_like_tip_layout, R.id.act_book_detail_user_like_cartoon_flag, R.id.act_book_detail_user_like_tip_ind_flag);
                        alsoLikeToBuy.setHorizontalScrollBarEnabled(false);
                        for (BookItem bookItem : relations) {
                            relatedAdapter.addItem(bookItem, null);
                        }
                        relatedAdapter.notifyDataSetChanged();
                        alsoLikeToBuy.smoothScrollToPosition(0);
                    } else {
                        relatedLayout.setVisibility(View.GONE);
                    }

                    List<BookItem> recommends = bookInfo.getRecommends();
                    everybodyAdapter.clearItems();
                    everybodyAdapter.notifyDataSetChanged();
                    if (recommends != null && recommends.size() > 0) {
                        everybodyLookLayout.setVisibility(View.VISIBLE);
                        computeTmpItem(R.id.act_book_detail_everybody_tip_layout, R.id.act_book_detail_everybody_cartoon_flag, R.id.act_book_detail_everybody_tip_ind_flag);
                        // Recommendations are converted to Book objects for BookListAdapter4,
                        // keeping only the first tag and the first category.
                        for (BookItem item : recommends) {
                            Book b = new Book();
                            b.setBookID(item.getId());
                            b.setBookTitle(item.getTitle());
                            b.setBookAuthor(item.getAuthor());
                            b.setBookCoverURL(item.getImg());
                            b.setBookDesc(item.getDesc());
                            b.setRequestId(item.getRequestId());
                            List<String> t = item.getTags();
                            if (t != null && t.size() > 0) {
                                b.setTags(t.get(0));
                            }
                            List<String> c = item.getCategories();
                            if (c != null && c.size() > 0) {
                                b.setCategoryName(c.get(0));
                            }
                            everybodyAdapter.addItem(b, null);
                        }
                        everybodyAdapter.notifyDataSetChanged();

                    } else {
                        everybodyLookLayout.setVisibility(View.GONE);
                    }
                    if (!isCartoon && !isMp3) {
                        cartoonCatalogView.setVisibility(View.GONE);
                        List<MpnSmallTag> tags = bookInfo.getTags();
                        if (tags != null && tags.size() > 0) {
                            if (tagLv.getChildCount() > 0) {
                                tagLv.removeAllViews();
                            }
                            // Label colours repeat in order, so five tags get colours 0, 1, 2, 0,
                            // 1.
                            int[] labelColors = {0xFFFCB276, 0xFF7CB4FF, 0xFFFBA5CA};
                            int colorCount = labelColors.length;
                            tagLayout.setVisibility(View.VISIBLE);
                            List<LabelView.Label> tempTags = new ArrayList<LabelView.Label>();
                            int labelTextSize = ScreenUtil.dip2px(BookDetailsActivity.this, 11);
                            int labelRadius = ScreenUtil.dip2px(BookDetailsActivity.this, 4);
                            int tagsSize = tags.size();
                            int colorIndex = 0;
                            for (int i = 0; i < tagsSize; i++) {
                                if (colorIndex >= colorCount) {
                                    colorIndex = 0;
                                }

                                MpnSmallTag tag = tags.get(i);
                                GradientDrawable gradientDrawable = new GradientDrawable();
                                int labelColor = labelColors[colorIndex];
                                gradientDrawable.setStroke(1, labelColor);
                                gradientDrawable.setCornerRadius(labelRadius);
                                LabelView.LabelBuilder builder = LabelView.Label.newBuilder();
                                builder.withTag(tag.getId())
                                        .withText(tag.getName())
                                        .withTextSize(labelTextSize)
                                        .withTextColor(labelColor)
                                        .withBackground(gradientDrawable);

                                tempTags.add(builder.getLabel());
                                colorIndex++;
                            }

                            int spacing = ScreenUtil.dip2px(BookDetailsActivity.this, 6);

                            tagLv.setLabelHeight(ScreenUtil.dip2px(BookDetailsActivity.this, 22));
                            tagLv.setLabelMargin(spacing);
                            tagLv.setLabelPaddingLeft(labelTextSize);
                            tagLv.setLabelPaddingRight(labelTextSize);

                            // A tag label opens the book list for that tag id, titled with its
                            // text.
                            tagLv.setOnLabelClickListener(new LabelView.OnLabelClickListener() {
                                @Override
                                public void onLabelClick(View label, int index) {
                                    LabelView.Label currentLabel = (LabelView.Label) tagLv.getLabels().get(index);
                                    if (currentLabel != null) {
                                        startActivity(NewBookListActivity.createBookDetailIntent(BookDetailsActivity.this, BookReqType.Tag.value, currentLabel.getTag(), currentLabel.getText()));
                                        reportModuleClick(currentLabel.getText());
                                    }
                                }
                            });
                            tagLv.setLabels(tempTags);
                        } else {
                            tagLayout.setVisibility(View.GONE);
                        }
                    } else {
                        tagLayout.setVisibility(View.GONE);
                        cartoonCatalogView.setVisibility(View.VISIBLE);
                        cartoonCatalogView.setOnClickListener(BookDetailsActivity.this);
                        loadLatestChapter();
                    }
                    List<BookRelatedSeries> seriesList = bookInfo.getRelatedSeries();
                    if (seriesList != null && seriesList.size() > 0) {
                        bookListLayout.setVisibility(View.VISIBLE);
                        computeTmpItem(R.id.act_book_detail_bookList_tip_layout, R.id.act_book_detail_bookList_cartoon_flag, R.id.act_book_detail_bookList_tip_ind_flag);
                        // Only the first series is shown. Up to three cover URLs fill the large,
                        // middle and small images, in that order.
                        BookRelatedSeries relatedSeries = seriesList.get(0);
                        ImageView mid = (ImageView) findViewById(R.id.item_book_special_new_middle_iv);
                        ImageView small = (ImageView) findViewById(R.id.item_book_special_new_small_iv);
                        ImageView large = (ImageView) findViewById(R.id.item_book_special_new_large_iv);
                        TextView order = (TextView) findViewById(R.id.item_book_special_new_category_order);
                        TextView title = (TextView) findViewById(R.id.item_book_special_new_title);
                        TextView desc = (TextView) findViewById(R.id.item_book_special_new_desc);
                        View tag = findViewById(R.id.item_book_special_new_category_tag);
                        tag.setVisibility(View.GONE);
                        seriesName = relatedSeries.getName();
                        title.setText(seriesName);
                        desc.setText(relatedSeries.getDesc());
                        final String orderDesc = relatedSeries.getOrderDesc();
                        if (StringUtil.isEmpty(orderDesc)) {
                            order.setVisibility(View.GONE);
                        } else {
                            order.setText(orderDesc);
                            order.setVisibility(View.VISIBLE);
                        }
                        List<String> urls = relatedSeries.getUrls();
                        if (urls != null && urls.size() > 0) {
                            int size = urls.size() >= 3 ? 3 : urls.size();
                            for (int i = 0; i < size; i++) {
                                String url = urls.get(i);
                                if (i == 0) {
                                    loadCdnImage(url, large);
                                }
                                if (i == 1) {
                                    loadCdnImage(url, mid);
                                }
                                if (i == 2) {
                                    loadCdnImage(url, small);
                                }
                            }

                        }
                        View content = bookListLayout.findViewById(R.id.act_book_detail_bookList_content);
                        // The ripple background is applied only on Lollipop and above.
                        if (PlatformUtil.isAboveLollipop()) {
                            content.setBackgroundResource(R.drawable.item_ripple_def);
                        }
                        seriesId = relatedSeries.getId();

                        content.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(SpecialBookDetailsActivity.createIntentWithSeriesId(BookDetailsActivity.this, seriesId));
                                umengClickTj("Book_Detail_List", seriesName);
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("series_id", seriesId);
                                map.put("card_title", "相关书单");
                                SFHelper.addToDB(buildStatRecord(StatActionType.click, "相关书单_item", map));
                            }
                        });
                    } else {
                        bookListLayout.setVisibility(View.GONE);
                    }

                    computeTmpItem(R.id.act_book_detail_comment_bg, R.id.act_book_detail_comment_cartoon_flag, R.id.act_book_detail_comment_flag);
                    List<Comment2Book> comments = bookInfo.getComments();
                    commentAdapter.clearItems();
                    commentAdapter.notifyDataSetChanged();
                    if (comments != null && comments.size() > 0) {
                        int count = comments.size();
                        // At most three comments are listed here; the more button appears when the
                        // server sent more.
                        int max = count > 3 ? 3 : count;
                        for (int i = 0; i < max; i++) {

                            Comment2Book c = comments.get(i);
                            BookCommentItem commentItem = new BookCommentItem();
                            commentItem.setCommentId(c.getId());
                            commentItem.setReply(c.getUp());
                            commentItem.setRank(c.getRank());
                            commentItem.setRanking(c.getRating());
                            commentItem.setContent(c.getContent());
                            commentItem.setDate(c.getDate());
                            UserItem userItem = new UserItem();
                            userItem.setId(c.getUserId());
                            userItem.setIcon(c.getImg());
                            userItem.setNick(c.getUserName());
                            commentItem.setUser(userItem);
                            commentAdapter.addItem(commentItem, null);
                        }
                        commentAdapter.notifyDataSetChanged();
                        if (count > 3) {
                            showMore.setVisibility(View.VISIBLE);
                            SFHelper.addToDB(buildStatRecord(StatActionType.view, "更多评论_button", null));
                        } else {
                            showMore.setVisibility(View.GONE);
                        }
                        isEmpty.setVisibility(View.GONE);
                        commentText.setVisibility(View.VISIBLE);
                    } else {
                        showMore.setVisibility(View.GONE);
                        isEmpty.setVisibility(View.VISIBLE);
                        commentText.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                showMore.setVisibility(View.GONE);
                tagLayout.setVisibility(View.GONE);
                relatedLayout.setVisibility(View.GONE);
                bookListLayout.setVisibility(View.GONE);
                everybodyLookLayout.setVisibility(View.GONE);
                closeProgressDialog();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // detailLoaded is set before onRefresh, so scroll-based card detection can start.
                if (!isSelfDestoryed()) {
                    detailLoaded = true;
                    BookDetailsActivity.this.onRefresh();

                    BookDetailsActivity.this.checkBuyStatus();

                    closeProgressDialog();
                    // Reward and collect views are recorded only for books that are neither audio
                    // nor cartoon.
                    if (book == null || (!(book.isMp3Book() || book.isCartoonBook()))) {
                        SFHelper.addToDB(buildStatRecord(StatActionType.view, "打赏_button", null));
                        SFHelper.addToDB(buildStatRecord(StatActionType.view, "收藏_button", null));
                    }
                    SFHelper.addToDB(buildStatRecord(StatActionType.view, "分享_button", null));
                    SFHelper.addToDB(buildStatRecord(StatActionType.view, "我要评论_button", null));
                    // The read button's label, as set by refreshBookViews, names the button in its
                    // view stat.
                    String text = readingText.getText().toString();
                    SFHelper.addToDB(buildStatRecord(StatActionType.view, text + "_button", null));

                    String title = "《" + (book == null ? "书籍详情" : book.getBookTitle()) + "》";
                    umengPvTj("Book_Detail_PV", title);
                }
            }
        }.execute();
    }


    /**
     * Styles a card header: cartoon books show the cartoon flag on solid blue, others show the
     * default flag on the rounded background.
     */
    private void computeTmpItem(@IdRes int layoutId, @IdRes int carBgId, @IdRes int bgId) {
        final View layout = findViewById(layoutId);
        View carBg = findViewById(carBgId);
        View bg = findViewById(bgId);
        if (book != null && book.isCartoonBook()) {
            carBg.setVisibility(View.VISIBLE);
            bg.setVisibility(View.INVISIBLE);
            layout.setBackgroundColor(0XFF529BFF);
        } else {
            carBg.setVisibility(View.GONE);
            bg.setVisibility(View.VISIBLE);
            layout.setBackgroundDrawable(createRoundedBackground());

        }
    }

    /**
     * Loads an image from the CDN URL built by ApiClient; failures are printed and leave the view
     * unchanged.
     */
    private void loadCdnImage(String url, ImageView imageView) {
        try {
            String baseUrl = ApiClient.appendUrlForCDN(url);
            ImageLoaderUtil.displayCdnImage(baseUrl, imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blue background with 10dp corners on the right side only; the radius pairs run top-left,
     * top-right, bottom-right, bottom-left.
     */
    private Drawable createRoundedBackground() {
        float radius = ScreenUtil.dip2px(this, 10);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0XFF56A0FF);
        drawable.setCornerRadii(new float[]{
                0, 0,
                radius, radius,
                radius, radius,
                0, 0
        });
        return drawable;
    }

    /**
     * Asks PrimaryCategoryCheckTask whether the book is on the shelf, then recomputes the button.
     * The button's view stat is recorded only when its action differs from the last one recorded,
     * so repeated refreshes do not record it again. A book without an id counts as off the shelf.
     */
    private void loadInShelfState() {
        if (book == null) {
            return;
        }
        final String bookId = book.getBookID();
        if (StringUtil.isEmpty(bookId)) {
            this.isInShelf = false;
            String text = getRechargeNotice();
            if (this.lastActionState == null || this.lastActionState.name() != this.buttonAction.name()) {
                SFHelper.addToDB(buildStatRecord(StatActionType.view, text + "_button", null));
                this.lastActionState = this.buttonAction;
            }
            return;
        }
        new PrimaryCategoryCheckTask(this, bookId) {
            @Override
            protected void onSuccess(Boolean isInShelf) throws Exception {
                super.onSuccess(isInShelf);
                BookDetailsActivity.this.isInShelf = isInShelf;
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                String text = getRechargeNotice();
                if (BookDetailsActivity.this.lastActionState == null || BookDetailsActivity.this.lastActionState.name() != BookDetailsActivity.this.buttonAction.name()) {
                    SFHelper.addToDB(buildStatRecord(StatActionType.view, text + "_button", null));
                    BookDetailsActivity.this.lastActionState = BookDetailsActivity.this.buttonAction;
                }
            }
        }.execute();
    }

    /**
     * True once loadBookDetail has finished; scroll-based card detection waits for it, and
     * loadBookFromIntent resets it.
     */
    private boolean detailLoaded;
    /**
     * Scroll view height, measured on the first tracked scroll and reused afterwards.
     */
    private int scrollHeight = 0;
    private boolean isInShelf = false;
    /**
     * Keeps addToShelf from starting a second save while one is running.
     */
    boolean isAddingToShelf = false;
    /**
     * Button action last recorded as viewed; reset to null for each new intent.
     */
    private ButtonAction lastActionState = null;

    /**
     * Saves the book to the shelf along with its source info. On success, the toast names the
     * group found by loadGroupName; a priced or online book then refreshes its purchase state, and
     * a free local book starts downloading. A failed save shows 添加失败.
     */
    private void addToShelf() {
        if (isAddingToShelf) {
            return;
        }
        isAddingToShelf = true;
        attachSfToBook();
        new BookSaveTask(this, book, false) {

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                ToastUtil.show(BookDetailsActivity.this, "添加失败");
            }

            @Override
            protected void onSuccess(Boolean hasEnable) throws Exception {
                super.onSuccess(hasEnable);
                isInShelf = hasEnable;
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                notifyBookListChanged();
                isAddingToShelf = false;
                if (isInShelf) {
                    Book current = BookDetailsActivity.this.book;
                    String msg = "《" + current.getBookTitle() + "》" + "已添加到" + groupName;
                    ToastUtil.show(BookDetailsActivity.this, msg);
                    if (current.getBookScore() > 0.0F || current.getBookType() == com.pelverix.model.Book.BookType.ONLINE) {
                        BookDetailsActivity.this.checkBuyStatus();
                    } else {
                        startBookDownload();
                    }
                } else {
                    ToastUtil.show(BookDetailsActivity.this, "添加失败");
                }
            }
        }.execute();


    }

    @Override
    protected void onNewIntent(Intent intent) {
        String bookId = null;
        super.onNewIntent(intent);
        Book intentBook;
        try {
            // The Book extra and the action are read from the new intent. The new intent becomes
            // current only when a book id was found, and then the book is reloaded on the UI
            // thread.
            if (Intent.ACTION_VIEW.equalsIgnoreCase(intent.getAction())) {
                LogUtil.d(tag, "Action=Intent.ACTION_VIEW");
                intentBook = null;
            } else {
                intentBook = (Book) intent.getSerializableExtra("data");
            }
        } catch (Exception e) {
            e.printStackTrace();
            intentBook = null;
        }
        if (intentBook != null) {
            bookId = intentBook.getBookID();
        } else if (Intent.ACTION_VIEW.equalsIgnoreCase(intent.getAction())) {
            Uri data = intent.getData();
            if (data != null) {
                bookId = data.getQueryParameter("bookId");
            }
        } else {
            bookId = ACTION_BOOK_ID.equals(intent.getAction()) ? intent.getStringExtra("bookId")
                    : intent.getStringExtra("bookId");
        }
        if (!StringUtil.isEmpty(bookId)) {
            setIntent(intent);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadBookFromIntent();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Resets per-book tracking, shows the default cover, then resolves the book id. A Book extra
     * named data is used directly. A VIEW intent reads the bookId query parameter and returns when
     * it is missing. Other intents read the bookId extra. Details are fetched only for ids of 30
     * or more characters after trimming, while any non-empty id still sets up scrolling and the
     * group name. Cards pending from the previous book are flushed last.
     */
    private void loadBookFromIntent() {
        detailLoaded = false;
        if (viewedRelatedIds != null) {
            viewedRelatedIds.clear();
        }
        if (viewedEverybodyIds != null) {
            viewedEverybodyIds.clear();
        }
        Book intentBook;
        try {
            if (coverImage != null) {
                coverImage.setImageResource(R.drawable.ic_book_default);
            }
            // VIEW intents skip the data extra, so the id can only come from the URI.
            if (Intent.ACTION_VIEW.equalsIgnoreCase(getIntent().getAction())) {
                LogUtil.d(tag, "Action=Intent.ACTION_VIEW");
                intentBook = null;
            } else {
                intentBook = (Book) getIntent().getSerializableExtra("data");
            }
        } catch (Exception e) {
            e.printStackTrace();
            intentBook = null;
        }
        String bookId;
        if (intentBook != null) {
            book = intentBook;
            bookId = intentBook.getBookID();
        } else if (Intent.ACTION_VIEW.equalsIgnoreCase(getIntent().getAction())) {
            Uri data = getIntent().getData();
            if (data == null) {
                return;
            }
            bookId = data.getQueryParameter("bookId");
            if (StringUtil.isEmpty(bookId)) {
                return;
            }
        } else if (ACTION_BOOK_ID.equals(getIntent().getAction())) {
            bookId = getIntent().getStringExtra("bookId");
            openFromIntent = getIntent().getBooleanExtra("isOpen", false);
        } else {
            bookId = getIntent().getStringExtra("bookId");
        }
        if (bookId != null && bookId.trim().length() >= 30) {
            loadBookDetail(bookId);
        }
        if (StringUtil.isNotEmpty(bookId)) {
            initScrollListener();
            loadGroupName();
        }
        reportPendingCardViews();
        lastActionState = null;
    }

    /**
     * Reports each pending card once: a card-specific analytics page view, the generic card view
     * and a stat record. The everybody card carries dg or sx from tagDataSource, the friends card
     * the book type label, and the series card its name and id. The set is cleared afterwards.
     */
    private void reportPendingCardViews() {
        if (pendingCards != null && pendingCards.size() > 0) {
            String source = tagDataSource == 2 ? "dg" : "sx";
            for (String card : pendingCards) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                if (everybodyCardTitle.equals(card)) {
                    umengPvTj("Book_Detail_Everyone_PV", source);
                } else if (friendsCardTitle.equals(card)) {
                    umengPvTj("Book_Detail_Friends_PV", book.getBookTypeLabel());
                } else if (seriesCardTitle.equals(card)) {
                    umengPvTj("Book_Detail_List_PV", seriesName);
                    map.put("series_id", seriesId);
                }
                reportCardPv(card);
                map.put("卡片名称", card);
                SFHelper.addToDB(buildStatRecord(StatActionType.view, card + "_card", map));
            }
            pendingCards.clear();
        }
    }

    /**
     * For cartoon and audio books, shows the newest chapter's name and stores the chapter count,
     * then refreshes the header so the count appears in the description. A failure or an empty
     * list shows 查看最新章节.
     */
    private void loadLatestChapter() {
        if (book == null || !(book.isCartoonBook() || book.isMp3Book())) {
            return;
        }
        new ChapterInfoTask(this, book) {
            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                cartoonLastChapter.setText("查看最新章节");
            }

            @Override
            protected void onSuccess(LstChapterInfo info) throws Exception {
                super.onSuccess(info);
                List chapters = info.getChapters();
                if (chapters != null && chapters.size() > 0) {
                    String text = "更新至 " + ((OnLineChapterInfo) chapters.get(chapters.size() - 1)).getName();
                    cartoonLastChapter.setText(text);
                } else {
                    cartoonLastChapter.setText("查看最新章节");
                }
                chapterCount = info.getCount();
                refreshBookViews();
            }
        }.execute();
    }

    /**
     * Fetches the first page of comments and fills the list up to three, skipping ids already
     * shown. For example, with two shown and five returned, only the first returned comment is
     * considered, and it is added unless already listed. If the list is still empty, a 评论审核中 toast
     * tells the user the comment is under review.
     */
    private void loadComments() {
        if (book == null) {
            return;
        }
        new GetCommentByTypeTask(this, book.getBookID(), CommentOrderType.All, 1) {
            @Override
            protected void onSuccess(BookCommentNew commentNew) throws Exception {
                super.onSuccess(commentNew);
                if (commentAdapter != null && commentNew != null) {
                    List<BookCommentItem> comments = commentNew.getComments();
                    if (comments != null && comments.size() != 0) {
                        int count = commentAdapter.getCount();
                        List<String> existIds;
                        if (count > 0) {
                            existIds = new ArrayList<String>(count);
                            for (int i = 0; i < count; i++) {
                                Object data = commentAdapter.getAdapterItem(i).getData();
                                if (data instanceof BookCommentItem) {
                                    existIds.add(((BookCommentItem) data).getCommentId());
                                }
                            }
                        } else {
                            existIds = null;
                        }
                        int size = comments.size();
                        int left = 3 - commentAdapter.getCount();
                        if (size > left) {
                            size = left;
                        }
                        for (int i = 0; i < size; i++) {
                            BookCommentItem item = comments.get(i);
                            if (existIds == null || !existIds.contains(item.getCommentId())) {
                                commentAdapter.addItem(item, null);
                            }
                        }
                        commentAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                if (commentAdapter != null && commentAdapter.getCount() != 0) {
                    isEmpty.setVisibility(View.GONE);
                    commentText.setVisibility(View.VISIBLE);
                } else {
                    ToastUtil.show(BookDetailsActivity.this, "评论审核中...");
                }
            }
        }.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back is routed through the action bar back button, so it sets the same result before
        // finishing; key repeats fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            actionBarLeft.performClick();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Builds a stat record for the detail page with its parent page and page params; action
     * params, when given, are stored as JSON.
     */
    private StatRecord buildStatRecord(StatActionType type, String target, Object actionParams) {
        StatRecord record = StatRecord.getNewInstance();
        record.setPage(StatPageType.xiang_qing.name());
        record.setParentPage(getParentPage());
        record.setPageParams(getCurPageParams());
        if (actionParams != null) {
            record.setActionParams(GsonUtil.getGson().toJson(actionParams));
        }
        record.setAction(type.name());
        record.setTarget(target);
        return record;
    }

    @Override
    public String getCurPageParams() {
        // Page params as JSON: the book id when known, plus a fixed page name.
        Map<String, Object> map = new HashMap<String, Object>();
        if (book != null) {
            map.put("book_id", book.getBookID());
        }
        map.put("page_name", "详情页");
        return GsonUtil.getGson().toJson(map);
    }

    /**
     * After a recharge, the dialog closes and pay info refreshes. The user's coins are then synced
     * and the interrupted purchase resumes: a whole purchase with the current pay types, or a
     * batch purchase with the selected item. With no logged-in user nothing resumes. Always
     * returns 1.
     */
    @Override
    protected int onRechargeSuccess(String msg) {
        try {
            dismissRechargeDialog();
            refreshPayInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        User user = AppPreferences.getUser();
        if (user != null) {
            new UserCoinSyncTask(this, user.getUserID()) {
                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    if (BookDetailsActivity.this.lastBuyType == LastBuyType.zenben_buy) {
                        BookDetailsActivity.this.resumeWholeBuy(BookDetailsActivity.this.book, BookDetailsActivity.this.loadPayTypes());
                    } else if (BookDetailsActivity.this.lastBuyType == LastBuyType.batch_buy) {
                        BookDetailsActivity.this.resumeBatchBuy(BookDetailsActivity.this.selectedItem);
                    }
                }
            }.execute();
        }
        return 1;
    }

}
