/*
 * Shows one paged list of books, and the launching intent's action picks where the books come
 * from: favorites, keyword search, a special series, a rank, a tag, a hot-type card, a partner or
 * an author. Static factory methods build those intents. loadForIntent sends each action to its
 * own loader, and each of these loaders runs a task that reports through a BookListResultHandler.
 * That handler fills the shared adapter and clears the loading flag. Pulling at the top reloads
 * page 1 and pulling at the bottom asks the same source for pageIndex + 1. Only favorites gets an
 * action-bar edit item, which switches rows into a selectable delete mode, removes the chosen
 * books through shelf tasks and then reloads page 1.
 */
package com.pelverix.activity;

import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.LogUtil;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.OnAdapterItemStateChangeListener;
import com.core.sdk.ui.holder.IOnScrollListener;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.BookListAdapter4;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.base.ResultCallback;
import com.pelverix.holder.BooleanFlags;
import com.pelverix.model.Book;
import com.pelverix.model.BookTag;
import com.pelverix.model.Rank;
import com.pelverix.model.Special;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.model.temp.SF;
import com.pelverix.task.BookSearchTask;
import com.pelverix.task.BookListCachingTask;
import com.pelverix.task.BookItemTask;
import com.pelverix.task.BookListTask;
import com.pelverix.task.CardMoreBooksTask;
import com.pelverix.task.CategoryBooksTask;
import com.pelverix.task.KeywordBookSearchTask;
import com.pelverix.task.RankBookListTask2;
import com.pelverix.task.SeriesBookListTask;
import com.pelverix.task.ShelfActionTask;
import com.pelverix.task.TagBooksTask;
import com.pelverix.task.UserBookShelfTask;
import com.pelverix.util.SkinColors;
import com.pelverix.util.ImageLoaderUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 书籍列表
 */
public class BookListActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, IOnScrollListener, PullToRefreshListView.OnRefreshListener {

    /**
     * 搜索书籍
     */
    public static final String ACTION_SEARCH_KEY_WORDS = "ACTION_MY_SEARCH_KEY_WORDS";

    /**
     * 收藏
     */
    private static final String ACTION_FAVORITIES = "ACTION_MY_FAVORITIES";
    /**
     * 专题
     */
    private static final String ACTION_SPECIAL = "ACTION_MY_SPECIAL";

    /**
     * 排行榜
     */
    private static final String ACTION_RANK = "ACTION_MY_RANK";

    /**
     * vip专区
     */
    private static final String ACTION_VIP = "ACTION_VIP";

    /**
     * 书籍标签
     */
    private static final String ACTION_BOOK_TAG = "ACTION_BOOK_TAG";

    /**
     * 书籍精彩专题类型
     */
    private static final String ACTION_HOT_TYPE = "ACTION_HOT_TYPE";

    /**
     * 合作商传过来的类型
     */
    private static final String ACTION_PARTNER_TYPE = "ACTION_PARTNER_TYPE";

    /**
     * 根据作者获取书籍列表
     */
    private static final String ACTION_AUTHOR_NAME_TYPE = "ACTION_AUTHOR_NAME_TYPE";

    /**
     * Pull-to-refresh list whose header views shift click positions, so onItemClick subtracts
     * getHeaderViewsCount() before indexing the adapter.
     */
    @InjectView(R.id.fg_book_list_all_base_lv)
    PullToRefreshListView listView;

    @InjectView(R.id.fg_book_list_container)
    ViewGroup container;

    /**
     * Empty-state view that loadRecommendations makes visible once its task finishes, with its two
     * text views rewritten.
     */
    @InjectView(R.id.fg_book_list_empty)
    View emptyView;
    /**
     * Floating button that onScroll shows once the list is scrolled past its sixth row, and that
     * onClick hides after scrolling back to the top.
     */
    @InjectView(R.id.fg_bottom_suspension_button)
    View scrollTopButton;

    /**
     * Overlay shown by showDeletingState while shelf deletions run, and hidden again by
     * resetEditState or by loadForIntent.
     */
    @InjectView(R.id.fg_book_list_remove_progress_loading)
    View removeProgressView;


    @InjectView(R.id.fg_book_list_empty_tv_1)
    TextView emptyTitleView;
    @InjectView(R.id.fg_book_list_empty_tv_2)
    TextView emptyHintView;

    /**
     * The special, rank and tag are filled by buildActionBar from the intent's serializable data
     * for the matching action. The loaders read these fields, so they stay null until the action
     * bar has been built, or when no data was passed.
     */
    private Special special;
    private Rank rank;
    private BookTag bookTag;

    /**
     * Created in onCreate and set to null in onDestroy. The result handlers check for null so that
     * a late task result after destruction is dropped.
     */
    BookListAdapter4 adapter = null;

    private String sortCode = "T5";

    /**
     * Label state of the favorites action-bar item, kept as that view's tag: edit means the next
     * click enters delete mode, and delete means the next click asks to delete the selection.
     */
    public enum EditStatus {
        edit, delete
    }

    /**
     * Books checked for deletion, keyed by book ID with insertion order kept. The same ID is only
     * stored once. confirmDelete starts one delete per key, and each finished delete removes its
     * entry.
     */
    Map<String, Book> selectedBooks = new LinkedHashMap<String, Book>();

