/*
 * Shows a paged, pull-to-refresh list of books whose query depends on the intent action. Each
 * static factory sets an action plus extras, and resolveRequestType maps that action to a request
 * object (an enum value, a LabelHolder or a ListParams), which BookItemListTask receives together
 * with keyWord and a page number. Page 1 replaces the rows and clears the selection, later pages
 * append, and the loading flag blocks overlapping requests. For the collected-books action, the
 * action bar gets an edit button whose tag serves as the edit-mode state; rows carry BooleanFlags
 * (checkbox shown, checked), and selectedBooks holds the ids that ShelfActionTask deletes.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.ui.holder.IOnScrollListener;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.BookListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.enums.BookReqType;
import com.pelverix.enums.CollectReqType;
import com.pelverix.enums.VIPReqType;
import com.pelverix.enums.LabelHolder;
import com.pelverix.holder.BooleanFlags;
import com.pelverix.model.BookItemResult;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.model.temp.SF;
import com.pelverix.task.BookItemListTask;
import com.pelverix.task.ShelfActionTask;
import com.pelverix.util.SkinColors;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;
import com.pelverix.adapter.AdapterItem2;
import com.pelverix.adapter.ItemClickListener;


public class NewBookListActivity extends SupperActivity implements AdapterView.OnItemClickListener,IOnScrollListener, PullToRefreshListView.OnRefreshListener  {

    /**
     * Each action string selects which request object resolveRequestType builds; if the action
     * matches none of them, requestType stays null.
     */
    private static final String actionVipZone = "ACTION_VIP_ZONE";
    private static final String actionVipChannelMore = "ACTION_VIP_CHANNEL_MORE";
    private static final String actionVipChannelRank = "ACTION_VIP_CHANNEL_RANK";
    private static final String actionBookDetail = "ACTION_BOOK_DETAIL";
    private static final String actionBookCollected = "ACTION_BOOK_COLLECTED";
    private static final String actionBookTag = "ACTION_BOOK_TAG";

    @InjectView(R.id.fg_book_list_container)
    ViewGroup container;

    @InjectView(R.id.fg_book_list_all_base_lv)
    PullToRefreshListView listView;

    @InjectView(R.id.fg_bottom_suspension_button)
    View backToTopButton;

    private String keyWord;
    /**
     * Its runtime type varies with the action, and it is handed to BookItemListTask as a plain
     * Object.
     */
    private Object requestType;
    private BookListAdapter adapter;

    /**
     * endReached copies the last result's isEnd and stops bottom refresh. loading is set in
     * loadBooks and cleared in onFinally. page is the last page that returned books, so bottom
     * refresh asks for page + 1.
     */
    private boolean endReached = false;
    private boolean loading = false;
    private int page = 1;

    /**
     * Maps book id to book in insertion order, so toggling the same id twice replaces the entry
     * instead of duplicating it; confirmDelete iterates its keys.
     */
    Map<String, BookItem> selectedBooks = new LinkedHashMap<String, BookItem>();

    public static Intent createVipZoneIntent(Context context, int type, String keyWord, String title) {
        Intent intent = createIntent(context, type, keyWord, title);
        intent.setAction(actionVipZone);
        return intent;
    }

    public static Intent createVipChannelMoreIntent(Context context, String keyWord, String title) {
        Intent intent = createIntent(context, 0, keyWord, title);
        intent.setAction(actionVipChannelMore);
        return intent;
    }

    public static Intent createVipChannelRankIntent(Context context, String keyWord, String title) {
        Intent intent = createIntent(context, 0, keyWord, title);
        intent.setAction(actionVipChannelRank);
        return intent;
    }

    public static Intent createBookDetailIntent(Context context, int type, String keyWord, String title) {
        Intent intent = createIntent(context, type, keyWord, title);
        intent.setAction(actionBookDetail);
        return intent;
    }

    /**
     * Passes an empty keyword; this action is also the only one that gets the edit button in
     * buildActionBar.
     */
    public static Intent createBookCollectedIntent(Context context, int type, String title) {
        Intent intent = createIntent(context, type, "", title);
        intent.setAction(actionBookCollected);
        return intent;
    }

    /**
     * Unlike the other factories, this one stores the tag under "typeValueStr" and sets neither
     * "keyWord" nor "typeValue". For this action, keyWord therefore reads as null and typeValue as
     * -1.
     */
    public static Intent createBookTagIntent(Context context, String keyWord, String title) {
        Intent intent = new Intent(context, NewBookListActivity.class);
        intent.putExtra("typeValueStr", keyWord);
        intent.putExtra("title", title);
        intent.setAction(actionBookTag);
        return intent;
    }

    private static Intent createIntent(Context context, int type, String keyWord, String title) {
        Intent intent = new Intent(context, NewBookListActivity.class);
        intent.putExtra("typeValue", type);
        intent.putExtra("keyWord", keyWord);
        intent.putExtra("title", title);
        return intent;
    }

    /**
     * Example: ACTION_VIP_CHANNEL_RANK yields a ListParams with mode 1, while ACTION_BOOK_DETAIL
     * with typeValue 3 yields BookReqType.getValue(3). When the extra is missing, typeValue is -1,
     * and what getValue does with that is up to the enum.
     */
    private void resolveRequestType() {
        String action = getIntent().getAction();
        keyWord = getIntent().getStringExtra("keyWord");
        int typeValue = getIntent().getIntExtra("typeValue", -1);
        if (actionBookDetail.equals(action)) {
            requestType = BookReqType.getValue(typeValue);
        } else if (actionVipZone.equals(action)) {
            requestType = VIPReqType.getValue(typeValue);
        } else if (actionVipChannelMore.equals(action)) {
            requestType = ListParams.create().setMode(ListParams.MODE_DEFAULT);
        } else if (actionVipChannelRank.equals(action)) {
            requestType = ListParams.create().setMode(ListParams.MODE_ALTERNATE);
        } else if (actionBookCollected.equals(action)) {
            requestType = CollectReqType.getValue(typeValue);
        } else if (actionBookTag.equals(action)) {
            String typeValueStr = getIntent().getStringExtra("typeValueStr");
            requestType = new LabelHolder(typeValueStr);
        }

    }

    @Override
    protected int getContentView() {
        return R.layout.fg_book_list_all;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        // requestType and keyWord are set here; loadBooks reads both, so this must run before the
        // first load.
        resolveRequestType();
        return buildActionBar(getIntent());
    }

    /**
     * If an action bar already exists, it is reused: all items are removed, the title is set on
     * the bar and on its title view, and the edit button is re-added. Otherwise a new bar is
     * built. An empty or missing title becomes "其它".
     */
    private ActionBarMenu buildActionBar(Intent currentIntent) {
        String title = currentIntent.getStringExtra("title");
        if (StringUtil.isEmpty(title)) {
            title = "其它";
        }

        ActionBarMenu actionBarMenu = getActionBarMenu();
        ActionBarMenu.ItemView btnEdit = null;

        // Every factory sets an action, and getAction() is dereferenced here without a check. Only
        // the collected-books action adds the button, so child item 0 is the edit button only in
        // that mode.
        if (currentIntent.getAction().equals(actionBookCollected)) {
            btnEdit = new ActionBarMenu.ItemView(createEditButton());
            btnEdit.setClickable(true);
        }

        if (actionBarMenu == null) {
            actionBarMenu = new ActionBarMenu(title);
            if (btnEdit != null) {
                List<ActionBarMenu.ItemView> menuList = new ArrayList<ActionBarMenu.ItemView>();
                menuList.add(btnEdit);
                actionBarMenu.setItems(menuList);
            }
        } else {
            actionBarMenu.removeAllItems();
            actionBarMenu.setTitle(title);
            TextView textView = actionBarMenu.getTitleView();
            if (textView != null) {
                textView.setText(title);
            }
            if (btnEdit != null)
                actionBarMenu.addItemView(btnEdit);
        }
        return actionBarMenu;
    }

    @Override
    public void onActionBarClick(View view) {
        super.onActionBarClick(view);
        // The edit button's tag decides the step. "edit" shows checkboxes on every row and
        // switches the button to delete; "delete" asks for confirmation.
        if (view == getActionBarMenu().getChildItemView(0)) {
            String status = ((TextView) view).getTag().toString();
            if (status.equals(BookListActivity.EditStatus.edit.name())) {
                // FlagOne marks a row's checkbox as shown. The cast depends on rows having
                // BooleanFlags state, which showBooks creates only for the collected-books action.
                for (AdapterItem2 adapterItem2 : adapter.getAdapterItems()) {
                    ((BooleanFlags) adapterItem2.getState()).setFlagOne(true);
                }
                adapter.notifyDataSetChanged();
                showDeleteButton();
            } else if (status.equals(BookListActivity.EditStatus.delete.name())) {
                confirmDelete();
            }
        }
    }

    @Override
    protected void onGoBack() {
        // In collected mode with delete pending, back leaves edit mode instead of closing: the
        // button is reset, both flags are cleared on every row, and the selection is emptied.
        boolean isEditMode = isEditMode();
        if (actionBookCollected.equals(getIntent().getAction())
                && isEditMode) {
            resetEditButton();
            for (AdapterItem2 aItem2 : adapter.getAdapterItems()) {
                if (aItem2.getState() instanceof BooleanFlags) {
                    ((BooleanFlags) aItem2.getState()).setFlagOne(false);
                    ((BooleanFlags) aItem2.getState()).setFlagTwo(false);
                }
            }
            selectedBooks.clear();
            adapter.notifyDataSetChanged();
        } else {
            super.onGoBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.adapter = new BookListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        backToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.smoothScrollToPosition(0);
                backToTopButton.setVisibility(View.GONE);
            }
        });
        // This activity receives scroll callbacks so that onScroll can toggle the back-to-top
        // button.
        ArrayList<IOnScrollListener> list = new ArrayList<>();
        list.add(this);
        listView.setOnScrollStateChangedListenerList(list);
        // The first load uses the page field, which starts at 1, and shows the progress dialog.
        loadBooks(true, page);
    }

    @Override
    protected void onRetryButtonClick() {
        loadBooks(true, 1);
    }

    @Override
    public void onTopRefresh() {
        // A pull-down reloads page 1 without a dialog and is ignored while another load is
        // running.
        if (!loading) {
            loadBooks(false, 1);
        }
    }

    /**
     * Returns true only when a next-page request was started. Example: after page 2 loaded with
     * isEnd false, it requests page 3.
     */
    @Override
    public boolean onBottomRefresh() {
        if (!endReached && !loading) {
            loadBooks(false, this.page + 1);
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View v, int position, final long id) {
        // Click positions include header views, so subtracting the header count gives the adapter
        // index; a tap on a header gives a negative index and is ignored.
        int index = position - listView.getHeaderViewsCount();
        if (index < 0) {
            return;
        }
        AdapterItem2 aItem = adapter.getAdapterItem(index);
        if (aItem == null) {
            return;
        }
        Object vo = aItem.getData();
        if (!(vo instanceof BookItem)) {
            return;
        }
        BookItem bookItem = (BookItem) vo;

        // In edit mode, a tap toggles the row's checked flag and mirrors it in selectedBooks
        // instead of opening details.
        if (isEditMode() && aItem.getState() instanceof BooleanFlags) {
            BooleanFlags cfs = (BooleanFlags) aItem.getState();
            cfs.setFlagTwo(!cfs.getFlagTwo());
            adapter.notifyDataSetChanged();
            if (cfs.getFlagTwo()) {
                selectedBooks.put(bookItem.getId(), bookItem);
            } else {
                selectedBooks.remove(bookItem.getId());
            }
            return;
        }

        // Opens details with this class's simple name as the source, copying the SF from
        // getSfByIntent when it is not null.
        Intent intent = BookDetailsActivity.newIntentById(this, bookItem.getId(), bookItem.getTitle(), getClass().getSimpleName());
        SF sf = getSfByIntent();
        if (sf != null) {
            putSfToIntent(sf, intent);
        }
        startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(ViewGroup view, int scrollState) {

    }

    @Override
    public void onScroll(ViewGroup view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // More than 5 rows scrolled past shows the button. Example: firstVisibleItem 6 shows it,
        // and 5 hides it.
        if (firstVisibleItem > 5) {
            backToTopButton.setVisibility(View.VISIBLE);
        } else {
            backToTopButton.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) goes through onGoBack, so it can leave edit
        // mode; other keys and repeats get the default handling.
        if (!(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)) {
            return super.onKeyDown(keyCode, event);
        }
        onGoBack();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.destroy();
        }
    }

    /**
     * The parameter shadows the page field. The field changes only after a page returns books, so
     * a failed or empty page 2 leaves it at 1 and the next bottom refresh asks for page 2 again.
     */
    private void loadBooks(boolean visibleProgress, final int page) {
        if (loading) {
            return;
        }
        loading = true;
        if (visibleProgress) {
            showProgressDialog("");
        }
        new BookItemListTask(this, requestType, keyWord, page) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                showBooks((BookItemResult) o);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // Only a failed first page shows the retry view; a failure on a later page leaves
                // the existing rows in place.
                if (getPage() == 1) {
                    addRetryView(container, e);
                }
            }

            protected void showBooks(BookItemResult bookItemResult) throws Exception {
                super.onSuccess(bookItemResult);
                if (adapter == null || bookItemResult == null) {
                    return;
                }

                // isEnd is stored before the empty check, so an empty last page still stops
                // further bottom refreshes.
                endReached = bookItemResult.isEnd();
                // Page 1 (the initial load, a retry or a pull-down) clears the rows and the
                // selection before adding.
                if (getPage() == 1) {
                    adapter.clearItems();
                    selectedBooks.clear();
                }

                List<BookItem> books = bookItemResult.getBooks();
                if (books == null || books.size() == 0) {
                    // An empty first page shows the empty view and hides the edit button; an empty
                    // later page only refreshes the list.
                    if (getPage() == 1) {
                        setEmptyViewParam(R.drawable.without_icon_user_cloud_bf, "暂无内容哦", "", false);
                        addEmptyView(container);
                        hideEditButton();
                    }
                    adapter.notifyDataSetChanged();
                    return;
                }

                removeEmptyView();
                removeRetryView();
                NewBookListActivity.this.page = getPage();

                for (BookItem b : books) {
                    // For collected books, each row gets BooleanFlags (checkbox shown to match the
                    // current edit mode, unchecked) plus checkListener; other actions add plain
                    // rows.
                    if (getIntent().getAction().equals(actionBookCollected)) {
                        adapter.addItem(b, new BooleanFlags(isEditMode(), false), checkListener);
                    } else {
                        adapter.addItem(b, null);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // This runs after success or failure, which lets the next load start. Both refresh
                // indicators are completed whichever one started the load.
                loading = false;
                closeProgressDialog();
                listView.setTopRefreshComplete();
                listView.setBottomRefreshComplete();
            }
        }.execute();
    }

    private void hideEditButton() {
        if (!getIntent().getAction().equals(actionBookCollected)) {
            return;
        }
        if (getActionBarMenu() != null && getActionBarMenu().getChildItemView(0) != null) {
            getActionBarMenu().getChildItemView(0).setVisibility(View.GONE);
        }
    }

    private void confirmDelete() {
        // An empty selection only shows a toast. On confirm, one ShelfActionTask starts per
        // selected id, each with isZnkj false, so its last argument is 2.
        if (selectedBooks == null || selectedBooks.size() == 0) {
            ToastUtil.show(this, "请选择要删除的书籍");
            return;
        }
        SupperActivity.showChoiceDialog(this, "删除提示", "是否确认删除当前书籍?", null, new ProxyOnClickListener.DialogCallBack() {
            @Override
            public void onOK(Bundle data) {
                startDeleting();
                for (String id : selectedBooks.keySet()) {
                    deleteBook(false, id);
                }
            }

            @Override
            public void onCancel(Bundle data) {

            }
        });
    }

    /**
     * Each finished task removes its own id, whether it succeeded or failed. When the last one
     * finishes the map is empty, so the button is reset and page 1 is reloaded once. Example: with
     * 3 ids selected, the third completion triggers the reload.
     */
    private void deleteBook(final boolean isZnkj, final String itemId) {
        new ShelfActionTask(this, itemId, 1, isZnkj ? 1 : 2) {
            @Override
            protected void onFinally() throws RuntimeException {
                selectedBooks.remove(getItemId());
                if (selectedBooks.size() == 0) {
                    resetEditButton();
                    loadBooks(false, 1);
                }
            }
        }.execute();
    }

    private TextView createEditButton() {
        TextView tEdit = getTopTextView("编辑", 16);
        // The tag starts as "edit", which isEditMode reads as not editing.
        tEdit.setTag(BookListActivity.EditStatus.edit);
        tEdit.setTextColor(SkinColors.getActionBarTitleColor());
        return tEdit;
    }

    private void showDeleteButton() {
        TextView tEdit = (TextView) getActionBarMenu().getChildItemView(0);
        tEdit.setTag(BookListActivity.EditStatus.delete.name());
        tEdit.setText("删除");
    }

    private void startDeleting() {
        showProgressDialog("请稍后...");
        TextView tEdit = (TextView) getActionBarMenu().getChildItemView(0);
        tEdit.setEnabled(false);
    }

    private void resetEditButton() {
        closeProgressDialog();
        TextView tEdit = (TextView) getActionBarMenu().getChildItemView(0);
        tEdit.setTag(BookListActivity.EditStatus.edit.name());
        tEdit.setText("编辑");
        tEdit.setEnabled(true);
    }

    /**
     * Edit mode is read from the first action-bar item's tag: true only when it equals delete's
     * name, ignoring case. A missing action bar, item or tag gives false.
     */
    private boolean isEditMode() {
        ActionBarMenu actionBarMenu = getActionBarMenu();
        if (actionBarMenu != null) {
            View vEdit = actionBarMenu.getChildItemView(0);
            if (vEdit != null) {
                boolean isDelete = false;
                Object obj = vEdit.getTag();
                if (obj != null) {
                    isDelete = obj.toString().equalsIgnoreCase(BookListActivity.EditStatus.delete.name());
                }
                return isDelete;
            }
        }
        return false;
    }

    /**
     * Request object for the two VIP channel actions, mode 0 for "more" and 1 for "rank". The
     * private constructor means instances come only from create().
     */
    public static class ListParams {
        public static final int MODE_DEFAULT = 0;
        public static final int MODE_ALTERNATE = 1;

        private ListParams() {

        }

        public int mode;

        public ListParams setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public static ListParams create() {
            return new ListParams();
        }
    }

    /**
     * The adapter calls this for a row's checkbox; it copies the row's current FlagTwo into
     * selectedBooks by adding or removing the book's id.
     */
    private ItemClickListener checkListener = new ItemClickListener() {
        @Override
        public void onItemClick(AdapterItem2 item, View itemView, int... tags) {
            BooleanFlags flags = (BooleanFlags) item.getState();
            boolean checked = flags.getFlagTwo();
            BookItem bookItem = (BookItem) item.getData();
            if (checked) {
                selectedBooks.put(bookItem.getId(), bookItem);
            } else {
                selectedBooks.remove(bookItem.getId());
            }
        }
    };
}
