/*
 * Runs the book search screen, which switches between three panes: a home pane with hot-word tabs,
 * ranked entries and search history, a suggestion list that is rebuilt on each keystroke, and a
 * paged result list. Typing goes from the text watcher through showLenovoList and
 * searchLocalBooks, which adds shelf-title matches before requestLenovo appends online
 * suggestions. A committed search, whether from the button, the keyboard, history, a hot word, a
 * suggestion or the launch intent, sets keyWord and passes through doSearch to searchBooks and
 * loadSearchHistory. The flags lenovoRequesting, hotWordsLoading and searchRequesting keep at most
 * one request of each kind running. Scroll listeners feed reportListExposure, which uses per-list
 * reported ranges and key maps so each item's view statistic is recorded once.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;


import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.ui.gridview.ScrollbarGridView;
import com.core.sdk.ui.holder.IOnScrollListener;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.BookSearchHistoryAdapter;
import com.pelverix.adapter.SearchHotWordsAdapter;
import com.pelverix.adapter.SearchLenovoAdapter;
import com.pelverix.adapter.BookSearchAdapter2;
import com.pelverix.base.SupperActivity;
import com.pelverix.enums.ACTION_TYPE;
import com.pelverix.holder.IntBooleanState;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.model.BookSearchRecommendItem;
import com.pelverix.model.Divider_B;
import com.pelverix.model.Divider_S;
import com.pelverix.model.KeyWordSearchAuthor;
import com.pelverix.model.KeyWordSearchBooks;
import com.pelverix.model.KeyWordSearchCategoryRst;
import com.pelverix.model.KeyWordSearchQuery;
import com.pelverix.model.KeyWordSearchTagRst;
import com.pelverix.model.MsgLandModel;
import com.pelverix.model.SearchDefaultItem;
import com.pelverix.model.SearchDefaultResult;
import com.pelverix.model.SearchHotWordsItem;
import com.pelverix.model.SearchLenovoItem;
import com.pelverix.model.SearchLenovoLookAllLocalItem;
import com.pelverix.model.SearchLenovoResult;
import com.pelverix.model.ServerConfigModel;
import com.pelverix.model.SmallCategory;
import com.pelverix.model.StringItem;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.model.temp.SF;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatHelper;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.task.UserBookShelfTask;
import com.pelverix.task.LocalBookScanTask;
import com.pelverix.task.SearchLenovoTask;
import com.pelverix.task.LoadSearchDefaultTask;
import com.pelverix.task.SearchHistoryTask2;
import com.pelverix.task.pv.AddDGTask;
import com.pelverix.task.SearchHotWordsRankTask;
import com.pelverix.task.KeywordSearchResultTask;
import com.pelverix.util.LandUtil;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PlatformUtil;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.widget.tagview.TagsView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import roboguice.inject.InjectView;
import com.pelverix.adapter.AdapterItem2;
import com.pelverix.adapter.ItemClickListener;
import app.resource.ThemeManager;


/**
 * The activity handles its own click, focus, item-click, editor-action, pull-refresh and tag-click
 * callbacks. Each callback tells its source apart by comparing the view or parent it receives
 * against the fields below.
 */
public class BookSearchActivity extends SupperActivity implements View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, PullToRefreshListView.OnRefreshListener, TagsView.OnTagClickListener {
	/**
	 * Request code used when a result-list book opens its detail page through
	 * startActivityForResult.
	 */
	private static final int REQUEST_BOOK_DETAIL=1111;
	/**
	 * Static, so one value is shared by every instance of this activity and getSearchText can read
	 * it without an instance. It holds the latest typed text, which can be empty, while keyWord
	 * holds the committed search.
	 */
	private static String searchText;
    /**
     * Every intent factory sets this action. doSearch runs the online search and the history
     * reload only when the launching intent carries it.
     */
    private static final String ACTION_SEARCH = "ACTION_NORMAL";
    /**
     * Upper bound on how many hot words refreshHotWords puts in the grid for one page of the
     * rotation.
     */
    private static final int HOT_WORD_LIMIT=8;

    @InjectView(R.id.act_book_search_bar)
    View searchBar;

    /**
     * Suggestion list shown while typing. It has no header views, so its click and exposure
     * positions index lenovoAdapter directly.
     */
    @InjectView(R.id.act_book_search_lenovo_list)
    ListView lenovoList;
    SearchLenovoAdapter lenovoAdapter;

    /**
     * Home pane. When it is GONE, a back press returns to it instead of finishing the activity.
     */
    @InjectView(R.id.act_book_search_hot_key_layout)
    LinearLayout hotKeyLayout;
    @InjectView(R.id.act_book_search_history_list)
    ListView historyList;
    BookSearchHistoryAdapter historyAdapter;
    private TextView hotTab;
    private TextView womanTab;
    private TextView manTab;
    
    
    /**
     * Row container filled by bindCommendBooks. Child i receives ranked item i, so the layout must
     * supply enough child rows.
     */
    private LinearLayout hotBookParent;
    private SearchHotWordsAdapter hotWordsAdapter;
    
    /**
     * Clear-history control in the history footer. loadSearchHistory makes it clickable again
     * after each load.
     */
    LinearLayout clearHistoryLayout;

    @InjectView(R.id.act_book_search_result_list)
    PullToRefreshListView resultList;
    BookSearchAdapter2 resultAdapter;
    ImageView resultImage;
    TextView resultMsg;

    @InjectView(R.id.layout_actionbar_search_txt_new)
    EditText searchEdit;
    @InjectView(R.id.layout_actionbar_delete_search_img_new)
    ImageView clearButton;
    @InjectView(R.id.act_book_search_back_new)
    ImageView backButton;
    @InjectView(R.id.layout_actionbar_search_iv)
    ImageView searchButton;

    /**
     * Hot-word grid that lives inside a historyList header but has its own adapter, so its click
     * positions index displayedHotWords directly.
     */
    ScrollbarGridView hotWordsGrid;
    TextView historyTitle;
    /**
     * Tapping this view shows the next page of the hot-word rotation.
     */
    View changeKeywordView;
    /**
     * Last non-empty history list loaded. An empty reload leaves it unchanged.
     */
    List<String> historyWords = null;

    /**
     * Default hint, which also acts as a marker. While the hint equals it, no default word has
     * been shown: tapping the edit box loads one, and submitSearch refuses to search the hint.
     */
    private final String searchHintText = "搜我的书架或在线书库";

    /**
     * Rebuilds the suggestion list on each edit. Only afterTextChanged does work; the other two
     * callbacks are empty.
     */
    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the edit box rather than the Editable passed in. Both hold the same text at
            // this point.
            String key = searchEdit.getText().toString();
            // Updated before the empty check, so clearing the box sets searchText to empty and
            // getKeyWordParams then returns null.
            searchText = key;

            // Empty text only hides the clear button and returns early. The suggestion list keeps
            // its items until clearButton or showSearchHome changes the pane.
            if (StringUtil.isEmpty(key)) {
                if (clearButton.getVisibility() == View.VISIBLE)
                    clearButton.setVisibility(View.GONE);
                return;
            } else if (clearButton.getVisibility() == View.GONE)
                clearButton.setVisibility(View.VISIBLE);

            // Switch to the suggestion pane before filling it. showLenovoList reports a view only
            // when the pane was hidden, not on every keystroke.
            showLenovoList();