    /**
     * Keeps selectedBooks in step with a favorites row whose state changes inside the adapter:
     * flag two set adds the book under its ID, and flag two cleared removes it.
     */
    private final OnAdapterItemStateChangeListener<Book, BooleanFlags> itemStateListener = new OnAdapterItemStateChangeListener<Book, BooleanFlags>() {
        @Override
        public void onStateChanged(AdapterItem<Book, BooleanFlags> bookAdapterItem, View v, int... states) {
            boolean flags_two_checked = bookAdapterItem.getState().getFlagTwo();
            Book book = bookAdapterItem.getData();
            if (flags_two_checked) {
                selectedBooks.put(book.getBookID(), book);
            } else {
                selectedBooks.remove(book.getBookID());
            }
        }
    };

    /**
     * Keyword of the last search started, kept so that top and bottom refresh can repeat the same
     * query.
     */
    String keyWord = null;

    /**
     * Last page that returned books. BookListResultHandler sets it only on a non-empty result, so
     * an empty later page does not advance it, and bottom refresh asks for the page after it.
     */
    int pageIndex = 1;

    BookSearchTask.BOOK_SEARCH_TYPE searchType = BookSearchTask.BOOK_SEARCH_TYPE._free;

    /**
     * 是否正在加载更多,加载首页<br>
     */
    volatile boolean loading = false;

    /**
     * Intent for the favorites list. Only this action gets the edit item, delete mode and the
     * reload in onResume.
     */
    public static Intent createFavoritesIntent(Context context) {
        Intent intent = new Intent(context, BookListActivity.class);
        intent.setAction(ACTION_FAVORITIES);
        return intent;
    }

    /**
     * The keyword travels under "key_word", which loadForIntent reads for the query and
     * buildActionBar reads for the title.
     */
    public static Intent createSearchIntent(Context context, String keyWords) {
        Intent intent = new Intent(context, BookListActivity.class);
        intent.setAction(ACTION_SEARCH_KEY_WORDS);
        intent.putExtra("key_word", keyWords);
        return intent;
    }

    /**
     * The special is attached as serializable data, which buildActionBar and loadForIntent read
     * back.
     */
    public static Intent createSpecialIntent(Context context, Special special) {
        Intent intent = new Intent(context, BookListActivity.class);
        intent.setAction(ACTION_SPECIAL);
        setSerializableData(intent, special);

        // An analytics click event with the series ID and name is sent only for a non-null
        // special; a null special still produces a valid intent.
        if (special != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("special_id", special.getSeriesID());
            map.put("special_name", special.getSeriesName());
            MobclickAgent.onEventValue(SupperApplication.getInstance(), "SPECIAL_CLICK_COUNT_CALC", map, 1);
        }

        return intent;
    }

    public static Intent createRankIntent(Context context, Rank rank) {
        Intent intent = new Intent(context, BookListActivity.class);
        intent.setAction(ACTION_RANK);
        setSerializableData(intent, rank);
        return intent;
    }

    /**
     * Only buildActionBar reads these extras, to make the title from a fixed prefix plus
     * vipChildTitle.
     */
    public static Intent createVipIntent(Context context, String vipType, String vipChildTitle) {
        Intent intent = new Intent(context, BookListActivity.class);
        intent.putExtra("vipType", vipType);
        intent.putExtra("vipChildTitle", vipChildTitle);
        intent.setAction(ACTION_VIP);
        return intent;
    }

    public static Intent createBookTagIntent(Context context, BookTag bookTag) {
        Intent intent = new Intent(context, BookListActivity.class);
        intent.setAction(ACTION_BOOK_TAG);
        setSerializableData(intent, bookTag);
        return intent;
    }

    /**
     * The tag ID drives the CardMoreBooksTask query in loadHotType, and the tag name becomes the
     * title.
     */
    public static Intent createHotTypeIntent(Context context, String tagId, String tagName) {
        Intent intent = new Intent(context, BookListActivity.class);
        intent.setAction(ACTION_HOT_TYPE);
        intent.putExtra("hot_tag_id", tagId);
        intent.putExtra("hot_tag_name", tagName);
        return intent;
    }

    /**
     * The partner ID is the BookListTask query in loadPartner, and the partner name becomes the
     * title.
     */
    public static Intent createPartnerIntent(Context context, String partnerId, String partnerName) {
        Intent intent = new Intent(context, BookListActivity.class);
        intent.setAction(ACTION_PARTNER_TYPE);
        intent.putExtra("partner_id", partnerId);
        intent.putExtra("partner_name", partnerName);
        return intent;
    }

    /**
     * 根据作者名称 获取书籍列表
     *
     * @param mContext
     * @param authorName
     * @return
     */
    public static Intent createAuthorIntent(Context mContext, String authorName) {
        // The author name is both the query passed to CategoryBooksTask in loadAuthor and the
        // title.
        Intent intent = new Intent(mContext, BookListActivity.class);
        intent.setAction(ACTION_AUTHOR_NAME_TYPE);
        intent.putExtra("author_name", authorName);
        return intent;
    }


    @Override
    protected int getContentView() {
        return R.layout.fg_book_list_all;
    }

