/*
 * Shows a swipeable stack of recommended book cards over a blurred shelf screenshot, and loads
 * further pages by date as the user nears the end of the loaded list. RecommendTask results are
 * appended to the books list and the card adapter. onCardSwiped then advances currentIndex through
 * that list, records stats, and for directions 2 and 4 adds the swiped book to the shelf unless
 * bookMap already holds its id. The button clicks set likeTriggered or dislikeTriggered so that
 * the swipe they cause skips the slide-specific stats. After a card tap opens a book, onResume
 * queries search history and, on a hit, removes the top card as a collect.
 */
package com.pelverix.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.CardStackAdapter;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.Book;
import com.pelverix.model.MsgLandModel;
import com.pelverix.model.RecommendBook;
import com.pelverix.model.RecommendBookItem;
import com.pelverix.model.RecommendBookResult;
import com.pelverix.model.RecommendEmptyItem;
import com.pelverix.model.temp.SF;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.task.AddBookByIdTask;
import com.pelverix.task.RecommendTask;
import com.pelverix.task.SearchHistoryTask;
import com.pelverix.task.BookAddRecordTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.BitmapBlur;
import com.pelverix.util.LandUtil;
import com.pelverix.util.PlatformUtil;
import com.pelverix.widget.cardview.CardAdapter;
import com.pelverix.widget.cardview.StackCardsView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * Receives clicks on the close, delete, collect and today-added views, plus swipe and drag
 * callbacks from the card stack registered in initViews.
 */
public class BookShelfRecommendActivity extends SupperActivity implements View.OnClickListener, StackCardsView.OnCardSwipedListener {

    private static final String NO_MORE_MESSAGE = "没有更多了哟~";
    private static final String LOAD_ERROR_MESSAGE = "数据获取异常,请稍后再试";
    /**
     * When books.size() - currentIndex drops to this value or below and more pages exist, the next
     * page is requested. With 10 books loaded, the seventh swipe leaves 3 and triggers the load.
     */
    private static final int PRELOAD_THRESHOLD = 3;

    /**
     * The title extra is read once by initViews and shown in topTitle until a past-dated book
     * replaces it.
     */
    public static Intent newIntent(Context context, String title) {
        Intent intent = new Intent(context, BookShelfRecommendActivity.class);
        intent.putExtra("title", title);
        return intent;
    }

    @InjectView(R.id.id_bf_recommend_close_iv)
    ImageView closeIv;

    @InjectView(R.id.act_bf_recommend_view)
    StackCardsView cardsView;

    @InjectView(R.id.id_bg_recommend_top_layout)
    RelativeLayout topLayout;

    @InjectView(R.id.id_bf_recommend_looked_tv)
    TextView lookedTv;

    @InjectView(R.id.act_bf_commend_del)
    TextView delTv;

    @InjectView(R.id.act_bf_commend_del_tips)
    TextView delTipsTv;

    @InjectView(R.id.act_bf_commend_collect)
    TextView collectTv;

    @InjectView(R.id.act_bf_commend_collect_tips)
    TextView collectTipsTv;

    @InjectView(R.id.act_bf_recommend_bottom)
    LinearLayout bottomLayout;

    @InjectView(R.id.id_bf_recommend_looked_layout)
    LinearLayout lookedLayout;

    @InjectView(R.id.id_bg_recommend_top_title)
    TextView topTitle;

    @InjectView(R.id.id_bg_recommend_top_title_time)
    TextView topTitleTime;

    @InjectView(R.id.id_bg_recommend_bg_iv)
    ImageView bgIv;

    @InjectView(R.id.id_bf_recommend_today_add_layout)
    RelativeLayout todayAddLayout;

    @InjectView(R.id.id_bf_recommend_today_add_tv)
    TextView todayAddTv;