            // Drop the previous key's suggestions so the list is rebuilt from scratch for the new
            // text. Results from an older online request are discarded later by the key check in
            // requestLenovo.
            if (lenovoAdapter.getItems() != null) {
                lenovoAdapter.clearItems();
                lenovoAdapter.notifyDataSetChanged();
            }
            // Local matches are added first, and online suggestions are appended after them.
            searchLocalBooks(BookSearchActivity.this, key);
        }
    };





    /**
     * Cached shelf books. The list stays null until a scan returns a non-null result, and every
     * later keystroke reuses it without scanning again.
     */
    List<Book> localBooks = null;
    /**
     * Matches for the most recent key. The look-all click in onItemClick reads entries from index
     * 1 onward to expand the list.
     */
    private List<Book> matchedLocalBooks = new ArrayList<Book>();

    /**
     * True while a suggestion request is in flight. requestLenovo returns at once while it is set,
     * and onFinally clears it.
     */
    private boolean lenovoRequesting = false;

    /**
     * Committed search term. It is set by submitSearch, history, hot words, suggestion titles and
     * the launch extra, and read by doSearch, paging, getCurPageParams and getSourceFlag.
     */
    private String keyWord = "";

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, BookSearchActivity.class);
        intent.setAction(ACTION_SEARCH);
        return intent;
    }

    public static Intent newIntentWithShelf(Context context, boolean isSFCard) {
        Intent intent = new Intent(context, BookSearchActivity.class);
        intent.putExtra("isBookShelf", isSFCard);
        intent.setAction(ACTION_SEARCH);
        return intent;
    }

    /**
     * onCreate reads the keyWords extra and runs the search immediately when it is non-empty.
     */
    public static Intent newIntentWithKeyWord(Context context, String keyWord) {
        Intent intent = new Intent(context, BookSearchActivity.class);
        intent.putExtra("keyWords", keyWord);
        intent.setAction(ACTION_SEARCH);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_search_new;
    }

    /**
     * Selected hot tab: -1 is the hot tab, 1 the man tab and 2 the woman tab. It starts at -1 and
     * changes only after a successful load, taking the task's rank type, so tab colors and the
     * repeat-click guard follow the last loaded list.
     */
    private int hotTabType = -1;

    /**
     * Maps a default item's title to the item. It is filled only on the first load that returns
     * items, and submitSearch uses it to open a book directly when the hint is a default word.
     */
    private Map<String, SearchDefaultItem> defaultItemMap = new HashMap<String, SearchDefaultItem>();

    /**
     * Non-ranked items of the last successful hot-word load, meaning those whose index is not 1, 2
     * or 3. refreshHotWords refills the queue from this list.
     */
    ArrayList<SearchHotWordsItem> hotWords = new ArrayList<SearchHotWordsItem>();

    /**
     * Rotation queue for the grid. Each refresh polls from it, and an empty queue is refilled from
     * hotWords, so repeated refreshes page through the whole list.
     */
    LinkedBlockingQueue<SearchHotWordsItem> hotWordQueue = new LinkedBlockingQueue<SearchHotWordsItem>();

    /**
     * The page currently shown in the grid. Grid clicks and onTagClick use their position as an
     * index into it. It stays null until the first refresh.
     */
    List<SearchHotWordsItem> displayedHotWords = null;

    /**
     * Words already reported as viewed. The grid and the ranked rows share it, so a word is
     * reported once for the activity's life, across refreshes and tab switches.
     */
    private Map<String, String> reportedWords = new HashMap<String, String>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records one view of the search page each time the activity is created.
        SFHelper.addToDB(createStatRecord(StatActionType.view, StatPageType.shou_suo.name(),StatPageType.page_self.name()));
        ThemeManager.getInstance().registerView(searchBar);
        searchEdit.setHint(searchHintText);

        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchEdit.setOnClickListener(this);
        searchEdit.setOnEditorActionListener(this);
        searchEdit.setOnFocusChangeListener(this);
        searchEdit.addTextChangedListener(searchWatcher);
        clearButton.setOnClickListener(this);


        // Both headers and the footer are added before historyList.setAdapter, which older Android
        // versions require. The commend header sits above the hot header in the order they are
        // added.
        initCommendHeader();

        initHotHeader();

        initHistoryHeader();

        // The history list has two header views, so every position from it must be shifted by
        // getHeaderViewsCount before indexing historyAdapter.
        historyAdapter = new BookSearchHistoryAdapter(this);
        historyList.setAdapter(historyAdapter);
        historyList.setOnItemClickListener(this);
        // One listener serves both historyList and lenovoList; onScroll tells them apart by view.
        historyList.setOnScrollListener(historyScrollListener);

        hotWordsAdapter = new SearchHotWordsAdapter(this);
        hotWordsGrid.setAdapter(hotWordsAdapter);
        hotWordsGrid.setOnItemClickListener(this);
        // Initial load of the hot tab with no progress dialog. showHistory is true, so search
        // history is loaded from onFinally once the hot-word request ends, whether or not it
        // succeeds.
        loadHotWords(this, hotTabType, false, true);

        lenovoList.setOnItemClickListener(this);
        lenovoAdapter = new SearchLenovoAdapter(this);
        lenovoList.setAdapter(lenovoAdapter);
        lenovoList.setOnScrollListener(historyScrollListener);

        initResultHeader();
        resultList.setOnRefreshListener(this);
        resultList.setOnItemClickListener(this);
        resultAdapter = new BookSearchAdapter2(this);
        resultList.setAdapter(resultAdapter);
        // The result list reports scrolling through this listener list, not through
        // setOnScrollListener. This is the only path that drives result exposure reporting.
        ArrayList<IOnScrollListener> onScrollStateChangedListenerList = new ArrayList<IOnScrollListener>();
        onScrollStateChangedListenerList.add(resultScrollListener);
        resultList.setOnScrollStateChangedListenerList(onScrollStateChangedListenerList);

        // A keyword passed by newIntentWithKeyWord is committed and searched right away. The
        // setText call also fires the watcher, which shows suggestions before doSearch hides them
        // again.
        String kw = getIntent().getStringExtra("keyWords");

        if (StringUtil.isNotEmpty(kw)) {
            keyWord = kw;
            searchEdit.setText(keyWord);
            doSearch();
        }

        if (PlatformUtil.isAtLeastLollipop()) {
            setBackClickRipple(backButton);
        }

    }


    /**
     * Inflates the header with the three tab labels and the ranked-row container, and wires the
     * tabs to onClick.
     */
    private void initCommendHeader() {
    	View headView = LayoutInflater.from(this).inflate(R.layout.header_search_history_commend, null);
    	
    	hotTab = (TextView) headView.findViewById(R.id.header_search_history_commend_hot);
        hotTab.setOnClickListener(this);
        
        womanTab  = (TextView) headView.findViewById(R.id.header_search_history_commend_woman);
        womanTab.setOnClickListener(this);
        
        manTab  = (TextView) headView.findViewById(R.id.header_search_history_commend_man);
        manTab.setOnClickListener(this);
        
        hotBookParent = (LinearLayout) headView.findViewById(R.id.header_search_history_commend_book_parent);
        
        historyList.addHeaderView(headView);
    }
    
    
    /**
     * The history title lives in this header even though history entries are list items.
     * loadSearchHistory shows or hides it by item count.
     */
    private void initHotHeader() {
    	View headView = LayoutInflater.from(this).inflate(R.layout.header_search_history_hot, null);
    	
    	historyTitle = (TextView) headView.findViewById(R.id.act_book_search_history_title_layout);
        hotWordsGrid = (ScrollbarGridView) headView.findViewById(R.id.act_book_search_keyword_parent_layout);
        changeKeywordView = headView.findViewById(R.id.act_book_search_change_new_keyword_tmp);
        changeKeywordView.setOnClickListener(this);
        
        historyList.addHeaderView(headView);
    }
    
    /**
     * Added as a footer, so it sits below the history entries. loadSearchHistory and the clear
     * dialog hide it when there are no entries.
     */
    private void initHistoryHeader() {
    	historyHeader = LayoutInflater.from(this).inflate(R.layout.act_book_search_his_head, getEmptyParent());
    	clearHistoryLayout = (LinearLayout) historyHeader.findViewById(R.id.act_book_search_his_head_layout);
        clearHistoryLayout.setOnClickListener(this);
        historyList.addFooterView(historyHeader);
    }
    
    private View historyHeader;
    
    /**
     * Returns null, so the headers inflate without a parent. Layout parameters declared on each
     * XML root are then not applied during inflation.
     */
    private ViewGroup getEmptyParent() {
    	return null;
    }
    

    /**
     * The result header holds the image and message that are shown only when a search found
     * nothing and shelf books are offered instead.
     */
    private void initResultHeader() {
        View resultView = LayoutInflater.from(this).inflate(R.layout.layout_bk_search_result_header, getEmptyParent());
        resultImage = (ImageView) resultView.findViewById(R.id.act_book_search_result_img);
        resultMsg = (TextView) resultView.findViewById(R.id.act_book_search_result_msg);
        resultList.addHeaderView(resultView);
    }

    /**
     * 搜索本地书架书籍和在线搜索联想词
     */
    private void searchLocalBooks(Context context, final String key) {
        // Cleared first so a stale match list never survives a new key. Matching uses
        // String.contains, so it is case-sensitive and finds the key anywhere in the title.
        matchedLocalBooks.clear();
        if (localBooks != null) {
            for (Book b : localBooks) {
                if (b.getBookTitle().contains(key)) {
                    matchedLocalBooks.add(b);
                }
            }
            // Only the first match is shown. With more than one match, a Divider_S, a look-all
            // item carrying the count and a Divider_B follow. For 3 matches the list starts book,
            // Divider_S, look-all (3), Divider_B, and onItemClick relies on this layout when
            // expanding.
            if (matchedLocalBooks.size() > 0) {
                lenovoAdapter.addItem(matchedLocalBooks.get(0), null);

                if (matchedLocalBooks.size() > 1) {
                    lenovoAdapter.addItem(new Divider_S(), null);
                    String lookAllLocal = String.format("查看全部书架书籍(%d)", matchedLocalBooks.size());
                    lenovoAdapter.addItem(new SearchLenovoLookAllLocalItem(lookAllLocal), null);
                    lenovoAdapter.addItem(new Divider_B(), null);
                }
                lenovoAdapter.notifyDataSetChanged();
            }
            // The online request starts only after the local items are in place, so shelf matches
            // always sit at the top of the list.
            requestLenovo(context, key);
        } else {
            // First keystroke with no cache: scan the shelf using a BookGroup with id -1, cache
            // the result, then do the same matching as the cached branch.
            BookGroup bookGroup = new BookGroup();
            bookGroup.setGroupId(-1);

            LocalBookScanTask localBookScanTask = new LocalBookScanTask(context, bookGroup, false, null, false) {
                @Override
                protected void onSuccess(List<Book> data) throws Exception {
                    List<Book> books = data;
                    handleLocalBooks(books);
                }

                protected void handleLocalBooks(List<Book> books) throws Exception {
                    // Keeps the base task's success handling before this activity's matching runs.
                    super.onSuccess(books);
                    // A null scan result leaves localBooks null, so the next keystroke scans
                    // again. Online suggestions are still requested below.
                    if (books != null) {
                        localBooks = books;
                        for (Book b : books) {
                            if (b.getBookTitle().contains(key)) {
                                matchedLocalBooks.add(b);
                            }
                        }
                        if (matchedLocalBooks.size() > 0) {
                            lenovoAdapter.addItem(matchedLocalBooks.get(0), null);

                            if (matchedLocalBooks.size() > 1) {
                                lenovoAdapter.addItem(new Divider_S(), null);
                                String lookAllLocal = String.format("查看全部书架书籍(%d)", matchedLocalBooks.size());
                                lenovoAdapter.addItem(new SearchLenovoLookAllLocalItem(lookAllLocal), null);
                                lenovoAdapter.addItem(new Divider_B(), null);
                            }
                            lenovoAdapter.notifyDataSetChanged();
                        }
                    }
                    // Uses the key captured when the scan started, which may differ from the
                    // current text. requestLenovo's key check then drops results for outdated
                    // text.
                    requestLenovo(getContext(), key);
                }

            };

            localBookScanTask.execute();
        }
    }


    /**
     * 在线搜索联想词
     */
    private void requestLenovo(Context context, final String key) {

        // Offline, nothing is requested and the list keeps only the local matches.
        if (NetworkUtil.isAvailable(this)) {
            // Only one suggestion request runs at a time. Keystrokes made while it is in flight
            // get local matches at once, and the latest text is requested when it finishes.
            if (lenovoRequesting) {
                return;
            }
            lenovoRequesting = true;
            SearchLenovoTask lenovoTask = new SearchLenovoTask(context, key) {
                @Override
                protected void onSuccess(Object data) throws Exception {
                    SearchLenovoResult result = (SearchLenovoResult) data;
                    handleLenovoResult(result);
                }

                protected void handleLenovoResult(SearchLenovoResult result) throws Exception {
                    super.onSuccess(result);
                    if (result != null) {
                        // Results are appended only if the box still holds the requested key, so a
                        // slow reply for earlier text never mixes into the list for newer text.
                        if (searchEdit.getText().toString().equals(key)) {
                            List<String> books = result.getBooks();
                            if (books != null && books.size() > 0) {
                                for (String b : books) {
                                    lenovoAdapter.addItem(new StringItem(b), null);
                                }
                            }

                            // Authors, categories and tags each start with a Divider_S and get
                            // item types 0, 1 and 2. onItemClick and reportListExposure branch on
                            // those types. Suggested titles above are added as StringItems with no
                            // divider.
                            List<SearchLenovoItem> anthors = result.getAuthors();
                            if (anthors != null && anthors.size() > 0) {
                                lenovoAdapter.addItem(new Divider_S(), null);
                                for (SearchLenovoItem s : anthors) {
                                    s.setItemType(0);
                                    lenovoAdapter.addItem(s, null);
                                }
                            }
                            List<SearchLenovoItem> categorys = result.getCategory();
                            if (categorys != null && categorys.size() > 0) {
                                lenovoAdapter.addItem(new Divider_S(), null);
                                for (SearchLenovoItem s : categorys) {
                                    s.setItemType(1);
                                    lenovoAdapter.addItem(s, null);
                                }
                            }
                            List<SearchLenovoItem> tags = result.getTag();
                            if (tags != null && tags.size() > 0) {
                                lenovoAdapter.addItem(new Divider_S(), null);
                                for (SearchLenovoItem s : tags) {
                                    s.setItemType(2);
                                    lenovoAdapter.addItem(s, null);
                                }
                            }

                        }
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    if (lenovoAdapter != null) {
                        lenovoAdapter.notifyDataSetChanged();
                    }
                    lenovoRequesting = false;
                    // Keystrokes that arrive while a request is in flight never start their own
                    // request; this follow-up covers only the newest text.
                    String current = searchEdit.getText().toString();
                    if (StringUtil.isNotEmpty(current) && !current.equals(key)) {
                        requestLenovo(BookSearchActivity.this, current);
                    }
                }
            };

            lenovoTask.execute();
        }
    }

    /**
     * 显示在线联想切换结果
     */
    private void showLenovoList() {
        hotKeyLayout.setVisibility(View.GONE);
        resultList.setVisibility(View.GONE);
        // Only when the pane is newly shown are the suggestion exposure range and report map reset
        // and one page view recorded with the typed text.
        if (lenovoList.getVisibility() != View.VISIBLE) {
            lenovoLastReported = -1;
            lenovoFirstReported = -1;
            lenovoLastPos = -1;
            lenovoReported.clear();
            PlatformUtil.onEventWithParam("Search_Think_PV", searchText);
            SFHelper.addToDB(createStatRecordWithParams(StatActionType.view, StatPageType.shou_suo_lian_xiang.name(),StatPageType.page_self.name(),null,getKeyWordParams()));
        }
        lenovoList.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchButton.performClick();
        }
        return true;
    }

    private void loadSearchHistory() {
        new SearchHistoryTask2(this) {
            @Override
            protected void onSuccess(Object data) throws Exception {
                List<String> resultList = (List<String>) data;
                handleHistory(resultList);
            }

            protected void handleHistory(List<String> resultList) throws Exception {
                super.onSuccess(resultList);

                // Records whether entries existed before clearing, so an empty reload still
                // refreshes the list and removes the old rows.
                boolean hasData = false;
                if (historyAdapter.getCount() > 0) {
                    historyAdapter.clearItems();
                    hasData = true;
                }

                // historyWords is replaced only when the new list has entries.
                if (resultList != null && resultList.size() != 0) {
                    for (String s : resultList) {
                        StringItem stringItem = new StringItem(s);
                        historyAdapter.addItem(stringItem, null);
                    }
                    historyWords = resultList;
                    historyAdapter.notifyDataSetChanged();
                } else {
                    if (hasData)
                        historyAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                if (!clearHistoryLayout.isClickable()) {
                    clearHistoryLayout.setClickable(true);
                }
                if (historyAdapter.getCount() < 1) {
                    historyTitle.setVisibility(View.GONE);
                    historyHeader.setVisibility(View.GONE);
                } else {
                    historyHeader.setVisibility(View.VISIBLE);
                    historyTitle.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == historyList) {
        	
        	// historyList positions include its two headers. For example, clicking position 2
        	// gives pos 0, the first entry; headers and the footer fall outside the range and are
        	// ignored.
        	int pos = position - historyList.getHeaderViewsCount();
        	if(pos < 0 || pos >= historyAdapter.getCount()){
        		return;
        	}
        	
            StringItem item = (StringItem) historyAdapter.getItem(pos).getData();
            keyWord = item.getStr();
            
            
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("words", keyWord);
            
            SFHelper.addToDB(createStatRecordWithParams(StatActionType.click,StatPageType.shou_suo.name(),"搜索历史_item",params,null));
            
        } else if (parent == lenovoList) {
            AdapterItem2 aItem = lenovoAdapter.getAdapterItem(position);
            Object data = aItem.getData();
            // Dividers and local shelf books do nothing on click.
            if (data instanceof Divider_B || data instanceof Divider_S || data instanceof Book) {
                return;
            } else if (data instanceof SearchLenovoLookAllLocalItem) {

                // Expands the local matches in place. Given book0, Divider_S, look-all, Divider_B
                // and a click at 2, removing positions 2 and 1 leaves book0, Divider_B. Inserting
                // matches 1 onward from position 1 then gives book0, book1, book2, Divider_B.
                lenovoAdapter.removeItem(position);
                lenovoAdapter.removeItem(position - 1);

                position = position - 1;
                for (int i = 1; i < matchedLocalBooks.size(); i++) {
                    lenovoAdapter.addItem(position, matchedLocalBooks.get(i), null);
                    position++;
                }
                // Positions shifted, so the reported range is reset. lenovoReported is kept, so
                // items already reported are not reported again.
                lenovoLastReported = -1;
                lenovoFirstReported = -1;
                lenovoLastPos=-1;
                lenovoAdapter.notifyDataSetChanged();
                SFHelper.addToDB(createStatRecordWithParams(StatActionType.click, StatPageType.shou_suo_lian_xiang.name(),"全部书架_button",null,getKeyWordParams()));
                return;
            } else if (data instanceof SearchLenovoItem) {
                // Type 0 opens the author page, type 1 opens the category, and type 2 opens the
                // tag's parent category with the tag id. Any other type just returns without
                // searching.
                SearchLenovoItem item = (SearchLenovoItem) data;
                SmallCategory smallCategory = new SmallCategory();
                if (item.getItemType() == 0) {//作者
                    PlatformUtil.onEventWithParam("Search_Think_Author_Click", item.getName());
                    SFHelper.addToDB(createStatRecordWithParams(StatActionType.click, StatPageType.shou_suo_lian_xiang.name(),"作者_item",item.buildUploadParams(),getKeyWordParams()));
                    startActivity(AuthorHomePageActivity.newIntent(this, item.getName()));
                    return;
                } else if (item.getItemType() == 1) {//分类
                    PlatformUtil.onEventWithParam("Search_Think_Type_Click", item.getName());
                    SFHelper.addToDB(createStatRecordWithParams(StatActionType.click, StatPageType.shou_suo_lian_xiang.name(),"分类_item",item.buildUploadParams(),getKeyWordParams()));
                    smallCategory.setId(item.getId());
                    smallCategory.setName(item.getName());
                    startActivity(ClassifyDetailsActivity.newIntent(this, smallCategory));
                    return;
                }
                if (item.getItemType() == 2) {
                    PlatformUtil.onEventWithParam("Search_Think_Label_Click", item.getName());
                    SFHelper.addToDB(createStatRecordWithParams(StatActionType.click, StatPageType.shou_suo_lian_xiang.name(),"标签_item",item.buildUploadParams(),getKeyWordParams()));
                    smallCategory.setId(item.getCategory().getId());
                    smallCategory.setName(item.getCategory().getName());
                    startActivity(ClassifyDetailsActivity.newIntentWithTag(this, smallCategory, item.getId()));
                }
                return;
            } else if (data instanceof StringItem) {
                StringItem s = (StringItem) data;
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("book_name", s.getStr());
                PlatformUtil.onEventWithParam("Search_Think_Book_Click", s.getStr());
                SFHelper.addToDB(createStatRecordWithParams(StatActionType.click, StatPageType.shou_suo_lian_xiang.name(),"书籍_item",params,getKeyWordParams()));
                keyWord = s.getStr();
            }
        } else if (parent == hotWordsGrid) {

            // Guards against clicks arriving before the first refresh has filled the displayed
            // page.
            if (displayedHotWords == null || displayedHotWords.size() == 0)
                return;

            SearchHotWordsItem item = displayedHotWords.get(position);
            SFHelper.addToDB(createStatRecordWithParams(StatActionType.click, StatPageType.shou_suo.name(),"搜索热词_item", item.getUploadParams(),null));

            PlatformUtil.onEventWithParam("Search_Hot_Word", item.getWords());
            // A hot word that carries a land model navigates through LandUtil with the source page
            // and page params, and skips the search entirely.
            if (item.getLandModel() != null) {
                MsgLandModel land = item.getLandModel();
                land.setTempIntentData(buildLandParams());
                LandUtil.handLand(this, land);
                return;
            }
            keyWord = item.getWords();
        } else if (parent == resultList) {
            try {
                // The result list has one header view, so the position is shifted before indexing.
                // Any exception in this branch is logged, and the click ends without searching.
                position = position - resultList.getHeaderViewsCount();
                AdapterItem2 aItem = resultAdapter.getAdapterItem(position);
                Object obj = aItem.getData();
                if (obj instanceof Divider_B || obj instanceof Divider_S
                        || obj instanceof KeyWordSearchTagRst || obj instanceof BookSearchRecommendItem) {
                    return;
                }

                if (obj instanceof BookItem) {
                    BookItem bookItem = (BookItem) obj;
                    String dgid = bookItem.getId();

                    String name = bookItem.getTitle();

                    // Every book click submits a View action. A Search_click action is added only
                    // when the item's IntBooleanState count is 2. Both book-adding paths in this
                    // activity attach an IntBooleanState, so these books get the dg_ event name.
                    AddDGTask.submit(dgid, ACTION_TYPE.View, bookItem.getRequestId());

                    String dgName = name;

                    if (aItem.getState() instanceof IntBooleanState) {

                        if (((IntBooleanState) aItem.getState()).getCount() == 2) {
                            AddDGTask.submit(dgid, ACTION_TYPE.Search_click, bookItem.getRequestId());
                        }
                        dgName = "dg_" + name;
                    }

                    String eventName = "Search_Result_Book_Read";
                    String tmpName="书籍_item";
                    
                    // The enabled flag is set only on the book inserted from a query result, so
                    // only that book is counted under the recommended-book target and event.
                    if (aItem.getState() instanceof IntBooleanState &&
                            ((IntBooleanState) aItem.getState()).getEnabled()) {
                        tmpName="推荐书_item";
                        eventName = "Search_Result_Rec_Click";
                    }

                    SFHelper.addToDB(createStatRecordWithParams(StatActionType.click, StatPageType.shou_suo_jie_guo.name(),tmpName,bookItem.buildParamsMap(),getKeyWordParams()));

                    PlatformUtil.onEventWithParam(eventName, bookItem.getTitle());

                    PlatformUtil.onEventWithParam("Search_Result_Clicked", dgName);

                    Intent intent = BookDetailsActivity.newIntentById(this, dgid, name, this.getClass().getSimpleName());
                    // The source flag is attached to the detail intent only when a keyword has
                    // been committed.
                    if (StringUtil.isNotEmpty(keyWord)) {
                        SF cc = getSourceFlag();
                        putSfToIntent(cc, intent);
                    }
                    startActivityForResult(intent, REQUEST_BOOK_DETAIL);
                } else if (obj instanceof KeyWordSearchAuthor) {
                    KeyWordSearchAuthor k = (KeyWordSearchAuthor) obj;
                    PlatformUtil.onEventWithParam("Search_Result_Author_Click", k.getAuthor());
                    SFHelper.addToDB(createStatRecordWithParams(StatActionType.click, StatPageType.shou_suo_jie_guo.name(),"作者_item",k,getKeyWordParams()));
                    startActivity(AuthorHomePageActivity.newIntent(this, k.getAuthor()));
                } else if (obj instanceof KeyWordSearchQuery) {
                    KeyWordSearchQuery query = (KeyWordSearchQuery) obj;
                    PlatformUtil.onEventWithParam("Search_Result_Banner_Click", searchText);
                    SFHelper.addToDB(createStatRecordWithParams(StatActionType.click, StatPageType.shou_suo_jie_guo.name(),"推荐banner_item",query.buildUploadParams(),getKeyWordParams()));
                    if (query.getLand() != null) {
                        LandUtil.handLand(this, query.getLand());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        doSearch();
    }

    /**
     * Extra intent data for landings: the source page name and the current page params, which are
     * null when no keyword is set.
     */
    private Map<String, String> buildLandParams() {
        Map<String, String> m = new HashMap<String, String>();
        m.put("_s_from_m_address_e_", StatPageType.shou_suo.name());
        m.put("KEY_FROM_URL_PARAMS", getCurPageParams());
        return m;
    }

    /**
     * Returns null for empty typed text. Stat records built from it then carry no page params,
     * because createStatRecordWithParams skips null.
     */
    public Map<String, Object> getKeyWordParams() {
        if (StringUtil.isEmpty(searchText)) return null;
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("keyWord", searchText);
        return result;
    }

    /**
     * Picks the flag for the detail intent. The first applies when hotWords contains keyWord, the
     * second when the no-result message is visible and shelf books are being offered, and the
     * third otherwise.
     */
    private SF getSourceFlag() {
        if (hotWords.contains(keyWord)) {//热搜
            return SF.create("014");
        } else if (resultMsg != null && resultMsg.getVisibility() == View.VISIBLE) {
            return SF.create("015");
        }

        return SF.create("013");

    }

    private void doSearch() {
        // Reached with an empty keyword only through an empty hot word, suggestion or history
        // entry, since submitSearch returns earlier for empty input.
        if (StringUtil.isEmpty(keyWord)) {
            ToastUtil.show(this, "searchKey is null");
            return;
        }
        // This exact keyword, in any letter case, flips the enabled flag in AppPreferences and
        // toasts the new setting instead of searching.
        if (keyWord.equalsIgnoreCase("sampletest:code000")) {
            AppPreferences.setEnabledFlag(!AppPreferences.isEnabledFlag());
            ToastUtil.show(this, AppPreferences.isEnabledFlag() ? "https" : "http");
            return;
        }


        // The event, keyboard hiding and history save happen before the action check, so the
        // keyword is stored even when no search follows.
        PlatformUtil.onEventWithParam("Search_Keyword", keyWord);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);


        SearchHistoryTask2.addSearchHistory(keyWord);
        // An intent without ACTION_SEARCH gets history recorded but no search and no pane change.
        if (ACTION_SEARCH.equals(getIntent().getAction())) {
            hideResultViews();

            // Always starts from page 1 with a progress dialog. History is reloaded so the new
            // entry appears when the user returns to the home pane.
            searchBooks(keyWord, 1, true);
            loadSearchHistory();
        }
    }

    private void hideResultViews() {
        hotKeyLayout.setVisibility(View.GONE);
        lenovoList.setVisibility(View.GONE);
        resultList.setVisibility(View.GONE);
        resultImage.setVisibility(View.GONE);
        resultMsg.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Shows the next slice of the hot-word rotation. It makes no network call.
        if (v == changeKeywordView) {
            refreshHotWords();
            PlatformUtil.onEvent(this, "Search_Change");
        } else if (v == searchButton) {
            if (!NetworkUtil.isAvailable(this)) {
                ToastUtil.show(this, "亲，木有网络，请检测网络连接！");
                return;
            }
            submitSearch();
        } else if (v == clearHistoryLayout) {
            // Confirms before clearing. onOK wipes stored history and then empties the list and
            // hides its title and footer.
            if (historyAdapter == null || historyAdapter.getCount() == 0) {
                ToastUtil.show(this, "暂无可操作数据!");
                return;
            }
            SupperActivity.showChoiceDialog(this, "清除提示", "是否清除本地搜索记录?", null, new ProxyOnClickListener.DialogCallBack() {
                @Override
                public void onOK(Bundle params) {
                    SearchHistoryTask2.clearSearchHistory();
                    if (historyAdapter != null) {
                        historyAdapter.clearItems();
                        historyAdapter.notifyDataSetChanged();
                        historyTitle.setVisibility(View.GONE);
                        historyHeader.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onCancel(Bundle params) {

                }
            });


        } else if (v == backButton) {
        	// Launched with the isH5 extra, back always finishes. Otherwise the first back from a
        	// result or suggestion pane returns to the home pane. onKeyDown applies the same rule
        	// to the hardware key.
        	if( !getIntent().getBooleanExtra("isH5", false) ){
        		 if (hotKeyLayout.getVisibility() == View.GONE) {
                     showSearchHome();
                 } else {
                     finish();
                 }
        	}else{
        		finish();
        	}
        } else if (v == clearButton) {
            // setText fires the watcher, which also hides the clear button on empty text. The
            // suggestions are cleared here because the watcher returns before touching them.
            searchEdit.setText("");
            searchEdit.setHint(searchHintText);
            clearButton.setVisibility(View.GONE);

            lenovoAdapter.clearItems();
            lenovoAdapter.notifyDataSetChanged();
            showSearchHome();
        } else if (v == searchEdit) {
            // Loads a default word only while the hint is still the default text. Once a default
            // word is showing, tapping does not replace it, although focus changes do.
            if (searchEdit.getHint().equals(searchHintText)) {
                loadDefaultKeyWords();
            }
        } else if (v == hotTab) {
            // A tab click is ignored when that tab is already selected or a load is running.
            // Otherwise it reports the tab and reloads with a progress dialog, without reloading
            // history.
            if (hotTabType == -1 || hotWordsLoading) return;
            SFHelper.addToDB(createStatRecordWithParams(StatActionType.click, StatPageType.shou_suo.name(),"搜索热词_tab",buildTabParams("热搜"),null));
            PlatformUtil.onEventWithParam("Search_Tab_Click", "热搜");
            loadHotWords(this, -1, true, false);
        } else if (v == womanTab) {
            if (hotTabType == 2 || hotWordsLoading) return;
            SFHelper.addToDB(createStatRecordWithParams(StatActionType.click, StatPageType.shou_suo.name(),"搜索热词_tab",buildTabParams("女生"),null));
            PlatformUtil.onEventWithParam("Search_Tab_Click", "女生");
            loadHotWords(this, 2, true, false);
        } else if (v == manTab) {
            if (hotTabType == 1 || hotWordsLoading) return;
            SFHelper.addToDB(createStatRecordWithParams(StatActionType.click, StatPageType.shou_suo.name(),"搜索热词_tab",buildTabParams("男生"),null));
            PlatformUtil.onEventWithParam("Search_Tab_Click", "男生");
            loadHotWords(this, 1, true, false);
        }
    }

    private Map<String, Object> buildTabParams(String tab){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("tabName",tab);
        return map;
    }

    /**
     * The else branch colors the woman tab for type 2 and for any value other than -1 and 1.
     */
    private void updateTabColors() {

        int normalColor = Color.parseColor("#797979");
        int chooseColor = Color.parseColor("#529bff");
        if (hotTabType == -1) {
            hotTab.setTextColor(chooseColor);
            manTab.setTextColor(normalColor);
            womanTab.setTextColor(normalColor);
        } else if (hotTabType == 1) {//男
            manTab.setTextColor(chooseColor);
            hotTab.setTextColor(normalColor);
            womanTab.setTextColor(normalColor);
        } else {
            womanTab.setTextColor(chooseColor);
            hotTab.setTextColor(normalColor);
            manTab.setTextColor(normalColor);
        }
    }

    /**
     * Hides the keyboard and clears the text after switching panes. The cleared text fires the
     * watcher, which returns early, so the suggestion pane stays hidden.
     */
    private void showSearchHome() {
        hotKeyLayout.setVisibility(View.VISIBLE);
        lenovoList.setVisibility(View.GONE);
        resultList.setVisibility(View.GONE);
        resultImage.setVisibility(View.GONE);
        resultMsg.setVisibility(View.GONE);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }

        // Skips setText when the text is already empty, so the watcher is not fired needlessly.
        if (StringUtil.isNotEmpty(searchEdit.getText().toString())) {
            searchEdit.setText("");
        }

    }

    private void submitSearch() {
        // Typed text wins. With an empty box the hint is used instead, and the default hint text
        // shows a toast rather than searching.
        String kw = searchEdit.getText().toString();
        if (StringUtil.isEmpty(kw)) {
            kw = searchEdit.getHint().toString();
            if (StringUtil.isEmpty(kw) || kw.equals(searchHintText)) {
                ToastUtil.show(this,searchHintText);
                return;
            } else if (defaultItems != null && defaultItemMap.size() > 0 && defaultItemMap.containsKey(kw)) {
                SearchDefaultItem item = defaultItemMap.get(kw);
                if(item!=null){
                    Intent intent=BookDetailsActivity.newIntentById(this, item.getBookId(), item.getTitle(),BookSearchActivity.class.getName());
                    startActivity(intent);
                    SFHelper.addToDB(createStatRecordWithParams(StatActionType.click, StatPageType.shou_suo.name(),"搜索框默认词",item,null));
                    PlatformUtil.onEventWithParam("Search_Default_Done", item.getBookId());

                }
                return;
            }
        }
        keyWord = kw;
        doSearch();
    }

    private List<SearchDefaultItem> defaultItems;

    private void loadDefaultKeyWords() {
        // Default items are fetched once and cached. Later calls only pick a new random hint from
        // the cache.
        if (defaultItems != null) {
            showRandomDefaultWord();
        } else {
            new LoadSearchDefaultTask(this) {
                @Override
                protected void onSuccess(Object data) throws Exception {
                    SearchDefaultResult result = (SearchDefaultResult) data;
                    handleDefaultResult(result);
                }

                protected void handleDefaultResult(SearchDefaultResult result) throws Exception {
                    super.onSuccess(result);
                    // An empty or failed result leaves defaultItems null, so the next focus change
                    // or tap fetches again.
                    if (result == null || result.getItems() == null || result.getItems().size() < 1) {
                        return;
                    }
                    defaultItems = result.getItems();
                    // The title map is filled only on the first successful load, so later loads do
                    // not overwrite it.
                    if (defaultItemMap.size() == 0) {
                        for (SearchDefaultItem item : defaultItems) {
                            defaultItemMap.put(item.getTitle(), item);
                        }
                    }

                    showRandomDefaultWord();
                }
            }.execute();
        }
    }

    private void showRandomDefaultWord() {
        // Returns without changing the hint when no default items are loaded.
        if (defaultItems == null || defaultItems.size() == 0) return;
        // Math.random is in [0, 1), so the index runs from 0 to size - 1. For example, 5 items and
        // 0.73 give index 3.
        int i = (int) (Math.random() * defaultItems.size());

        SearchDefaultItem item = defaultItems.get(i);
        String kw = item.getTitle();
        
        SFHelper.addToDB(createStatRecordWithParams(StatActionType.view, StatPageType.shou_suo.name(),"搜索框默认词",item,null));
        PlatformUtil.onEventWithParam("Search_Default_PV", item.getBookId());
        
        // The shown hint has line breaks removed and is trimmed. A view stat is recorded every
        // time a word is shown, not once per word.
        searchEdit.setHint(StringUtil.replaceTrim_R_N(kw).trim());
    }

    /**
     * True while a hot-word request runs. It blocks new loads and the tab clicks in onClick.
     */
    private boolean hotWordsLoading=false;

    private void loadHotWords(Context context, int rankType, boolean showProgress, boolean showHistory) {
        // A call made during a running load is dropped, not queued.
        if(hotWordsLoading){
            return;
        }
        hotWordsLoading=true;
        new SearchHotWordsRankTask(context, rankType) {
            @Override
            protected void onSuccess(Object data) throws Exception {
                List<SearchHotWordsItem> result = (List<SearchHotWordsItem>) data;
                handleHotWords(result);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if (showProgress)
                    showProgressDialog("加载中...");
            }

            // Runs after success or failure. It always clears the loading flag and closes the
            // dialog, and it loads history when asked, so the first history list appears even if
            // hot words fail.
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                hotWordsLoading=false;
                if (showProgress)
                    closeProgressDialog();
                if(showHistory)
                	loadSearchHistory();
            }

            protected void handleHotWords(List<SearchHotWordsItem> result) throws Exception {
                super.onSuccess(result);
                // An empty result keeps the previous words, ranked rows and tab selection as they
                // are.
                if (result == null || result.size() == 0) return;
                List<SearchHotWordsItem> hotWords = new ArrayList<SearchHotWordsItem>();
                List<SearchHotWordsItem> commendItems = new ArrayList<SearchHotWordsItem>();
                for (int j = 0; j < result.size(); j++) {
                    // Items with index 1, 2 or 3 go to the ranked rows; every other item goes to
                    // the rotating grid.
                    int index = result.get(j).getIndex();
                    if(index == 1 || index == 2 || index == 3){
                    	commendItems.add(result.get(j));
                    }else {
                    	hotWords.add(result.get(j));
					}
                }
                // The shared list and the queue are both replaced, so the rotation restarts from
                // the first new word.
                BookSearchActivity.this.hotWords.clear();
                BookSearchActivity.this.hotWords.addAll(hotWords);

                hotWordQueue.clear();
                hotWordQueue.addAll(hotWords);

                refreshHotWords();
                
                bindCommendBooks(commendItems);

                // The tab changes only here, after a successful non-empty load, and the colors
                // follow it.
                BookSearchActivity.this.hotTabType = getRankType();
                updateTabColors();
            }
        }.execute();
    }

    

    private void refreshHotWords() {
        // No words means the grid keeps whatever it showed before.
        if (hotWords.size() == 0)
            return;
        if (hotWordsAdapter.getCount() != 0)
            hotWordsAdapter.clearItems();

        displayedHotWords = new ArrayList<SearchHotWordsItem>();
        int i = 0;
        // Takes up to HOT_WORD_LIMIT items but stops when the queue empties. With 10 words, the
        // first refresh shows 1 to 8, the second shows only 9 and 10, and the third refills the
        // queue and shows 1 to 8 again.
        while (true) {
            if (hotWordQueue.size() == 0) {
                for (SearchHotWordsItem item : hotWords) {
                    hotWordQueue.add(item);
                }
            }
            SearchHotWordsItem item = hotWordQueue.poll();
            if (item == null)
                break;

            displayedHotWords.add(item);
            i++;

            if (i >= HOT_WORD_LIMIT || hotWordQueue.size() == 0)
                break;
        }

        // Each word's view is reported only the first time it appears, keyed by its text in
        // reportedWords.
        for (int j = 0; j < displayedHotWords.size(); j++) {
            SearchHotWordsItem item = displayedHotWords.get(j);
            hotWordsAdapter.addItem(item, null);
            if (!reportedWords.containsKey(item.getWords())) {
                PlatformUtil.onEventWithParam("Search_Hot_Word_PV", item.getWords());
                SFHelper.addToDB(createStatRecordWithParams(StatActionType.view, StatPageType.shou_suo.name(),"搜索热词_item",item.getUploadParams(),null));
                reportedWords.put(item.getWords(), "");
            }
        }

        hotWordsAdapter.notifyDataSetChanged();
    }

    /**
     * 绑定排行榜数据
     */
    private void bindCommendBooks(List<SearchHotWordsItem> result) {

        // No ranked items leaves the rows as they were.
        if (result == null || result.size() == 0) return;
        try {
            for (int i = 0; i < result.size(); i++) {
                SearchHotWordsItem item = result.get(i);
                // Row i receives item i. Each row's children must be the image, the rank text and
                // the title in that order. Any exception, such as more items than rows, is logged
                // and stops binding the remaining items.
                final RelativeLayout rl = (RelativeLayout) hotBookParent.getChildAt(i);
                ImageView iv = (ImageView) rl.getChildAt(0);
                TextView rowTxt = (TextView) rl.getChildAt(1);
                TextView bookTitle = (TextView) rl.getChildAt(2);

                rowTxt.setText(item.getIndex() + "");

                rowTxt.setBackgroundDrawable(getRankBackground(item.getIndex()));

                bookTitle.setText(item.getWords());
                
                ImageLoaderUtil.displayPubImage(item.getImg(), iv, R.drawable.ic_book_default);
                
                // Clicking a row matches a grid click, except that the landing is made without the
                // extra source params.
                rl.setOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View view) {
    					
    					SFHelper.addToDB(createStatRecordWithParams(StatActionType.click, StatPageType.shou_suo.name(),"搜索热词_item",item.getUploadParams(),null));

    		            PlatformUtil.onEventWithParam("Search_Hot_Word", item.getWords());
    		            if (item.getLandModel() != null) {
    		            	LandUtil.handLand(BookSearchActivity.this, item.getLandModel());
    		                return;
    		            }
    		            keyWord = item.getWords();
    		            doSearch();
    				}
    			});
                // Shares reportedWords with the grid, so a word reported there is not reported
                // again here.
                if(!reportedWords.containsKey(item.getWords())){
                	SFHelper.addToDB(createStatRecordWithParams(StatActionType.view, StatPageType.shou_suo.name(),"搜索热词_item",item.getUploadParams(),null));
                	reportedWords.put(item.getWords(), "");
                	PlatformUtil.onEventWithParam("Search_Hot_Word_PV", item.getWords());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ranks 1, 2 and 3 get their own colors and every other index gets grey. The corner radius is
     * 1dp converted to pixels.
     */
    private Drawable getRankBackground(int index) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(index == 1 ? Color.parseColor("#e8554d")
                : index == 2 ? Color.parseColor("#f0841b")
                : index == 3 ? Color.parseColor("#f0ad39")
                : Color.parseColor("#cccccc"));
        drawable.setCornerRadius(ScreenUtil.dip2px(this, 1.0F));
        return drawable;
    }

    /**
     * Like a grid click, this indexes displayedHotWords and lands when the item has a land model,
     * otherwise it searches the word.
     */
    @Override
    public void onTagClick(View tagView, int pos) {

        if (displayedHotWords == null || displayedHotWords.size() == 0)
            return;

        SearchHotWordsItem item = displayedHotWords.get(pos);
        if (item.getLandModel() != null) {
            MsgLandModel land = item.getLandModel();
            land.setTempIntentData(buildLandParams());
            LandUtil.handLand(this, land);
            return;
        }
        keyWord = item.getWords();


        // Searches before recording the event, so the event map carries the keyword just set.
        doSearch();
        HashMap<String, String> kw = new HashMap<String, String>();
        kw.put("Search_Hot_Word", keyWord);
        PlatformUtil.onEventWithMap(this, "Search_Hot_Word", kw);
    }

    /**
     * Attached to every BookItem added to the result adapter. It handles the in-row read control
     * separately from onItemClick on the row itself.
     */
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(final AdapterItem2 aItem, View v, int... params) {
            if (aItem.getData() instanceof BookItem) {
            	SFHelper.addToDB(createStatRecordWithParams(StatActionType.click, StatPageType.shou_suo_jie_guo.name(),"阅读_button",((BookItem)aItem.getData()).buildParamsMap(),getKeyWordParams()));

                MsgLandModel land = new MsgLandModel();
                // Builds a land of type 30 with a single parameter, the book id. A progress dialog
                // covers the landing, and a failure shows its message as a toast.
                land.setLandType(30);
                land.setParamCount(1);
                land.setParam1(((BookItem) aItem.getData()).getId());
                LandUtil.handLand(BookSearchActivity.this, land,new LandUtil.LandHandListener() {
                    @Override
                    public void onStart() {
                        showProgressDialog("正在加载...");
                    }

                    @Override
                    public void onFail(String errMsg) {
                        ToastUtil.show(BookSearchActivity.this,errMsg);
                    }

                    @Override
                    public void onEnd() {
                        closeProgressDialog();
                    }
                });
            }
        }
    };

    /**
     * Page number of the last response. onBottomRefresh asks for the next page after it.
     */
    private int currentPage = 1;

    /**
     * True while a search request runs. A search started during it is dropped, and the running
     * request's onFinally still completes both refresh indicators.
     */
    private boolean searchRequesting=false;

    /**
     * Set from each response. Once true, onBottomRefresh stops paging.
     */
    private boolean searchEnd = false;

    private void searchBooks(String key, int page, boolean showProgress) {
        // The flag is set before the task starts, so a second call right after this one is
        // ignored.
        if(searchRequesting){
            return;
        }
        searchRequesting = true;
        new KeywordSearchResultTask(this, key, page) {
            @Override
            protected void onSuccess(Object data) throws Exception {
                KeyWordSearchBooks result = (KeyWordSearchBooks) data;
                handleSearchBooks(result);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if (showProgress) {
                    showProgressDialog("正在搜索...");
                }
            }

            protected void handleSearchBooks(KeyWordSearchBooks result) throws Exception {
                super.onSuccess(result);
                if (result != null) {
                    searchEnd = result.isEnd();
                    // Page 1 clears the old results before anything is added, so a new search
                    // never shows items from the previous one.
                    if (getPage() == 1) {
                        if (resultAdapter != null) {
                            resultAdapter.clearItems();
                            refreshResultList();
                        }
                    }
                    // Updated even when this page has no books, so the next bottom refresh moves
                    // past it.
                    currentPage = getPage();
                    List<BookItem> books = result.getBooks();

                    // An empty first page triggers the shelf-book fallback. An empty later page
                    // adds nothing.
                    if (books == null || books.size() == 0) {
                        if (getPage() == 1) {
                            loadRecommendBooks();
                        }

                        return;
                    }

                    // Books were found, so the no-result image and message from an earlier search
                    // are hidden.
                    if (getPage() == 1) {
                        resultImage.setVisibility(View.GONE);
                        resultMsg.setVisibility(View.GONE);

                        int tSource = result.getTagDataSource();
                        // The event carries sx when the tag data source is 1 and dg for any other
                        // value.
                        PlatformUtil.onEventWithParam("Search_Result_PV",tSource==1?"sx":"dg");
                    }
                    // On page 1 only, the author, category and tag blocks go above the books, each
                    // block followed by a Divider_B.
                    if (getPage() == 1) {

                        if (result.getAuthor() != null) {
                            resultAdapter.addItem(result.getAuthor(), null);
                        }

                        // The category result is copied into a KeyWordSearchTagRst with its id,
                        // name and books, so the adapter and exposure code can treat categories
                        // and tags as one type.
                        if (result.getCategoryRst() != null && result.getCategoryRst().getCats() != null) {
                            KeyWordSearchCategoryRst customerCats = result.getCategoryRst();
                            KeyWordSearchTagRst customerTags = new KeyWordSearchTagRst();
                            customerTags.setId(customerCats.getCats().getId());
                            customerTags.setName(customerCats.getCats().getName());
                            customerTags.setBooks(customerCats.getBooks());
                            resultAdapter.addItem(customerTags, null);
                            resultAdapter.addItem(new Divider_B(), null);
                        }

                        if (result.getTagRst() != null) {
                            resultAdapter.addItem(result.getTagRst(), null);
                            resultAdapter.addItem(new Divider_B(), null);
                        }

                    }
                    // Item count before this page's books. getQueryInsertPosition counts from it.
                    int itemCount = resultAdapter.getCount();
                    for (int i = 0; i < books.size(); i++) {
                        BookItem book = books.get(i);
                        // Every book is followed by a Divider_S, so each book takes two adapter
                        // slots. getQueryInsertPosition depends on this.
                        resultAdapter.addItem(book, new IntBooleanState(false, result.getTagDataSource()), itemClickListener);
                        resultAdapter.addItem(new Divider_S(), null);
                    }
                    // On page 1, a type 1 query is inserted as a banner item. Any other type
                    // inserts the query's book with the enabled flag set, which marks it as
                    // recommended.
                    if (getPage() == 1 && result.getQueryRst() != null) {
                        KeyWordSearchQuery query = result.getQueryRst();
                        // The position is worked out after the books are added, because it is
                        // capped by the adapter's new count.
                        int p = getQueryInsertPosition(result, itemCount);

                        if (query.getType() == 1) {
                            resultAdapter.addItem(p, query, null);
                        } else {
                            BookItem b = query.getBook();
                            resultAdapter.addItem(p, b, new IntBooleanState(true, result.getTagDataSource()), itemClickListener);
                        }
                    }


                    // Related books are appended once, at the end of page 1, as a single
                    // recommendation item.
                    if (getPage() == 1 && result.getReleateBooks() != null && result.getReleateBooks().size() > 0) {
                        PlatformUtil.onEventWithParam("Search_Result_Per_PV");
                        List<BookItem> releases = result.getReleateBooks();
                        BookSearchRecommendItem recommendItem = new BookSearchRecommendItem(releases);
                        resultAdapter.addItem(recommendItem, null);
                    }

                    refreshResultList();

                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                if (showProgress) {
                    closeProgressDialog();
                }
                // When the list becomes visible from hidden, the result exposure range and report
                // map are reset and one result-page view is recorded, so each new search session
                // counts fresh.
                if(resultList.getVisibility()!=View.VISIBLE){
                    resultFirstReported=-1;
                    resultLastReported=-1;
                    resultLastPos=-1;
                    resultReported.clear();

                    SFHelper.addToDB(createResultStatRecord(StatActionType.view, StatPageType.page_self.name(),keyWord,null));
                }
                resultList.setVisibility(View.VISIBLE);

                // Page 1 scrolls to the top in a posted Runnable, so it runs after the list has
                // laid out the new items.
                final int pageNumber = getPage();
                resultList.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pageNumber == 1) {
                            resultList.setSelection(0);
                        }
                    }
                });
                // Both indicators complete whether the request succeeded or not. The in-flight
                // flag is cleared last.
                resultList.setTopRefreshComplete();
                resultList.setBottomRefreshComplete();
                searchRequesting = false;
            }
        }.execute();
    }

    /**
     * Works out where the query item goes among this page's books, as an adapter index.
     */
    private int getQueryInsertPosition(KeyWordSearchBooks result, int itemCount) {
        int p = result.getQueryRst().getPosition();
        // Positions 0 and 1 both insert right before the first book of the page. An empty book
        // list also returns the start index.
        if (p == 0 || p == 1) {
            return itemCount;
        } else {
            List<BookItem> books = result.getBooks();
            if (books == null || books.size() == 0) return itemCount;

            // Any other position skips p books, which is p*2 slots, and is capped at the end of
            // the list. With a start of 3, 10 books (count 23) and p = 4, the result is 11, before
            // the fifth book. With p = 20 it is 23, the end.
            if (p * 2 + itemCount >= resultAdapter.getCount()) {
                itemCount = resultAdapter.getCount();
            } else {
                itemCount += p * 2;
            }
        }
        return itemCount;
    }

    /**
     * Each step runs in its own try, so a failure in requestLayout still lets notifyDataSetChanged
     * run.
     */
    private void refreshResultList() {
        if (resultAdapter != null) {
            try {
                resultList.requestLayout();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                resultAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void updateResultImage(Map<String, String> cLanResult, boolean deter) {
        ServerConfigModel serverConfigModel = AppPreferences.getServerConfigModel();
        if (serverConfigModel == null || cLanResult == null) return;

        String isOpen = cLanResult.get("IsOpen");
        String isShow = cLanResult.get("IsShow");

        boolean isOpenBool = "true".equalsIgnoreCase(StringUtil.replaceTrim_R_N(isOpen));
        boolean isShowBool = "true".equalsIgnoreCase(StringUtil.replaceTrim_R_N(isShow));
        if (isOpenBool && isShowBool && serverConfigModel.isShowSearch() && deter) {
            resultImage.setVisibility(View.VISIBLE);
            resultMsg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载推荐书籍
     */
    private void loadRecommendBooks() {
        // Fallback for an empty first page: shows the no-result header and the user's shelf books,
        // each with an IntBooleanState count of 1. An empty reply shows neither the header nor any
        // books.
        new UserBookShelfTask(this) {
            @Override
            protected void onSuccess(List<BookItem> data) throws Exception {
                List<BookItem> result = data;
                handleShelfBooks(result);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
            }

            protected void handleShelfBooks(List<BookItem> result) throws Exception {
                super.onSuccess(result);
                // Returns without showing the no-result header when there are no shelf books.
                if (result == null || result.size() == 0) {
                    return;
                }
                resultImage.setVisibility(View.VISIBLE);
                resultMsg.setVisibility(View.VISIBLE);
                for (BookItem b : result) {
                    resultAdapter.addItem(b, new IntBooleanState(false, 1), itemClickListener);
                }
                refreshResultList();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // The result list is made visible even when the request fails.
                resultList.setVisibility(View.VISIBLE);
            }
        }.execute();
    }


    /**
     * For each list, the positions first and last reported form the inclusive range handled by the
     * last exposure pass; -1 means none yet. lastPos is the last visible position plus one.
     */
    private int historyLastPos = -1;
    private int historyFirstReported = -1;
    private int historyLastReported = -1;

    private int lenovoLastPos = -1;
    private int lenovoFirstReported = -1;
    private int lenovoLastReported = -1;

    private int resultLastPos = -1;
    private int resultFirstReported = -1;
    private int resultLastReported = -1;

    /**
     * Shared by historyList and lenovoList. It passes an inclusive range: first 2 with 5 visible
     * gives positions 2 to 6.
     */
    private AbsListView.OnScrollListener historyScrollListener=new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if(view==historyList){
                // Positions here are raw list positions, including headers. reportListExposure
                // subtracts the header count for historyList.
                historyLastPos=firstVisibleItem+visibleItemCount;
                reportListExposure(view,firstVisibleItem,historyLastPos-1);
            }else if(view==lenovoList){
                lenovoLastPos=firstVisibleItem+visibleItemCount;
                reportListExposure(view,firstVisibleItem,lenovoLastPos-1);
            }
        }
    };

    /**
     * The result list reports scrolling through this interface and always passes resultList as the
     * list.
     */
    private IOnScrollListener resultScrollListener=new IOnScrollListener() {
        @Override
        public void onScrollStateChanged(ViewGroup view, int scrollState) {

        }

        @Override
        public void onScroll(ViewGroup view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            resultLastPos=firstVisibleItem+visibleItemCount;
            BookSearchActivity.this.reportListExposure(resultList,firstVisibleItem,resultLastPos-1);
        }
    };

    /**
     * Per-list keys already reported. Only showLenovoList and the result onFinally clear theirs;
     * history keys last for the activity's life.
     */
    private Map<String,String> historyReported=new HashMap<String, String>();
    private Map<String,String> lenovoReported=new HashMap<String, String>();
    private Map<String,String> resultReported=new HashMap<String, String>();

    /**
     * Checks only positions in the new range that were outside the previous one, then skips keys
     * already reported. For example, a previous range of 0 to 4 and a new one of 2 to 7 checks
     * only 5, 6 and 7.
     */
    private void reportListExposure(AbsListView list,int start,int end){
        if(list==historyList){
            if(historyAdapter.getCount()==0) return;
            // An unchanged range does nothing, so repeated scroll callbacks at the same place cost
            // no work.
            if(historyFirstReported!=start || historyLastReported!=end){
                for (int i = start; i<=end;i++){
                    // With the -1 sentinel, no position from 0 up falls inside the old range, so a
                    // fresh list checks every visible position.
                    if(i>=historyFirstReported && i<=historyLastReported) continue;
                    
                    // Headers and the footer fall outside the adapter range and are skipped.
                    int pos = i - historyList.getHeaderViewsCount();
                    if(pos>=historyAdapter.getCount() || pos<0) continue;
                    
                    try {
                        StringItem item=(StringItem) historyAdapter.getItem(pos).getData();

                        if(historyReported.containsKey(item.getStr())){
                            continue;
                        }
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("words", item.getStr());
                        SFHelper.addToDB(createStatRecordWithParams(StatActionType.view,StatPageType.shou_suo.name(),"搜索历史_item",params,null));
                        
                        historyReported.put(item.getStr(), "");
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
                historyFirstReported=start;
                historyLastReported=end;
            }
        }else if(list==lenovoList){
            if(lenovoFirstReported!=start || lenovoLastReported!=end){
                for (int i = start; i<=end;i++){
                    if(i>=lenovoFirstReported && i<=lenovoLastReported) continue;
                    // The suggestion list has no headers, so positions index the adapter directly.
                    // Positions past its end are skipped.
                    if(i>=lenovoAdapter.getCount()) continue;

                    try {
                        AdapterItem2 aItem=lenovoAdapter.getAdapterItem(i);
                        Object data = aItem.getData();

                        if (data instanceof Divider_B || data instanceof Divider_S
                                || data instanceof SearchLenovoLookAllLocalItem) {
                            continue;
                        } else if(data instanceof Book) {//本地书架书籍
                            Book b=(Book) data;

                            // Imported books are keyed with an I_ prefix so their keys cannot
                            // collide with shelf book ids. Their stat param carries the title
                            // instead of the id.
                            String key=b.isImportedBook() ? "I_"+b.getBookID() : b.getBookID();
                            if(lenovoReported.containsKey(key)){
                                continue;
                            }
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("book_id", b.getBookID());
                            if (b.isImportedBook()) {
                                params.put("book_id", b.getBookTitle());
                            }
                            SFHelper.addToDB(createStatRecordWithParams(StatActionType.view, StatPageType.shou_suo_lian_xiang.name(),"本地书架_item",params,getKeyWordParams()));
                            lenovoReported.put(key,"");
                            PlatformUtil.onEventWithParam("Search_Think_Local_PV", b.getBookTitle());
                        }else if(data instanceof SearchLenovoItem) {
                            SearchLenovoItem item=(SearchLenovoItem) data;
                            String tag_mtag="";
                            String event="";

                            if(item.getItemType()==0){
                                tag_mtag="作者_item";
                                event="Search_Think_Author_PV";
                            }else if(item.getItemType()==1){
                                tag_mtag="分类_item";
                                event="Search_Think_Type_PV";
                            }else {
                                tag_mtag="标签_item";
                                event="Search_Think_Label_PV";
                            }

                            // Keys combine the stat target and the name, so an author and a tag
                            // with the same name are reported separately.
                            String key=tag_mtag+"_"+item.getName();
                            if(lenovoReported.containsKey(key)){
                                continue;
                            }
                            SFHelper.addToDB(createStatRecordWithParams(StatActionType.view, StatPageType.shou_suo_lian_xiang.name(),tag_mtag,item.buildUploadParams(),getKeyWordParams()));
                            lenovoReported.put(tag_mtag+"_"+item.getName(),"");
                            PlatformUtil.onEventWithParam(event,item.getName());
                        }else if(data instanceof StringItem){
                            String key="书籍_item_"+((StringItem) data).getStr();
                            if(lenovoReported.containsKey(key)){
                                continue;
                            }

                            PlatformUtil.onEventWithParam("Search_Think_Book_PV", ((StringItem) data).getStr());
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("book_name", ((StringItem) data).getStr());
                            SFHelper.addToDB(createStatRecordWithParams(StatActionType.view, StatPageType.shou_suo_lian_xiang.name(),"书籍_item",params,getKeyWordParams()));
                            lenovoReported.put(key,"");
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
                lenovoFirstReported=start;
                lenovoLastReported=end;
            }
        }else if(list==resultList){
            if(resultFirstReported!=start || resultLastReported!=end) {
                for (int i = start; i<=end;i++){
                    if(i>=resultFirstReported && i<=resultLastReported) continue;

                    // The result list has one header, which is skipped along with the footer area.
                    int pos=i-resultList.getHeaderViewsCount();
                    if(pos>=resultAdapter.getCount() || pos<0) continue;

                    AdapterItem2 aItem = resultAdapter.getAdapterItem(pos);
                    Object data = aItem.getData();

                    if(data instanceof KeyWordSearchAuthor) {//作者
                        KeyWordSearchAuthor author = (KeyWordSearchAuthor) data;
                        String key="作者_"+author.getAuthor();
                        if(resultReported.containsKey(key)){
                            continue;
                        }
                        PlatformUtil.onEventWithParam("Search_Result_Author_PV", author.getAuthor());
                        SFHelper.addToDB(createStatRecordWithParams(StatActionType.view, StatPageType.shou_suo_jie_guo.name(),"作者_item",author,getKeyWordParams()));
                        resultReported.put(key,"");
                    }else if(data instanceof KeyWordSearchTagRst) {//分类和标签
                        KeyWordSearchTagRst rst = (KeyWordSearchTagRst) data;
                        List<BookItem> carBooks = rst.getBooks();
                        if (carBooks != null && carBooks.size() > 0) {
                            String tag_mtag = rst.getCats() == null ? "分类_item" : "标签_item";
                            String event = rst.getCats() == null ? "Search_Result_Type_PV" : "Search_Result_Label_PV";
                            for (BookItem item : carBooks) {

                                if(resultReported.containsKey(item.getId())){
                                    continue;
                                }

                                PlatformUtil.onEventWithParam(event, rst.getName() + "-" + item.getTitle());
                                SFHelper.addToDB(createStatRecordWithParams(StatActionType.view, StatPageType.shou_suo_jie_guo.name(),tag_mtag,item.buildParamsMap(),getKeyWordParams()));
                                resultReported.put(item.getId(),"");
                            }
                        }
                    }else if(data instanceof BookItem) {//书籍
                        BookItem item=(BookItem) data;
                        if(resultReported.containsKey(item.getId())){
                            continue;
                        }

                        String tag_mtag="书籍_item";
                        String event="";

                        // The enabled flag marks the book inserted from a query result, which is
                        // reported under the recommended target and event.
                        if (aItem.getState() instanceof IntBooleanState && ((IntBooleanState) aItem.getState()).getEnabled()) {
                            tag_mtag = "推荐书_item";
                            event = "Search_Result_Rec_PV";
                        } else {
                            event = "Search_Result_Book_PV";
                        }
                        PlatformUtil.onEventWithParam(event, item.getTitle());
                        SFHelper.addToDB(createStatRecordWithParams(StatActionType.view, StatPageType.shou_suo_jie_guo.name(),tag_mtag,item.buildParamsMap(),getKeyWordParams()));
                        resultReported.put(item.getId(),"");
                    }else if(data instanceof KeyWordSearchQuery) {//query
                        KeyWordSearchQuery query=(KeyWordSearchQuery) data;
                        // Banners are keyed by their image, so two queries with the same image are
                        // reported once.
                        String key="推荐banner_"+query.getImg();
                        if(resultReported.containsKey(key)){
                            continue;
                        }
                        PlatformUtil.onEventWithParam("Search_Result_Banner_PV", searchText);
                        SFHelper.addToDB(createStatRecordWithParams(StatActionType.view, StatPageType.shou_suo_jie_guo.name(),"推荐banner_item",query.buildUploadParams(),getKeyWordParams()));
                        resultReported.put(key,"");
                    }
                }

                resultFirstReported=start;
                resultLastReported=end;
            }
        }
    }


    /**
     * A pull from the top reloads page 1 without a progress dialog. It is dropped while another
     * search runs.
     */
    @Override
    public void onTopRefresh() {
        searchBooks(keyWord, 1, false);
    }

    /**
     * Returns whether a page load was started. Nothing loads when there is no adapter, no keyword,
     * or the last page said the results ended.
     */
    @Override
    public boolean onBottomRefresh() {
        if (resultAdapter != null && !StringUtil.isEmpty(keyWord) && !searchEnd) {
            searchBooks(keyWord, currentPage + 1, false);
            return true;
        }
        return false;
    }

    /**
     * Runs on both gaining and losing focus. Once defaults are cached, each focus change shows a
     * new random hint.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == searchEdit) {
            loadDefaultKeyWords();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press is handled; repeats are consumed without action.
        // The rules match the back button in onClick.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	if( !getIntent().getBooleanExtra("isH5", false) ){
	            if (hotKeyLayout.getVisibility() == View.GONE) {
	                showSearchHome();
	            } else {
	                finish();
	            }
        	}else{
        		finish();
        	}
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Unregisters the search bar from ThemeManager, where onCreate registered it, and destroys all
     * four adapters.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ThemeManager.getInstance().unregisterView(searchBar);

        if (hotWordsAdapter != null) {
            hotWordsAdapter.destroy();
        }
        if(historyAdapter!=null){
            historyAdapter.destory();
        }
        if (resultAdapter != null) {
            resultAdapter.destroy();
        }

        if(lenovoAdapter!=null){
            lenovoAdapter.destroy();
        }
    }

    /**
     * Builds a record with no action or page params.
     */
    public StatRecord createStatRecord(StatActionType sat,String pg,String tag){
        return createStatRecordWithParams(sat,pg,tag,null,null);
    }

    /**
     * Action params and page params are each serialized to JSON with Gson when non-null; null
     * leaves that part of the record unset. The parent page comes from the base activity.
     */
    public StatRecord createStatRecordWithParams(StatActionType sat,String pg,String tag,Object params,Object params2){
        StatRecord record= StatRecord.getNewInstance();

        record.setPage(pg);
        record.setParentPage(getParentPage());
        record.setAction(sat.name());

        if(params!=null) {
            String ap = GsonUtil.getGson().toJson(params);
            record.setActionParams(ap);
        }

        if(params2!=null) {
            String pp = GsonUtil.getGson().toJson(params2);
            record.setPageParams(pp);
        }

        record.setTarget(tag);

        return record;
    }
    
    /**
     * Always records against the result page. A non-empty keyword is added as a page param and the
     * given map as action params.
     */
    private StatRecord createResultStatRecord(StatActionType sat,String tag,String kw,Map<String, Object> ap){
    	StatRecord record= StatRecord.getNewInstance();

        record.setPage(StatPageType.shou_suo_jie_guo.name());
        
        if(StringUtil.isNotEmpty(kw)) {
            record.addParamForPage("keyword", kw);
        }
        
        if(ap!=null) {
        	record.addParamForAction(ap);
        }
        
        record.setParentPage(getParentPage());
        record.setAction(sat.name());
       
        record.setTarget(tag);

        return record;
    }


    /**
     * Returns a JSON object holding keyword when one is committed, otherwise null.
     */
    @Override
    public String getCurPageParams() {
        Map<String, String> pageParams = new HashMap<String, String>();
        if (StringUtil.isNotEmpty(keyWord)) {
            pageParams.put("keyword", keyWord);
        }
        return pageParams.size() == 0 ? null : GsonUtil.getGson().toJson(pageParams);
    }
    
    /**
     * Public entry that records a book click on the result page with the committed keyword and the
     * given action params.
     */
    public void reportBookItemClick(Map<String, Object> ap){
    	SFHelper.addToDB(createResultStatRecord(StatActionType.click,"书籍_item",keyWord,ap));
    }   
    
    /**
     * The result pane takes precedence over the suggestion pane. With neither visible, the base
     * address is used.
     */
    @Override
    protected String getCurAddress() {
    	if(resultList.getVisibility() == View.VISIBLE){
    		return StatHelper.KEY_SEARCH_RESULT;
    	}
    	if(lenovoList.getVisibility() == View.VISIBLE){
    		return StatHelper.KEY_SEARCH_LENOVO;
    	}
    	return super.getCurAddress();
    }

    /**
     * Returns the latest typed text from whichever instance last changed it, which may be empty or
     * null.
     */
    public static String getSearchText() {
        return searchText;
    }
}