    /**
     * The first page is requested before the adapter exists. The task reports through
     * BookListResultHandler, which reads the adapter field only when the result arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadForIntent(getIntent());
        scrollTopButton.setOnClickListener(this);
        ArrayList<IOnScrollListener> scrollListeners = new ArrayList<>();
        scrollListeners.add(this);
        adapter = new BookListAdapter4(this);
        listView.setAdapter(adapter);
        listView.setOnScrollStateChangedListenerList(scrollListeners);
    }

    /**
     * setIntent comes first so that currentIntent and the refresh handlers see the new action.
     * buildActionBar must run before loadForIntent because it fills the special, rank and tag
     * fields that the loaders query.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        pageIndex = 1;
        buildActionBar(intent);
        loadForIntent(intent);
    }

    /**
     * Builds a log line from the action, the class name of the serializable data and the
     * action-bar title, and leaves a null in place of data or a menu that is missing.
     */
    private void logNewIntent() {
        Intent intent = currentIntent();
        Object obj = getSerializableData();
        String dataClsName = obj != null ? obj.getClass().getName() : null;
        ActionBarMenu menu = getActionBarMenu();
        String title = menu != null ? menu.getTitle() : null;

        LogUtil.i(tag, "onNewIntent(),action=[" + intent.getAction() + "],dataType=[" + dataClsName + "],actionBarTitle=[" + title + "]");
    }

    /**
     * The initial title and items come from the launch intent, through the same path onNewIntent
     * uses.
     */
    @Override
    protected ActionBarMenu onActionBarCreate() {
        return buildActionBar(getIntent());
    }

    /**
     * Special header currently attached to the list, kept so a later intent can remove it before
     * adding its own.
     */
    View headerView = null;


    private void loadForIntent(Intent intent) {
        // Removing the old header first stops headers from piling up when onNewIntent reloads with
        // another special or another action.
        if (headerView != null) {
            listView.removeHeaderView(headerView);
            headerView = null;
        }

        if (ACTION_SPECIAL.equals(intent.getAction())) {
            Special special = (Special) getSerializableData();
            this.addSpecialHeader(special);
        } else if (ACTION_VIP.equalsIgnoreCase(intent.getAction())) {

        }
        // Listeners are set again on each call; setting them twice replaces the same listener and
        // has no other effect.
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        if (ACTION_FAVORITIES.equals(intent.getAction())) {
            listView.setFastScrollEnabled(false);
            this.loadFavorites(true, pageIndex);
        } else if (ACTION_SEARCH_KEY_WORDS.equals(intent.getAction())) {
            String keyword = intent.getStringExtra("key_word");
            // Search always starts at page 1 here, whatever pageIndex holds.
            this.loadSearch(keyword, true, 1);
        } else if (ACTION_SPECIAL.equals(intent.getAction())) {
            this.loadSpecial(true, pageIndex);
        } else if (ACTION_RANK.equals(intent.getAction())) {
            this.loadRank(true, pageIndex);
        } else if (ACTION_BOOK_TAG.equals(intent.getAction())) {
            this.loadBookTag(true, pageIndex);
        } else if (ACTION_HOT_TYPE.equals(intent.getAction())) {
            this.loadHotType(true, pageIndex);
        } else if (ACTION_PARTNER_TYPE.equalsIgnoreCase(intent.getAction())) {
            this.loadPartner(true, pageIndex);
        } else if (ACTION_AUTHOR_NAME_TYPE.equalsIgnoreCase(intent.getAction())) {
            this.loadAuthor(true, pageIndex);
        }
        // Registering a click listener makes the overlay clickable, so taps on it are consumed
        // (onClick only logs them) while deletion is in progress.
        removeProgressView.setOnClickListener(this);
        removeProgressView.setVisibility(View.GONE);
    }

    private Intent currentIntent() {
        return getIntent();
    }

    /**
     * Works out a title per action, falls back to a default when it is empty, and then either
     * creates the menu or updates the existing one in place. Only the favorites action gets the
     * edit item.
     */
    private ActionBarMenu buildActionBar(Intent intent) {
        String title = "";
        if (ACTION_FAVORITIES.equals(intent.getAction())) {
            title = "我的收藏";
        } else if (ACTION_SPECIAL.equals(intent.getAction())) {
            special = (Special) getSerializableData();
            if (special != null) {
                title = special.getSeriesName();
            }
        } else if (ACTION_RANK.equalsIgnoreCase(intent.getAction())) {
            rank = (Rank) getSerializableData();
            if (rank != null) {
                title = rank.getRankName();
            }
        } else if (ACTION_VIP.equalsIgnoreCase(intent.getAction())) {
            title = "VIP专区-" + intent.getStringExtra("vipChildTitle");
        } else if (ACTION_BOOK_TAG.equalsIgnoreCase(intent.getAction())) {
            bookTag = (BookTag) getSerializableData();
            if (bookTag != null) {
                title = bookTag.getTagName();
            }
        } else if (ACTION_SEARCH_KEY_WORDS.equals(intent.getAction())) {
            title = intent.getStringExtra("key_word");
        } else if (ACTION_HOT_TYPE.equals(intent.getAction())) {
            title = intent.getStringExtra("hot_tag_name");
        } else if (ACTION_PARTNER_TYPE.equals(intent.getAction())) {
            title = intent.getStringExtra("partner_name");
        } else if (ACTION_AUTHOR_NAME_TYPE.equalsIgnoreCase(intent.getAction())) {
            title = intent.getStringExtra("author_name");
        }

        // Covers a missing extra or data object, and an empty name, by using the generic list
        // title.
        if (StringUtil.isEmpty(title)) {
            title = "书籍列表";
        }

        // Line breaks are removed and the text is trimmed so the title stays on one line in the
        // action bar.
        title = title.replaceAll("\r", "").replaceAll("\n", "");

        title = title.trim();

        ActionBarMenu actionBarMenu = getActionBarMenu();
        ActionBarMenu.ItemView itemView = null;
        if (ACTION_FAVORITIES.equals(intent.getAction())) {
            itemView = new ActionBarMenu.ItemView(createEditItemView());
            itemView.setClickable(true);
        }

        // On a reused menu the old items are removed first, so switching from favorites to another
        // action drops the edit item.
        if (actionBarMenu == null) {
            actionBarMenu = new ActionBarMenu(title);
            if (itemView != null) {
                List<ActionBarMenu.ItemView> items = new ArrayList<>();
                items.add(itemView);
                actionBarMenu.setItems(items);
            }
        } else {
            actionBarMenu.removeAllItems();
            actionBarMenu.setTitle(title);
            TextView titleTxt = actionBarMenu.getTitleView();
            if (titleTxt != null) {
                titleTxt.setText(title);
            }
            if (itemView != null) {
                actionBarMenu.addItemView(itemView);
            }
        }
        return actionBarMenu;
    }