    /**
     * Item 0 is always the card on top of the stack; swipes remove it through removeItem(0).
     */
    private CardStackAdapter adapter;
    /**
     * Set by a top-card tap, checked by loadCardStatus on the next resume and cleared when that
     * check finishes.
     */
    private String pendingBookId;
    /**
     * Set by the collect button so that the swipe it causes logs only the button stats; reset in
     * onCardSwiped once the book is handled.
     */
    private boolean likeTriggered;
    /**
     * Set by the delete button for the same purpose; reset after the next non-collect swipe of a
     * real book.
     */
    private boolean dislikeTriggered;
    /**
     * Copied from the last result's isEnd; it stops preloading, and once the last book is swiped
     * it hides the header and buttons.
     */
    private boolean reachedEnd;
    /**
     * Guards against overlapping RecommendTask requests; it is cleared in onFinally and just
     * before the chained request for an empty page.
     */
    private boolean loading;
    /**
     * Date sent with the next page request; the first request uses an empty string.
     */
    private String lastDate;
    private int todayAddCount = 0;
    /**
     * Keyed by book id; onCardSwiped skips addBookToShelf for any id found here. It is replaced by
     * every recommend result and every search-history result.
     */
    private Map<String, String> bookMap;
    /**
     * Every recommended book received, in arrival order; empty cards are not added, so an index
     * here matches currentIndex only while real books are on top.
     */
    private final List<RecommendBook> books = new ArrayList<>();
    /**
     * Maps a book id to its position in books; a repeated id is overwritten with its later
     * position.
     */
    private Map<String, Integer> bookIndexMap = new HashMap<>();

    /**
     * Handles taps on a card. Only the card on top may open a book; a tap on any lower card whose
     * id differs from the top card's id is ignored.
     */
    private RecommendBookItem.OnStacksCardViewItemClickListener cardClickListener = new RecommendBookItem.OnStacksCardViewItemClickListener() {
        @Override
        public void onCardItemClick(String bookId, String title, int subscript) {
            // Item 0 may be the empty card, which the instanceof check filters out.
            CardAdapter cardCard = adapter.getItem(0);
            if (cardCard != null) {
                if (cardCard instanceof RecommendBookItem) {
                    if (!bookId.equals(((RecommendBookItem) cardCard).getBookId())) {
                        return;
                    }
                    // Remembered so onResume can check whether the opened book was added while
                    // away.
                    pendingBookId = bookId;
                    reportCardEvent("Today_Card_Read", ((RecommendBookItem) cardCard).getTime(), title, ((RecommendBookItem) cardCard).getSubscript());
                    MsgLandModel msgLandModel = new MsgLandModel();
                    // Land type 30 with the book id as its single parameter is handed to LandUtil,
                    // which drives the progress dialog through the listener.
                    msgLandModel.setLandType(30);
                    msgLandModel.setParam1(bookId);
                    msgLandModel.setParamCount(1);
                    LandUtil.handLand(BookShelfRecommendActivity.this, msgLandModel, new LandUtil.LandHandListener() {

                        @Override
                        public void onStart() {
                            showProgressDialog("正在处理...");
                        }

                        @Override
                        public void onFail(String reasonMessage) {
                            ToastUtil.show(BookShelfRecommendActivity.this, reasonMessage);
                        }

                        @Override
                        public void onEnd() {
                            closeProgressDialog();
                        }
                    });
                    SFHelper.addToDB(buildStatRecord(StatActionType.click, "书籍_item",((RecommendBookItem) cardCard).buildParamsMap()));
                }
            }
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.act_bf_recommend;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // One page-view record per creation, with no extra params.
        SFHelper.addToDB(buildStatRecord(StatActionType.view, StatPageType.page_self.name(), null));
        // An empty date asks for the first page, and true shows the loading dialog for this
        // request only.
        loadRecommendBooks("", true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume, so the full-screen flags return after coming back from
        // another screen.
        hideSystemUi();
        loadCardStatus();
    }

    /**
     * Runs only after a card tap left a pendingBookId. If the history map contains that id, the
     * top card is removed with direction 2 after 500 ms and the today count goes up. Because
     * bookMap now holds the id, the swipe handling will not add the book a second time.
     */
    private void loadCardStatus() {
        if (!StringUtil.isEmpty(pendingBookId)) {
            new SearchHistoryTask(this, pendingBookId) {

                @Override
                protected void onSuccess(Map<String, String> o) throws Exception {
                    handleResult((Map<String, String>) o);
                }

                // Reads pendingBookId, so it relies on running before onFinally clears the field.
                protected void handleResult(Map<String, String> map) throws Exception {
                    super.onSuccess(map);
                    bookMap = map;
                    if (bookMap.containsKey(pendingBookId)) { // 删除封面
                       collectTv.postDelayed(new Runnable() {
                           @Override
                           public void run() {
                               cardsView.removeCover(2);
                               todayAddCount++;
                               updateTodayAddCount();
                           }
                       },500);
                    }
                }

                @Override
                protected boolean isOpened() {
                    return false;
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    // Clearing here happens whether the query succeeded or failed, so each tap is
                    // checked at most once.
                    super.onFinally();
                    pendingBookId = "";
                }
            }.execute();
        }
    }

    /**
     * Must run before the first loadRecommendBooks call, because the adapter it creates receives
     * the cards.
     */
    private void initViews() {
        PlatformUtil.onEvent("Today_PV");
        String title = getIntent().getStringExtra("title");
        topTitle.setText(title);
        // The adapter is created before setAdapter and before any result can arrive, so
        // addBookCards never sees it null.
        adapter = new CardStackAdapter();
        cardsView.setAdapter(adapter);
        closeIv.setOnClickListener(this);
        cardsView.addOnCardSwipedListener(this);
        delTv.setOnClickListener(this);
        collectTv.setOnClickListener(this);
        todayAddLayout.setOnClickListener(this);
        loadBackground();
        loadTodayBooks();
    }

    /**
     * Queries today's shelf additions for the "yyyy-MM-dd" date string and seeds todayAddCount
     * from the size of that list.
     */
    private void loadTodayBooks() {
        String date = DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
        BookAddRecordTask task = new BookAddRecordTask(this, date) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleRecords((List<Book>) o);
            }
            protected void handleRecords(List<Book> books) throws Exception {
                super.onSuccess(books);
              // A null or empty list leaves the count at 0, and the label keeps its layout text.
              if (books == null || books.size() == 0) {
                 return;
              }
              todayAddCount = books.size();
              updateTodayAddCount();
            }
        };
        task.execute();
    }