    /**
     * Converts the list position to an adapter index by subtracting the header count. For example,
     * with one header, position 3 opens adapter item 2, and position 0 is the header and is
     * ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int headerCount = listView.getHeaderViewsCount();
        if (position >= headerCount) {
            position -= headerCount;
            if (position >= 0) {
                AdapterItem<Book, BooleanFlags> adapterItem = adapter.getItem(position);
                Book book = adapterItem.getData();
                // In delete mode a tap toggles the row's flag two and mirrors the change into
                // selectedBooks, instead of opening the book.
                if (isDeleteMode()) {

                    boolean flags_two_checked = adapterItem.getState().getFlagTwo();

                    adapterItem.getState().setFlagTwo(!flags_two_checked);

                    adapter.notifyDataSetChanged();

                    if (adapterItem.getState().getFlagTwo()) {
                        selectedBooks.put(book.getBookID(), book);
                    } else {
                        selectedBooks.remove(book.getBookID());
                    }
                } else {
                    // The source code read from this activity's intent is copied onto the details
                    // intent, so the details screen knows where the book was opened from.
                    SF sourceCode = this.getSfByIntent();
                    Intent intent = null;

                    // Books opened from favorites are marked as already collected for the details
                    // screen.
                    if (ACTION_FAVORITIES.equals(getIntent().getAction())) {
                        intent = BookDetailsActivity.newIntentCollected(this, book, true, BookListActivity.class.getSimpleName());
                    } else {
                        intent = BookDetailsActivity.newIntentFromSource(this, book, BookListActivity.class.getSimpleName());
                    }
                    this.putSfToIntent(sourceCode, intent);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * The retry view only appears after a page-1 error, so retrying reloads page 1 of the current
     * source.
     */
    @Override
    public void onRetryButtonClick() {
        this.onTopRefresh();
    }

    /**
     * Taps on the deletion overlay are only logged. The scroll-top button scrolls to the first row
     * and hides itself until onScroll shows it again.
     */
    @Override
    public void onClick(View v) {
        if (v == removeProgressView) {
            LogUtil.d(tag, "点击了正在删除的对话框!");
        } else if (v == scrollTopButton) {
            listView.smoothScrollToPosition(0);
            scrollTopButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    @Override
    public void onScrollStateChanged(ViewGroup viewGroup, int scrollState) {

    }

    /**
     * The button appears when the first visible row index is above 5. At index 6 it shows, and at
     * index 5 or less it hides.
     */
    @Override
    public void onScroll(ViewGroup viewGroup, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem > 5) {
            scrollTopButton.setVisibility(View.VISIBLE);
        } else {
            scrollTopButton.setVisibility(View.GONE);
        }
    }

    /**
     * The tag is set to the enum constant itself. Every later comparison uses toString(), which
     * for an enum gives its name, so it matches the string tags set by switchToDeleteMode and
     * resetEditState.
     */
    private TextView createEditItemView() {
        TextView editTxt = getTopTextView("编辑", 16);
        editTxt.setTag(EditStatus.edit);
        editTxt.setTextColor(SkinColors.getActionBarTitleColor());
        return editTxt;
    }

    /**
     * Reacts only to the first action-bar item. In edit state it sets flag one on every row to
     * show the selection controls and relabels the item; in delete state it asks to confirm the
     * deletion.
     */
    @Override
    public void onActionBarClick(View view) {
        super.onActionBarClick(view);
        ActionBarMenu actionBarMenu = getActionBarMenu();
        if (view == actionBarMenu.getChildItemView(0)) {
            String editStatus = ((TextView) view).getTag().toString();
            if (editStatus.equals(EditStatus.edit.name())) {
                ArrayList<AdapterItem<Book, BooleanFlags>> items = adapter.getItems();
                // With no rows there is nothing to select, so the item stays in edit state.
                if (items == null || items.size() == 0) {
                    return;
                }
                for (AdapterItem<Book, BooleanFlags> item : items) {
                    item.getState().setFlagOne(true);
                }
                adapter.notifyDataSetChanged();
                this.switchToDeleteMode();
            } else if (editStatus.equals(EditStatus.delete.name())) {
                this.confirmDelete();
            }
        }
    }

    /**
     * For favorites in delete mode, back leaves delete mode instead of leaving the screen: the
     * item label is reset, both flags are cleared on every row and the selection is emptied.
     */
    @Override
    protected void onGoBack() {
        boolean isDeleteMode = this.isDeleteMode();

        if (ACTION_FAVORITIES.equals(currentIntent().getAction())) {
            if (isDeleteMode) {
                this.resetEditState();
                for (AdapterItem<Book, BooleanFlags> item : adapter.getItems()) {
                    item.getState().setFlagOne(false);
                    item.getState().setFlagTwo(false);
                }
                selectedBooks.clear();
                adapter.notifyDataSetChanged();
            } else {
                super.onGoBack();
            }
        } else {
            super.onGoBack();
        }

    }

    /**
     * An empty selection only shows a toast. On confirmation the overlay is shown, the item is
     * disabled, and one shelf delete is started per selected ID.
     */
    private void confirmDelete() {
        if (selectedBooks == null || selectedBooks.size() == 0) {
            ToastUtil.show(this, "请选择要删除的书籍");
            return;
        }
        SupperActivity.showChoiceDialog(this, "删除提示", "是否确认删除当前书籍?", null, new ProxyOnClickListener.DialogCallBack() {
            @Override
            public void onOK(Bundle data) {
                showDeletingState();
                for (String itemID : selectedBooks.keySet()) {
                    deleteBook(false, itemID);
                }
            }

            @Override
            public void onCancel(Bundle data) {

            }
        });
    }

    /**
     * Sets the tag to the delete name, so that isDeleteMode turns true and the next click on the
     * item confirms the deletion.
     */
    private void switchToDeleteMode() {
        TextView txtV = (TextView) getActionBarMenu().getChildItemView(0);
        txtV.setTag(EditStatus.delete.name());
        txtV.setText("删除");
    }

    /**
     * Disabling the item keeps a second delete from starting while the first batch is still
     * running.
     */
    private void showDeletingState() {
        this.removeProgressView.setVisibility(View.VISIBLE);
        ((TextView) getActionBarMenu().getChildItemView(0)).setEnabled(false);
    }

    /**
     * Returns the item to edit state, enabled, and hides the overlay. It is called after the last
     * delete finishes, and when delete mode is left with back.
     */
    private void resetEditState() {
        this.removeProgressView.setVisibility(View.GONE);
        TextView txtV = (TextView) getActionBarMenu().getChildItemView(0);
        txtV.setTag(EditStatus.edit.name());
        txtV.setText("编辑");
        txtV.setEnabled(true);
    }

    /**
     * Reads the mode from the first action-bar item's tag. It is false when there is no menu, no
     * item or no tag; for example, the string tag "delete" gives true and the initial
     * EditStatus.edit tag gives false.
     */
    private boolean isDeleteMode() {
        boolean isDeleteMode = false;
        ActionBarMenu actionBarMenu = getActionBarMenu();
        if (actionBarMenu != null) {
            View strView = actionBarMenu.getChildItemView(0);
            if (strView != null) {
                Object strObj = strView.getTag();
                if (strObj != null) {
                    isDeleteMode = strObj.toString().equalsIgnoreCase(EditStatus.delete.name());
                }
            }
        }
        return isDeleteMode;
    }

    /**
     * The adapter is destroyed and set to null, so result handlers that fire later return without
     * touching it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.destory();
        adapter = null;
    }

    /**
     * Reloads page 1 of the current action's source without the blocking progress dialog; the pull
     * indicator shows progress instead.
     */
    @Override
    public void onTopRefresh() {
        if (ACTION_FAVORITIES.equals(currentIntent().getAction())) {
            this.loadFavorites(false, 1);
        } else if (ACTION_SPECIAL.equals(currentIntent().getAction())) {
            this.loadSpecial(false, 1);
        } else if (ACTION_RANK.equals(currentIntent().getAction())) {
            this.loadRank(false, 1);
        } else if (ACTION_BOOK_TAG.equals(currentIntent().getAction())) {
            this.loadBookTag(false, 1);
        } else if (ACTION_SEARCH_KEY_WORDS.equals(currentIntent().getAction())) {
            // Repeats the stored keyword, because the intent extra is only read on the first load.
            this.loadSearch(keyWord, false, 1);
        } else if (ACTION_HOT_TYPE.equals(currentIntent().getAction())) {
            this.loadHotType(false, 1);
        } else if (ACTION_PARTNER_TYPE.equals(currentIntent().getAction())) {
            this.loadPartner(false, 1);
        } else if (ACTION_AUTHOR_NAME_TYPE.equalsIgnoreCase(currentIntent().getAction())) {
            this.loadAuthor(false, 1);
        }
    }


    /**
     * Loads more only once the adapter holds at least 25 items. For example, with 20 books it
     * returns false and nothing is requested; with 25 and pageIndex 1 it asks for page 2.
     */
    @Override
    public boolean onBottomRefresh() {
        boolean handle = false;
        if (adapter != null && adapter.getCount() >= 25) {
            if (ACTION_FAVORITIES.equals(currentIntent().getAction())) {
                this.loadFavorites(false, pageIndex + 1);
            } else if (ACTION_SPECIAL.equals(currentIntent().getAction())) {
                this.loadSpecial(false, pageIndex + 1);
            } else if (ACTION_RANK.equals(currentIntent().getAction())) {
                this.loadRank(false, pageIndex + 1);
            } else if (ACTION_BOOK_TAG.equals(currentIntent().getAction())) {
                this.loadBookTag(false, pageIndex + 1);
            } else if (ACTION_SEARCH_KEY_WORDS.equals(currentIntent().getAction())) {
                this.loadSearch(keyWord, false, pageIndex + 1);
            } else if (ACTION_HOT_TYPE.equals(currentIntent().getAction())) {
                this.loadHotType(false, pageIndex + 1);
            } else if (ACTION_PARTNER_TYPE.equals(currentIntent().getAction())) {
                this.loadPartner(false, pageIndex + 1);
            } else if (ACTION_AUTHOR_NAME_TYPE.equalsIgnoreCase(currentIntent().getAction())) {
                this.loadAuthor(false, pageIndex + 1);
            }
            handle = true;
        }
        return handle;
    }


    /**
     * Starts one shelf task for one book. Once that task ends, its entry leaves selectedBooks, and
     * the delete that empties the selection resets the edit state and reloads page 1 of favorites.
     */
    private void deleteBook(final boolean isCtrlWhenAdd, String bookID) {
        // With isCtrlWhenAdd false, as confirmDelete passes it, the last task argument is 2.
        ShelfActionTask shelfActionTask = new ShelfActionTask(this, bookID, 1, isCtrlWhenAdd ? 1 : 2) {
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                selectedBooks.remove(getItemId());
                // Only the delete that empties the selection resets the edit state and reloads, so
                // a batch of deletes gives a single refresh.
                if (selectedBooks.size() == 0) {
                    resetEditState();
                    // The reload runs without a progress dialog, and a cancelled request finishes
                    // the screen instead of reporting an error.
                    new BookListCachingTask(BookListActivity.this, 1) {
                        @Override
                        protected void onException(Exception e) throws RuntimeException {
                            if (e instanceof OperationCanceledException) {
                                BookListActivity.this.finish();
                            } else {
                                super.onException(e);
                            }
                        }
                    }.setTaskResultTempHandler(new BookListResultHandler(1, false)).execute();
                }
            }
        };
        shelfActionTask.execute();
    }