    /**
     * A count of 0 returns early, so the label never shows "0" from here.
     */
    private void updateTodayAddCount() {
        if (todayAddCount == 0) return;
        String todayAddStr = String.format("%d", todayAddCount);
        todayAddTv.setText(todayAddStr);
    }

    /**
     * Uses the screenshot saved by BookShelfFragment as a blurred backdrop. A missing file, or any
     * exception in the task, falls back to a black background.
     */
    private void loadBackground() {
        final String imagePath = BookShelfFragment.getScreenshotPath();
        if (!IOUtil.fileExist(imagePath)) {
            bgIv.setBackgroundColor(Color.BLACK);
        } else {
            BaseTask task = new BaseTask(this) {

                @Override
                protected void onSuccess(Object o) throws Exception {
                    applyBitmap((Bitmap) o);
                }

                @Override
                protected Object run() throws Exception {
                    return loadBitmap();
                }

                protected Bitmap loadBitmap() throws Exception {
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    // Sample size 4 decodes at a quarter of each dimension, so a 1080x1920
                    // screenshot becomes 270x480 before the blur with radius 20.
                    bitmapOptions.inSampleSize = 4;
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath, bitmapOptions);
                    Bitmap resultBitmap = BitmapBlur.blur(BookShelfRecommendActivity.this, 20f, bitmap);
                    return resultBitmap;
                }

                protected void applyBitmap(Bitmap bitmap) throws Exception {
                    super.onSuccess(bitmap);
                    if (bitmap != null)
                        bgIv.setImageBitmap(bitmap);
                }

                @Override
                protected boolean isOpened() {
                    return false;
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                    bgIv.setBackgroundColor(Color.BLACK);
                }
            };
            task.execute();
        }
    }

    /**
     * Fetches one page of recommendations for the given date. A request made while another is
     * loading is dropped.
     */
    private void loadRecommendBooks(String date, final boolean showDialog) {
        if (loading) return;
        loading = true;
        // Results and failures both arrive through the overrides of this anonymous task, and
        // onFinally always clears the loading flag and any dialog.
        RecommendTask task = new RecommendTask(this, date) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleResult((RecommendBookResult) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if (showDialog)
                    showProgressDialog("正在加载数据...");
            }

            protected void handleResult(RecommendBookResult o) throws Exception {
                super.onSuccess(o);
                // Refreshes the id map on every response, before the pages are checked.
                bookMap = getExistingBooks();
                if (o != null) {
                    List<RecommendBook> resultBooks = o.getBooks();
                    // An empty page that is not the end chains straight to the page at its
                    // lastDate. loading is cleared first, because the guard would otherwise drop
                    // the chained call. An empty last page shows the no-more card only when
                    // getTime() is empty.
                    if (resultBooks == null || resultBooks.size() == 0) {
                        if (o.isEnd()) {
                            if (StringUtil.isEmpty(getTime()))
                                showEmptyCard(NO_MORE_MESSAGE);
                        } else {
                            loading = false;
                            lastDate = o.getLastDate();
                            loadRecommendBooks(lastDate,false);
                        }
                        return;
                    }
                    // Appends each book and records its position; if books already holds 5, a page
                    // of 3 gets indices 5, 6 and 7.
                    for (int i = 0; i < resultBooks.size(); i++) {
                        RecommendBook book = resultBooks.get(i);
                        books.add(book);
                        bookIndexMap.put(book.getBookId(), books.size() - 1);
                    }
                    addBookCards(resultBooks);
                    // lastDate moves forward only while more pages remain; the final page leaves
                    // it unchanged.
                    if (!o.isEnd()) {
                        lastDate = o.getLastDate();
                    }
                    reachedEnd = o.isEnd();
                    // The empty card is appended after this page's books, so it appears once the
                    // last book is swiped.
                    if (reachedEnd) {
                        showEmptyCard(NO_MORE_MESSAGE);
                    }
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // Only when getTime() is empty is the error card shown and the header, counters
                // and buttons hidden.
                if (StringUtil.isEmpty(getTime())) {
                    showEmptyCard(LOAD_ERROR_MESSAGE);
                    bottomLayout.setVisibility(View.INVISIBLE);
                    lookedLayout.setVisibility(View.INVISIBLE);
                    topTitle.setVisibility(View.INVISIBLE);
                    topTitleTime.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                loading = false;
                if (showDialog)
                    closeProgressDialog();
            }
        };
        task.execute();
    }

    /**
     * Creates an empty map on first use, so the containsKey checks in onCardSwiped work before any
     * result has arrived.
     */
    public Map<String, String> getBookMap() {
        if (bookMap == null) {
            bookMap = new HashMap<>();
        }
        return bookMap;
    }

    /**
     * Appends a single terminal card whose button opens MainActivity on tab 0.
     */
    private void showEmptyCard(String message) {
        List<CardAdapter> cachedCards = new ArrayList<>();
        RecommendEmptyItem recommendEmptyItem = new RecommendEmptyItem(this, message, new RecommendEmptyItem.OnRecommendEmptyReturnBfListener() {
            @Override
            public void onReturnBookShelf() {
                startActivity(MainActivity.createIntentWithTab(BookShelfRecommendActivity.this, 0));
            }
        });
        cachedCards.add(recommendEmptyItem);
        adapter.addItems(cachedCards);
    }

    /**
     * Converts a non-empty page into cards; handleResult returns on empty pages, so the get(0)
     * below has an element.
     */
    private void addBookCards(List<RecommendBook> books) {
        List<CardAdapter> cachedCards = new ArrayList<>();
        for (int i = 0; i < books.size(); i++) {
            RecommendBook book = books.get(i);
            RecommendBookItem itemRecommend =
                    new RecommendBookItem(this,
                            book.getBookId(),
                            // 推送的标题
                            book.getTitle(),
                            // 阅读人数
                            book.getReadPeopleCount(),
                            // 封面url
                            book.getBookCover(),
                            // 书籍标题
                            book.getBookName(),
                            // 书籍推荐语
                            book.getRecommendTxt(),
                            // 书籍状态标签
                            book.getSubscript(),
                            // 分类
                            book.getCategories(),
                            // 标签
                            book.getTags(),
                            // 时效
                            book.getExpire(),
                            // 评分
                            book.getBookScore(),
                            book.getRequestId(), cardClickListener);

            itemRecommend.setTime(book.getTime());
            // The index comes from bookIndexMap, so it is the book's position in the books list.
            itemRecommend.setIndex(bookIndexMap.get(book.getBookId()));
            // 可向四个方向滑出
            itemRecommend.dismissDir = 15;
            itemRecommend.fastDismissAllowed = true;
            cachedCards.add(itemRecommend);
        }
        RecommendBook book = books.get(0);
        // An empty adapter means this page's first card becomes the top card. Because onCardSwiped
        // logs only when advancing onto a card, this is where that card's header and view stats
        // are set.
        if (adapter.getCount() == 0) {
            lookedTv.setText(book.getReadPeopleCount() + " ");
            if (StringUtil.isNotEmpty(book.getTime())) {
                topTitle.setText("往日必读");
                topTitleTime.setText(book.getTime());
                topTitleTime.setVisibility(View.VISIBLE);
            }
            reportCardEvent("Today_Card_PV", book.getTime(), book.getTitle(), book.getSubscript());
            SFHelper.addToDB(buildStatRecord(StatActionType.view, "书籍_item", book.buildParamsMap()));
        }
        adapter.addItems(cachedCards);
    }

    /**
     * Builds the analytics label: "<<title>>" for today's books, or "往_<<title>>" when a time is
     * set, with "_" and the subscript tip appended when one exists. For example, title A with tip
     * T and no time gives "<<A>>_T".
     */
    private void reportCardEvent(String pvName, String time, String recommendTitle, int subscript) {
        String pvTitle = "";
        if (StringUtil.isEmpty(time)) {
            pvTitle = "<<" + recommendTitle + ">>";
        } else {
            pvTitle = "往_<<" + recommendTitle + ">>";
        }
        String subscriptTopTips = RecommendBookItem.getTopTipsBySubscript(subscript);
        if (StringUtil.isNotEmpty(subscriptTopTips)) {
            pvTitle = pvTitle + "_" + subscriptTopTips;
        }
        PlatformUtil.onEventWithParam(pvName, pvTitle);
    }

    /**
     * Number of cards swiped so far, and therefore the index in books of the card now on top.
     */
    private int currentIndex = 0;
    /**
     * Never reset, so each pause reports the running total since creation.
     */
    private int viewedCount = 0;

    @Override
    protected void onPause() {
        super.onPause();
        if (viewedCount != 0) {
            PlatformUtil.onEventWithParam("Today_Card_PV_Count", "" + viewedCount);
        }
    }

    /**
     * Runs for every card removed from the stack. It advances currentIndex, refreshes the header
     * for the new top book and, using dataIndex for the swiped book, records a collect or a
     * dislike. It then hides the header, closes the activity or preloads as needed. Example: with
     * 4 books, swiping the fourth sets currentIndex to 4 and dataIndex to 3. Swiping the empty
     * card after it sets currentIndex to 5, which logs nothing and closes the activity if no
     * request is loading.
     */
    @Override
    public void onCardSwiped(int direction) {
        viewedCount++;
        adapter.removeItem(0);
        currentIndex++;
        if (currentIndex < books.size()) {
            RecommendBook book = books.get(currentIndex);
            if (StringUtil.isNotEmpty(book.getTime())) {
                topTitle.setText("往日必读");
                topTitleTime.setText(book.getTime());
                topTitleTime.setVisibility(View.VISIBLE);
            }
            lookedTv.setText(book.getReadPeopleCount() + " ");
            reportCardEvent("Today_Card_PV", book.getTime(), book.getTitle(), book.getSubscript());
            SFHelper.addToDB(buildStatRecord(StatActionType.view, "书籍_item", books.get(currentIndex).buildParamsMap()));
        }
        // The card just removed sits one position behind the new top card.
        int dataIndex = currentIndex - 1;
        boolean collected = false;
        // Beyond the end of books, the swiped card was the empty card, so collected stays false
        // and the dislike branch's bounds check skips it.
        if (currentIndex <= books.size()) {
            // Direction in which the card just swiped was dismissed, as reported by the stack,
            // whether by drag, button or removeCover.
            int cardDirection = direction;
            // Directions 2 and 4 count as collect, and 1 and 8 as dislike, matching the icons
            // shown during onCardDragging.
            boolean filter1 = ((cardDirection == 2) || (cardDirection == 4));
            if (filter1) {
                collected = true;
            }
        }
        if (collected) {
            if (dataIndex >= 0 && books.size() > 0) {
                //收藏统计 //
                RecommendBook book = books.get(dataIndex);
                // A book already in bookMap, for example one found by loadCardStatus, is not added
                // again.
                if (!getBookMap().containsKey(books.get(dataIndex).getBookId())) {
                    if (!likeTriggered) {
                        SFHelper.addToDB(buildStatRecord(StatActionType.click, "加入书架_slip", book.buildParamsMap()));
                        reportCardEvent("Today_Book_Like_Slide", book.getTime(), book.getTitle(), book.getSubscript());
                    }
                    likeTriggered = false;
                    //收藏 //
                    addBookToShelf(book.getBookId());
                }
            }
        } else {
            //不喜欢统计 //
            if (dataIndex < books.size() && dataIndex >= 0 && books.size() > 0) {
                RecommendBook book = books.get(dataIndex);
                if (!dislikeTriggered) {
                    SFHelper.addToDB(buildStatRecord(StatActionType.click, "不感兴趣_slip", book.buildParamsMap()));
                    reportCardEvent("Today_Book_Dislike_Slide", book.getTime(), book.getTitle(), book.getSubscript());
                }
                dislikeTriggered = false;
            }
        }
        // The last real book is gone and no pages remain, so only the empty card stays, without
        // header or buttons.
        if (currentIndex == books.size() && reachedEnd) {
            lookedLayout.setVisibility(View.INVISIBLE);
            bottomLayout.setVisibility(View.INVISIBLE);
            topLayout.setVisibility(View.INVISIBLE);
        } else if (currentIndex > books.size() && !loading) {
            finish();
        }
        // After a drag toward collect, collectTv sits at 1 and delTv is dimmed, so delTv is the
        // one animated back; otherwise collectTv is.
        animateButtonAlpha(collectTv.getAlpha() == 1f);
        // Remaining real books ahead of the top card, compared with PRELOAD_THRESHOLD.
        int left = books.size() - currentIndex;
        if (left <= PRELOAD_THRESHOLD && !reachedEnd) {
            loadRecommendBooks(lastDate, false);
        }
    }

    /**
     * Ramps one button's alpha from 0.5 to 1 over 50 ms, restoring the button that dragging
     * dimmed.
     */
    private void animateButtonAlpha(final boolean showDel) {
        collectTv.clearAnimation();
        delTv.clearAnimation();
        ValueAnimator va = ValueAnimator.ofFloat(0.5f, 1f);
        va.setDuration(50);
        va.start();
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                if (showDel) {
                    delTv.setAlpha(v);
                } else {
                    collectTv.setAlpha(v);
                }
            }
        });
    }

    /**
     * Mirrors drag progress on the card's own icons and the two bottom buttons. Only card views
     * tagged with a RecommendBookItem.ViewHolder react. At percentX 0.6 toward direction 2 or 4,
     * the love icon is at 0.6 and delTv at 1 - 0.3 = 0.7; directions 1 and 8 do the mirror image
     * with the delete icon.
     */
    @Override
    public void onCardDragging(View view, float percentX, int direction) {
        Object tag = view.getTag();
        if (tag instanceof RecommendBookItem.ViewHolder) {
            RecommendBookItem.ViewHolder holder = (RecommendBookItem.ViewHolder) tag;
            if (percentX > 0) {
                switch (direction) {
                    case 1: {
                        delTv.setAlpha(1);
                        collectTv.setAlpha(1 - 0.5f * percentX);
                        holder.ivLove.setAlpha(0f);
                        holder.ivDel.setAlpha(percentX);
                        break;
                    }
                    case 2: {
                        delTv.setAlpha(1 - 0.5f * percentX);
                        collectTv.setAlpha(1);
                        holder.ivLove.setAlpha(percentX);
                        holder.ivDel.setAlpha(0f);
                        break;
                    }
                    case 4: {
                        delTv.setAlpha(1 - 0.5f * percentX);
                        collectTv.setAlpha(1);
                        holder.ivLove.setAlpha(percentX);
                        holder.ivDel.setAlpha(0f);
                        break;
                    }
                    case 8: {
                        delTv.setAlpha(1);
                        collectTv.setAlpha(1 - 0.5f * percentX);
                        holder.ivLove.setAlpha(0f);
                        holder.ivDel.setAlpha(percentX);
                        break;
                    }
                }
            } else {
                holder.ivLove.setAlpha(0f);
                holder.ivDel.setAlpha(0);
                collectTv.setAlpha(1f);
                delTv.setAlpha(1f);
            }
        }
    }

    /**
     * Each button sets its trigger flag and logs its stats before asking the stack to remove the
     * top card, because onCardSwiped reads that flag to skip the slide stats.
     */
    @Override
    public void onClick(View view) {
        if (view == closeIv) {
            finish();
        } else if (view == delTv) {
            dislikeTriggered = true;
            // Reads adapter item 0, so it must run before removeCover takes that card away.
            reportLikeOrDislike(false);
            cardsView.removeCover(1);
            // The guide tip shows for 3 seconds on first use, and is marked as shown only when the
            // delayed runnable hides it.
            if (!AppPreferences.isBfrGuideTipsShown(1)) {
                delTipsTv.setVisibility(View.VISIBLE);
                delTipsTv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        delTipsTv.setVisibility(View.INVISIBLE);
                        AppPreferences.markBfrGuideTipsShown(1);
                    }
                }, 3000);
            }
        } else if (view == collectTv) {
            likeTriggered = true;
            reportLikeOrDislike(true);
            cardsView.removeCover(2);
            if (!AppPreferences.isBfrGuideTipsShown(2)) {
                collectTipsTv.setVisibility(View.VISIBLE);
                collectTipsTv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        collectTipsTv.setVisibility(View.INVISIBLE);
                        AppPreferences.markBfrGuideTipsShown(2);
                    }
                }, 3000);
            }
        } else if (view == todayAddLayout) {
            // Logs the button click with no params before opening the list of books added today.
            SFHelper.addToDB(buildStatRecord(StatActionType.click, "今日已加入书架_button", null));
            startActivity(BookShelfRecommendAddActivity.newIntent(BookShelfRecommendActivity.this));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the swipe listener added in initViews and empties the book list.
        cardsView.removeOnCardSwipedListener(this);
        books.clear();
    }

    /**
     * Adds the book with a progress dialog, shows the returned message and asks the shelf to
     * refresh. The today count goes up only when the task reports a book.
     */
    private void addBookToShelf(String bookId) {
        new AddBookByIdTask(this, bookId, true) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleAddResult((String)o);
            }
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在处理...");
            }

            protected void handleAddResult(String s) throws Exception {
                super.onSuccess(s);
                ToastUtil.show(getContext(), s);
                BookShelfFragment.sendRefreshEvent();
                if (getBook() != null) {
                    todayAddCount++;
                    updateTodayAddCount();
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        }.setSf(SF.create("005")).execute();
    }

    /**
     * Logs the button-driven like or dislike for the top card, and logs nothing when the top card
     * is the empty card. Exceptions are swallowed, so a stats failure cannot stop the removal that
     * follows.
     */
    private void reportLikeOrDislike(boolean like) {
        try {
            if (adapter.getItem(0) instanceof RecommendBookItem) {
                RecommendBookItem item = (RecommendBookItem) adapter.getItem(0);
                if (like) {
                    SFHelper.addToDB(buildStatRecord(StatActionType.click, "加入书架_button", item.buildParamsMap()));
                    reportCardEvent("Today_Book_Like", item.getTime(), item.getTitle(), item.getSubscript());
                } else {
                    reportCardEvent("Today_Book_Dislike", item.getTime(), item.getTitle(), item.getSubscript());
                    SFHelper.addToDB(buildStatRecord(StatActionType.click, "不感兴趣_button", item.buildParamsMap()));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Between Honeycomb and KitKat, exclusive, View.GONE is passed as the visibility flags. From
     * KitKat on, navigation and status bars are hidden with sticky immersive mode. Honeycomb and
     * older are left untouched.
     */
    protected void hideSystemUi() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {  // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Every record is tagged with the jin_ri_bi_du page and the parent page. The param map is
     * optional; null adds no params.
     */
    private StatRecord buildStatRecord(StatActionType statActionType, String targetName, Map<String, Object> map) {
        StatRecord statRecord = StatRecord.getNewInstance();
        statRecord.setPage(StatPageType.jin_ri_bi_du.name());
        if (map != null) {
            statRecord.addParamForAction(map);
        }
        statRecord.setParentPage(getParentPage());
        statRecord.setAction(statActionType.name());
        statRecord.setTarget(targetName);
        return statRecord;
    }
}