    /**
     * Each loader returns at once while another load is in flight. The flag is cleared only in
     * BookListResultHandler.onComplete, so at most one request per screen runs at a time.
     */
    private void loadSearch(String keyWord, boolean isLoadingMode, int pageIndex) {
        if (loading) {
            return;
        }
        loading = true;
        this.keyWord = keyWord;
        // onSuccess hands the list to super.onSuccess through handleSearchResults, so the task's
        // own result handling still runs.
        new KeywordBookSearchTask(this, keyWord, pageIndex) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                List<Book> list = (List<Book>) o;
                this.handleSearchResults(list);
            }

            /**
             * 处理搜索结果<br>
             * @param list
             * @throws Exception
             */
            protected void handleSearchResults(List<Book> list) throws Exception {
                super.onSuccess(list);
            }
        }.setTaskResultTempHandler(new BookListResultHandler(pageIndex, isLoadingMode)).execute();
    }

    /**
     * Loads a default book list. A cancelled request is first passed to the base handler and then
     * closes the screen.
     */
    private void loadDefault(boolean isLoadingMode, int pageIndex) {
        if (loading) {
            return;
        }
        loading = true;
        new BookItemTask(this, pageIndex, "") {
            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                if (e instanceof OperationCanceledException) {
                    BookListActivity.this.finish();
                }
            }
        }.setTaskResultTempHandler(new BookListResultHandler(pageIndex, isLoadingMode)).execute();
    }

    private void loadSpecial(boolean isLoadingMode, int pageIndex) {
        if (loading) {
            return;
        }
        // The flag is set before the null check, so the early return has to clear it again or
        // every later load would be blocked.
        loading = true;
        // special comes from buildActionBar, which the action bar setup runs, and it is null when
        // no Special was passed, in which case there is nothing to query.
        if (special == null) {
            loading = false;
            return;
        }
        new SeriesBookListTask(this, special.getSeriesID(), pageIndex).
                setTaskResultTempHandler(new BookListResultHandler(pageIndex, isLoadingMode)).execute();
    }

    private void loadRank(boolean isLoadingMode, int pageIndex) {
        if (loading) {
            return;
        }
        loading = true;
        // The rank object filled by buildActionBar is passed unchanged to the task.
        new RankBookListTask2(this, rank, pageIndex).
                setTaskResultTempHandler(new BookListResultHandler(pageIndex, isLoadingMode)).execute();
    }

    private void loadBookTag(boolean isLoadingMode, int pageIndex) {
        // Without a tag the method returns before setting the flag, so later loads are not
        // blocked.
        if (loading || bookTag == null) {
            return;
        }
        loading = true;
        new TagBooksTask(BookListActivity.this, bookTag.getTagID(), pageIndex).
                setTaskResultTempHandler(new BookListResultHandler(pageIndex, isLoadingMode)).execute();
    }

    private void loadHotType(boolean isLoadingMode, int pageIndex) {
        if (loading) {
            return;
        }
        loading = true;
        String hotTypeid = currentIntent().getStringExtra("hot_tag_id");
        // The "is_free_tab" extra defaults to false when the intent does not carry it.
        boolean bool = currentIntent().getBooleanExtra("is_free_tab", false);
        new CardMoreBooksTask(BookListActivity.this, hotTypeid, pageIndex).setAlternative(bool).
                setTaskResultTempHandler(new BookListResultHandler(pageIndex, isLoadingMode)).execute();
    }

    private void loadPartner(boolean isLoadingMode, int pageIndex) {
        if (loading) {
            return;
        }
        loading = true;

        String pid = currentIntent().getStringExtra("partner_id");

        // The partner ID extra is passed to the task as read, even when it is absent.
        new BookListTask(this, pid, pageIndex).setTaskResultTempHandler(new BookListResultHandler(pageIndex, isLoadingMode)).execute();
    }

    /**
     * 根据作者的名字查询书籍
     *
     * @param isLoadingMode
     * @param pageIndex
     */
    private void loadAuthor(boolean isLoadingMode, int pageIndex) {
        if (loading) {
            return;
        }
        loading = true;

        String authorName = currentIntent().getStringExtra("author_name");
        new CategoryBooksTask(this, authorName, pageIndex).setTaskResultTempHandler(new BookListResultHandler(pageIndex, isLoadingMode)).execute();
    }


    /**
     * A cancelled request closes the screen; other errors go to the task's default handling and
     * the result handler's onError.
     */
    private void loadFavorites(boolean isLoadingMode, int pageIndex) {
        if (loading) {
            return;
        }
        loading = true;
        new BookListCachingTask(this, pageIndex) {
            @Override
            protected void onException(Exception e) throws RuntimeException {
                if (e instanceof OperationCanceledException) {
                    BookListActivity.this.finish();
                } else {
                    super.onException(e);
                }
            }
        }.setTaskResultTempHandler(new BookListResultHandler(pageIndex, isLoadingMode)).execute();
    }


    /**
     * Adds an image-and-synopsis header above the list for a special. Nothing is added when the
     * special is null or its image URL is blank.
     */
    private void addSpecialHeader(Special special) {
        if (special == null) {
            return;
        }
        String specialImgUrl = special.getGenericImageURL(1);
        if (specialImgUrl == null || specialImgUrl.trim().length() == 0) {
            return;
        }
        int screenWidth = SupperApplication.getScreenWidth();
        // 间距
        int padding = ScreenUtil.dip2px(this, 10.0F);
        // The image spans the screen width minus 10 dip on each side, at a 2:1 ratio. For example,
        // a 1080 px screen with 30 px padding gives a width of 1020 and a height of 510; the
        // padding*0 term adds nothing.
        int ivWidth = (screenWidth - (padding * 0 + padding * 2)) / 1;
        int ivHeight = ivWidth / 2;

        headerView = LayoutInflater.from(this).inflate(R.layout.act_book_list_special_detail_header, null);
        ImageView iv = (ImageView) headerView.findViewById(R.id.book_list_special_header_iv);
        ImageUtil.setLayoutParamsByPX(iv, ivWidth, ivHeight);

        TextView synopsisTv = (TextView) headerView.findViewById(R.id.book_list_special_header_synopsis);
        String synopsis = special.getSeriesDesc();
        // A blank description hides the synopsis line instead of leaving an empty gap.
        if (synopsis != null && synopsis.trim().length() != 0) {
            synopsisTv.setVisibility(View.VISIBLE);
            synopsisTv.setText(synopsis);
        } else {
            synopsisTv.setVisibility(View.GONE);
        }
        ImageLoaderUtil.displaySpecialImage(specialImgUrl, special, iv);
        listView.addHeaderView(headerView);
    }

    /**
     * Favorites reload page 1 on each resume, so changes made on the details screen show up. On
     * first start this is skipped while the onCreate load still holds the loading flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (ACTION_FAVORITIES.equals(currentIntent().getAction())) {
            this.loadFavorites(false, 1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = true;
        // Only the first press of back is handled here. For favorites in delete mode it leaves
        // delete mode like onGoBack and reports the key as handled.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            boolean isDeleteMode = this.isDeleteMode();
            if (ACTION_FAVORITIES.equals(currentIntent().getAction())) {
                if (isDeleteMode) {
                    this.resetEditState();
                    for (AdapterItem<Book, BooleanFlags> item : adapter.getItems()) {
                        item.getState().setFlagOne(false);
                        item.getState().setFlagTwo(false);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    b = super.onKeyDown(keyCode, event);
                }
            } else {
                b = super.onKeyDown(keyCode, event);

            }
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    /**
     * 获取推荐书籍
     */
    private void loadRecommendations() {
        // Fills an empty search result with books from the user's shelf task, and always ends by
        // showing the empty view with a recommendation hint.
        new UserBookShelfTask(this) {
            @Override
            protected void onSuccess(List<BookItem> o) throws Exception {
                List<BookItem> bookItems = o;
                this.handleShelfItems(bookItems);
            }

            /**
             * 处理书架数据<br>
             * @param bookItems
             * @throws Exception
             */
            protected void handleShelfItems(List<BookItem> bookItems) throws Exception {
                super.onSuccess(bookItems);
                if (adapter == null) {
                    return;
                }

                // An empty shelf result only refreshes the already cleared adapter, leaving the
                // list empty.
                if (bookItems == null || bookItems.size() == 0) {
                    adapter.notifyDataSetChanged();
                } else {
                    // Shelf items are plain rows: the first tag and first category are kept if
                    // present, and both flags start false.
                    pageIndex = 1;
                    for (BookItem bookItem : bookItems) {
                        Book book = new Book();
                        book.setBookID(bookItem.getId());
                        book.setBookTitle(bookItem.getTitle());
                        book.setBookAuthor(bookItem.getAuthor());
                        book.setBookCoverURL(bookItem.getImg());
                        book.setBookDesc(bookItem.getDesc());

                        List<String> tags = bookItem.getTags();
                        if (tags != null && tags.size() > 0) {
                            book.setTags(tags.get(0));
                        }

                        List<String> categories = bookItem.getCategories();
                        if (categories != null && categories.size() > 0) {
                            book.setCategoryName(categories.get(0));
                        }

                        adapter.addItem(book, new BooleanFlags(false, false));

                    }
                    adapter.notifyDataSetChanged();

                }
            }


            // Runs whether the shelf request succeeded or failed, so the no-results message shows
            // in both cases.
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                emptyView.setVisibility(View.VISIBLE);
                emptyTitleView.setText("抱歉，没找到你要的书哦 ⊙﹏⊙");
                emptyHintView.setText("猜你喜欢");
                emptyHintView.setVisibility(View.VISIBLE);
            }
        }.execute();

    }

    /**
     * One handler per request, remembering the requested page and whether a blocking progress
     * dialog is wanted. Page 1 replaces the list, and a later page appends to it.
     */
    private class BookListResultHandler implements ResultCallback<List<Book>> {

        /**
         * Requested page. It decides whether errors show the retry view and whether results
         * replace or append, and on success it becomes pageIndex.
         */
        private int page = 1;

        /**
         * True for first loads from loadForIntent. Refreshes pass false, so they show no progress
         * dialog.
         */
        private boolean refreshing = false;

        public BookListResultHandler(int page, boolean refreshing) {
            this.page = page;
            this.refreshing = refreshing;
        }

        @Override
        public void onStart() throws Exception {
            // The dialog is skipped while a retry view is showing.
            if (refreshing && BookListActivity.this.retryViewIsHide()) {
                BookListActivity.this.showProgressDialog("加载中...");
            }
        }

        @Override
        public void onError(Exception e) throws RuntimeException {
            // Errors on later pages leave the rows already shown in place; only a failed page 1
            // replaces the content with the retry view.
            if (page == 1) {
                addRetryView(container, e);
            }
        }

        @Override
        public void onResult(List<Book> books) throws Exception {
            removeRetryView();
            if (adapter == null) {
                return;
            }
            // An empty page 1 clears the list. Search then falls back to recommendations,
            // favorites gets its own empty message, and other sources get a generic one. An empty
            // later page changes nothing except the refresh.
            if (books == null || books.size() == 0) {
                if (page == 1) { // 显示空,不让用户滑动
                    adapter.clearItems();
                    if (ACTION_SEARCH_KEY_WORDS.equalsIgnoreCase(BookListActivity.this.getIntent().getAction())) {
                        loadRecommendations();
                    } else if (ACTION_FAVORITIES.equals(currentIntent().getAction())) {
                        setEmptyViewParam(R.drawable.without_icon_user_cloud_bf, "收藏夹空空如也", "进入书籍详情页,收藏一下,先码后看", false);
                        addEmptyView(container);
                    } else {
                        setEmptyViewParam("抱歉o(╯□╰)o", "还没有相关内容哟");
                        addEmptyView(container);
                    }
                }
                adapter.notifyDataSetChanged();
            } else {
                // A page-1 result replaces the list, because a top refresh and a reload after
                // deletion both use page 1.
                if (page == 1) {
                    adapter.clearItems();
                }
                pageIndex = page;
                boolean isFavorite = ACTION_FAVORITIES.equals(currentIntent().getAction());
                for (Book book : books) {
                    if (isFavorite) {
                        // Favorites rows copy the current delete-mode state into flag one, so rows
                        // loaded while editing show their selection control, and flag two from
                        // selectedBooks. They also carry
                        // itemStateListener so that checking a row keeps selectedBooks in step.
                        adapter.addItem(book, new BooleanFlags(isDeleteMode(), selectedBooks.containsKey(book.getBookID())), itemStateListener);
                    } else {
                        adapter.addItem(book, new BooleanFlags(false, false));
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Runs after every request, successful or not, to close the dialog, allow the next load,
         * and stop both pull indicators.
         */
        @Override
        public void onComplete() throws RuntimeException {
            BookListActivity.this.closeProgressDialog();
            loading = false;
            listView.setBottomRefreshComplete();
            listView.setTopRefreshComplete();
        }
    }

}
