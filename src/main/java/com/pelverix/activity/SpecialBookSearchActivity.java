/*
 * Lets the user build a selection of books by searching their own shelf and an online library. The
 * list in lenovoListView shows the shelf's groups, the shelf books that match the typed text, and
 * suggestion strings from SearchLenovoTask. Picking a suggestion or pressing search fills the
 * result panel with online results, one page at a time. Every book row carries a ToggleState, and
 * selectedCase, keyed by book ID, records the current choices. Each change sends an add or remove
 * event. Three loading flags drop any request made while the same kind of task is still running.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.adapter.LenovoBookAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.holder.ToggleState;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.model.KeyWordSearchBooks;
import com.pelverix.model.SearchLenovoResult;
import com.pelverix.model.SpecialEmptyView;
import com.pelverix.model.StringItem;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.service.SettingService;
import com.pelverix.task.BookGroupListTask;
import com.pelverix.task.KeywordSearchResultTask;
import com.pelverix.task.LocalBookScanTask;
import com.pelverix.task.SearchLenovoTask;
import com.pelverix.util.KeyBoardManager;
import com.pelverix.util.PathUtil;

import java.util.HashMap;
import java.util.List;

import roboguice.inject.InjectView;
import com.pelverix.adapter.AdapterItem2;
import com.pelverix.adapter.ItemClickListener;


/**
 *
 * 网络书籍搜索
 *
 */
public class SpecialBookSearchActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Handled by handleBack. It first leaves an opened group and only finishes the activity from
     * the top level.
     */
    @InjectView(R.id.act_special_book_search_lenovo_back)
    View backBtn;

    @InjectView(R.id.act_special_book_search_lenovo_search)
    View searchBtn;

    /**
     * Typing here drives the local filter and the suggestions through textWatcher.
     * loadLenovoSuggestions compares this text with lenovoKeyword to discard suggestions that
     * arrive after the user has typed further.
     */
    @InjectView(R.id.act_special_book_search_lenovo_edit)
    EditText searchText;

    @InjectView(R.id.act_special_book_search_lenovo_clear)
    View clearBtn;

    /**
     * Holds groups, matching books and suggestion strings, with SpecialEmptyView rows placed
     * between items as spacers.
     */
    @InjectView(R.id.act_special_book_search_lenovo_list)
    ListView lenovoListView;

    /**
     * Created in onCreate. refreshList returns without loading anything while this is still null.
     */
    LenovoBookAdapter lenovoBookAdapter;

    /**
     * The online result panel. searchBooks makes it visible when each search ends, and goback or
     * the back key hides it again.
     */
    @InjectView(R.id.act_special_book_search_result)
    LinearLayout resultView;

    @InjectView(R.id.act_special_book_search_result_back)
    View goback;

    @InjectView(R.id.act_special_book_search_result_list)
    PullToRefreshListView pullToRefreshListView;

    /**
     * Holds online results. A page-1 response replaces its rows, later pages append, and hiding
     * the panel clears it.
     */
    LenovoBookAdapter resultBookAdapter;

    //以分组为单位进行设备刷新
    private volatile BookGroup currentGroup;

    /**
     * Group id 0 marks the top level. While currentGroup has this id, refreshList shows the group
     * list and a finished book scan goes on to load suggestions.
     */
    private final BookGroup accountCase = new BookGroup(0, "我的书架");

    /**
     * Id -1 marks the scan textWatcher starts. Only for this group are books filtered by
     * lenovoKeyword against title or author.
     */
    private final BookGroup localCase = new BookGroup(-1, "全部书籍");

    /**
     * Maps book ID to Book. Every new row takes its initial toggle state from containsKey, and
     * toggleBookSelection uses the map to avoid duplicate add or remove events.
     */
    private HashMap<String,Book> selectedCase;

    private final String searchHint="搜我的书架或在线书库";

    /**
     * Only afterTextChanged acts. Empty text hides the clear button and returns, leaving the list
     * and lenovoKeyword unchanged. Any other text clears the list, becomes lenovoKeyword and
     * starts a scan of localCase.
     */
    private final TextWatcher textWatcher=new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            String text=searchText.getText().toString();

            if(StringUtil.isEmpty(text)) {
                if (clearBtn.getVisibility() == View.VISIBLE) {
                    clearBtn.setVisibility(View.GONE);
                }
                return;
            }

            if(clearBtn.getVisibility()==View.GONE){

                clearBtn.setVisibility(View.VISIBLE);

            }

            // loadGroupBooks does not clear the list at the top level, so rows for the previous
            // keyword would stay without this clear.
            if(lenovoBookAdapter.getItems()!=null){

                lenovoBookAdapter.clearItems();

                lenovoBookAdapter.notifyDataSetChanged();

            }

            lenovoKeyword = text;

            // At the top level the scan's onFinally then requests suggestions for this same
            // keyword, so they are appended after the matching books.
            loadGroupBooks(localCase);

        }
    };

    /**
     * The intent carries no "data" extra, so initState starts with an empty selection unless the
     * caller adds one.
     */
    public static Intent createIntent(Context context){

        return new Intent(context,SpecialBookSearchActivity.class);

    }

    @Override
    protected int getContentView() {
        return R.layout.act_special_book_search;
    }

    /**
     * initState must run before refreshList so currentGroup is set, and both adapters must exist
     * before refreshList, which needs lenovoBookAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.initState();

        this.initSearchBox();

        lenovoBookAdapter=new LenovoBookAdapter(this);

        resultBookAdapter=new LenovoBookAdapter(this);

        lenovoListView.setAdapter(lenovoBookAdapter);

        pullToRefreshListView.setAdapter(resultBookAdapter);

        lenovoListView.setOnItemClickListener(this);

        pullToRefreshListView.setOnItemClickListener(this);

        //初始化事件集合
        this.backBtn.setOnClickListener(this);

        this.goback.setOnClickListener(this);

        this.clearBtn.setOnClickListener(this);

        this.searchBtn.setOnClickListener(this);

        this.resultView.setOnClickListener(this);

        //设备上拉加载监听器
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            // Reloads page 1 without a dialog. searchBooks ignores the request when there is no
            // keyword or a search is already running.
            @Override
            public void onTopRefresh() {

                searchBooks(false,1);

            }

            // Returns false when there is no keyword or the last response was marked as the end,
            // so the list stops loading. Otherwise it asks for the next page: after page 2 has
            // loaded, it requests page 3.
            @Override
            public boolean onBottomRefresh() {

                if(SpecialBookSearchActivity.this.resultBookAdapter==null||StringUtil.isEmpty(searchKeyword)||searchEnded) {
                    return false;
                }

                searchBooks(false,pageIndex+1);

                return true;

            }
        });

        refreshList();

    }

    /**
     *
     * 初始化相关的状态
     *
     */

    private void initState() {

        // Starting at the top level makes the first refreshList show the group list.
        currentGroup=accountCase.cloneSlef();

        Object intentValue = getIntent().getSerializableExtra("data");

        if(intentValue!=null){

            // The extra must be a HashMap, otherwise this cast throws a ClassCastException.
            selectedCase=  (HashMap<String,Book>) intentValue;

        }else{

            selectedCase=new HashMap<>();

        }

    }

    /**
     *
     * 初始化搜索框
     *
     */

    private void initSearchBox(){

        searchText.setHint(searchHint);

        searchText.addTextChangedListener(textWatcher);

        // A search action goes through searchBtn so keyword capture and keyboard hiding happen in
        // one place. Returning true consumes every editor action, not just search.
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if(actionId==EditorInfo.IME_ACTION_SEARCH){

                    searchBtn.performClick();

                }

                return true;
            }
        });

    }

    @Override
    protected void onRetryButtonClick() {

       // Retries the failed online search from page 1 with the last searchKeyword, showing the
       // dialog.
       searchBooks(true,1);

    }

    @Override
    public void onClick(View v) {

        if(v==backBtn){

            this.handleBack();

        }else if(v==goback){

            this.resultView.setVisibility(View.GONE);

            this.resultBookAdapter.clearItems();

        }else if(v==clearBtn){

            searchText.setText("");

        }else if(v==searchBtn){

            // The keyword is fixed at click time. Later pages and retries reuse it even if the box
            // text changes afterwards.
            searchKeyword = searchText.getText().toString();

            //发起查询
            searchBooks(true, 1);

            //隐藏软件盘
            KeyBoardManager.getInstance(this).hideSoftInputFromView(searchText);

        }

    }

    /**
     * Flips the selection of a book row in the suggestion list and redraws that list.
     * resultCallback does the same for the result list.
     */
    ItemClickListener lenovoCallback=new ItemClickListener() {
        @Override
        public void onItemAction(AdapterItem2 ai, View widget, int... datas) {

            toggleBookSelection(ai);

            lenovoBookAdapter.notifyDataSetChanged();

        }
    };

    ItemClickListener resultCallback=new ItemClickListener() {

        @Override
        public void onItemAction(AdapterItem2 ai, View widget, int... datas) {

            toggleBookSelection(ai);

            resultBookAdapter.notifyDataSetChanged();

        }
    };

    private String lenovoKeyword;

    private String searchKeyword;

    /**
     * Both events are single reused objects whose data is overwritten before each send. Their
     * location is built from SpecialBookNewActivity.TAG.
     */
    final Location location=createLocation();

    // 设置  广播
    final BaseEvent addEvent=new BaseEvent(location, SettingService.eventSpecialBookAdded);

    // 设置  广播
    final BaseEvent removeEvent=new BaseEvent(location,SettingService.eventSpecialBookRemoved);

    private static Location createLocation(){

        final String locationString= SpecialBookNewActivity.TAG;

        return new Location(locationString);

    }

    /**
     * A suggestion-string row copies its text into searchKeyword and searches online. A group row
     * becomes currentGroup, and since that is no longer the top level, loading its books replaces
     * the list. Taps on the result list and on other rows do nothing here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if(parent==lenovoListView){

            if(lenovoBookAdapter!=null){

                 AdapterItem2 item=lenovoBookAdapter.getAdapterItem(position);

                Object obj=item.getData();

                if(obj instanceof StringItem){

                    searchKeyword=((StringItem)obj).getStr();

                    //发起查询
                    searchBooks(true, 1);

                    //隐藏软件盘
                    KeyBoardManager.getInstance(this).hideSoftInputFromView(searchText);

                }else if(obj instanceof BookGroup){

                    BookGroup bookGroup=(BookGroup) obj;

                    currentGroup=bookGroup.cloneSlef();

                    loadGroupBooks(bookGroup);

                }
            }

        }else if(parent==pullToRefreshListView){



        }


    }

    /**
     * Back unwinds one level at a time: the result panel closes first, then an opened group
     * returns to the top level, and only then does the default handling run. Checking the repeat
     * count stops a held key from skipping levels.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            if(resultView.getVisibility()==View.VISIBLE){

                resultView.setVisibility(View.GONE);

                resultBookAdapter.clearItems();

                return true;

            }

            if(currentGroup.getGroupId()!=accountCase.getGroupId()){

                currentGroup=accountCase.cloneSlef();

                this.refreshList();

                return true;

            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {

        // The result is RESULT_OK with no data. Selection changes reach other screens only through
        // the events toggleBookSelection sends.
        setResult(RESULT_OK);

        super.finish();

    }

    /**
     * Same unwinding as the back key, minus the result-panel step.
     */
    private void handleBack(){

        if(currentGroup.getGroupId()!=accountCase.getGroupId()){

            currentGroup=accountCase.cloneSlef();

            this.refreshList();

            return;

        }

        finish();

    }

    /**
     * Rows whose data is not a Book or whose state is null are ignored; groups, strings and
     * spacers are added with a null state. The map changes and an event is sent only when
     * membership really changes, so toggling on a book already in the map sends nothing. The
     * ToggleState is flipped either way, and the caller redraws.
     */
    private void toggleBookSelection(AdapterItem2 item){

        Object bookObj=item.getData();

        Object toggleStateObj=item.getState();

        if(!(bookObj instanceof Book)||toggleStateObj==null){

            return;

        }

        Book book=(Book) bookObj;

        ToggleState toggleState=(ToggleState) toggleStateObj;

        boolean selected =!toggleState.getSelected();

        String bookID=book.getBookID();

        if (selected) {

            if (!selectedCase.containsKey(bookID)) {

                selectedCase.put(bookID, book);
                //广播
                addEvent.setData(book);

                this.sendEvent(addEvent);

            }

        } else {

            if (selectedCase.containsKey(bookID)) {

                selectedCase.remove(bookID);

                //广播
                removeEvent.setData(book);

                this.sendEvent(removeEvent);

            }

        }

        toggleState.setSelected(selected);

    }

    /**
     * At the top level it loads the group list, then scans accountCase in onFinally, which runs on
     * failure too, so books are appended after the groups. Inside a group it only scans that
     * group.
     */
    private void refreshList(){

        if(lenovoBookAdapter==null){

            return;

        }

        if(currentGroup.getGroupId()==accountCase.getGroupId()){

            BookGroupListTask task = new BookGroupListTask(this) {

                @Override
                protected void onSuccess(Object o) throws Exception {
                    showGroups((List<BookGroup>) o);
                }


                protected void showGroups(List<BookGroup> groups) throws Exception {

                    lenovoBookAdapter.clearItems();

                    if (groups == null || groups.size() == 0) {
                        lenovoBookAdapter.notifyDataSetChanged();
                        return;
                    }

                    int maxLen = groups.size();

                    for (int x = 0; x < maxLen; x++) {

                        BookGroup group = groups.get(x);

                        lenovoBookAdapter.addItem(group, null);

                        // Spacers go between groups, never after the last one.
                        if (x != maxLen - 1) {
                            lenovoBookAdapter.addItem(new SpecialEmptyView(), null);
                        }

                    }

                }

                @Override
                protected void onFinally() throws RuntimeException {

                    // showGroups has already cleared the list, and a top-level scan does not clear
                    // it, so books land below the groups.
                    loadGroupBooks(accountCase);

                }
            };

            task.execute();

        }else {

            loadGroupBooks(currentGroup);

        }

    }


    /**
     * Each flag is set just before its task starts and cleared in that task's onFinally. A call
     * made while the flag is set is dropped, not queued.
     */
    private boolean loadingBooks=false;

    private boolean loadingLenovo=false;

    private boolean loadingSearch=false;

    /**
     * Both are taken from the latest online response and feed onBottomRefresh.
     */
    private boolean searchEnded=false;

    private int pageIndex=1;

    private void loadGroupBooks(BookGroup parent) {

        if(loadingBooks){

            return;

        }

        loadingBooks=true;

        new LocalBookScanTask(this, parent, false, null, false) {

            @Override
            protected void onSuccess(List<Book> o) throws Exception {
                showBooks(o);
            }

            protected void showBooks(List<Book> books) throws Exception {

                super.onSuccess(books);

                BookGroup group = getGroup();

                // True only for the localCase scan started by typing.
                boolean showAllBooks = group.getGroupId() == localCase.getGroupId();

                // At the top level the existing rows, such as groups, are kept and books are
                // appended. Inside a group the list is replaced.
                boolean needLoadLenovo=(currentGroup.getGroupId()==accountCase.getGroupId());

                if (!needLoadLenovo) {

                    lenovoBookAdapter.clearItems();

                }

                // Returning early here still lets onFinally request suggestions at the top level.
                if (books == null || books.size() == 0) {

                    lenovoBookAdapter.notifyDataSetChanged();

                    return;

                }

                int maxLen = books.size();

                for (int x = 0; x < maxLen; x++) {

                    // Imported books, cartoon books and books with a pending import path are never
                    // offered.
                    Book book = books.get(x);

                    //过滤导入书籍
                    if(book.isImportedBook()||book.isCartoonBook()||StringUtil.isNotEmpty(book.getTmpImportFilePath())){
                        continue;
                    }

                    // Books whose lowercased path is empty or ends in .txt, .epub or .pdf are
                    // skipped too. For example, "a.EPUB" becomes "a.epub" and is excluded.
                    String localPath = StringUtil.toLowerCase(PathUtil.getEpubBookPath(book));

                    //过滤导入书籍
                    if (localPath.isEmpty() || localPath.endsWith(".txt") || localPath.endsWith(".epub") || localPath.endsWith(".pdf")) {
                        continue;
                    }

                    if (showAllBooks) {

                        // A plain, case-sensitive contains. Each match is followed by a spacer, so
                        // the list ends with one, which loadLenovoSuggestions removes.
                        boolean matched=book.getBookTitle().contains(lenovoKeyword)||book.getBookAuthor().contains(lenovoKeyword);

                        if(matched){

                            boolean selected = selectedCase.containsKey(book.getBookID());

                            ToggleState state = new ToggleState(selected);

                            lenovoBookAdapter.addItem(book, state,lenovoCallback);

                            lenovoBookAdapter.addItem(new SpecialEmptyView(), null);

                        }

                        continue;

                    }

                    // Puts a spacer before this book when rows such as groups are already in the
                    // list.
                    if (lenovoBookAdapter.getCount() > 0) {

                        lenovoBookAdapter.addItem(new SpecialEmptyView(), null);

                    }

                    boolean selected = selectedCase.containsKey(book.getBookID());

                    ToggleState state = new ToggleState(selected);

                    lenovoBookAdapter.addItem(book, state, lenovoCallback);

                    if(x!=maxLen-1){

                        lenovoBookAdapter.addItem(new SpecialEmptyView(), null);

                    }

                }

                lenovoBookAdapter.notifyDataSetChanged();

            }

            @Override
            protected void onFinally() throws RuntimeException {

                // Suggestions are requested only at the top level, and only after the scan ends,
                // so they follow the books.
                super.onFinally();

                loadingBooks=false;

                boolean needLoadLenovo=(currentGroup.getGroupId()==accountCase.getGroupId());

                if(needLoadLenovo){

                    loadLenovoSuggestions();

                }

            }
        }.execute();

    }

    private void loadLenovoSuggestions(){

        // Suggestions need a non-empty keyword and no suggestion request already running.
        if(StringUtil.isEmpty(lenovoKeyword)||loadingLenovo){

            return;

        }

        loadingLenovo=true;

        SearchLenovoTask task=new SearchLenovoTask(this,lenovoKeyword) {

            @Override
            protected void onSuccess(Object o) throws Exception {
                showLenovo((SearchLenovoResult) o);
            }

            protected void showLenovo(SearchLenovoResult result) throws Exception {

                super.onSuccess(result);

                if(result==null){

                    return;

                }

                List<String> books=result.getBooks();

                if(books==null||books.size()==0){

                    return;

                }

                String content=searchText.getText().toString();

                // If the box text changed while the request ran, the response is dropped and the
                // newer keystroke's request provides the rows.
                if(!content.equals(lenovoKeyword)){

                    return;

                }

                // Removes a trailing spacer so suggestions follow the books directly. For rows
                // [book, spacer], the count is 2 and row 1 is removed.
                int maxLen=lenovoBookAdapter.getCount();

                int searchItemLen=maxLen-1;

                if(searchItemLen>=0){

                    Object obj=lenovoBookAdapter.getAdapterItem(searchItemLen).getData();

                    if(obj instanceof  SpecialEmptyView){

                        lenovoBookAdapter.removeItem(searchItemLen);

                    }

                }

                maxLen=books.size();

                for(int x=0;x<maxLen;x++){

                    String w=books.get(x);

                    lenovoBookAdapter.addItem(new StringItem(w),null);

                    if(x!=maxLen-1){

                        lenovoBookAdapter.addItem(new SpecialEmptyView(), null);

                    }

                }

                lenovoBookAdapter.notifyDataSetChanged();

            }

            @Override
            protected void onFinally() throws RuntimeException {

                super.onFinally();

                loadingLenovo=false;

            }
        };

        task.execute();


    }

    private void searchBooks(boolean needShowProgressDialog,int page){

        // Empty keyword or a search in progress: the request is dropped.
        if(StringUtil.isEmpty(searchKeyword)||loadingSearch){

            //在线书库搜索中
            return;

        }

        loadingSearch=true;

        if (needShowProgressDialog) {

            this.showProgressDialog("正在搜索...");

        }

        KeywordSearchResultTask keywordSearchResultTask = new KeywordSearchResultTask(this, searchKeyword, page) {

            @Override
            protected void onSuccess(Object o) throws Exception {

                showResult((KeyWordSearchBooks) o);

            }

            @Override
            protected void onException(Exception ex) throws RuntimeException {

                super.onException(ex);

                // On failure a retry view is placed in the result panel, and its button leads to
                // onRetryButtonClick.
                SpecialBookSearchActivity.this.addRetryView(resultView, ex);

            }


            protected void showResult(KeyWordSearchBooks result) throws Exception {

                super.onSuccess(result);

                removeEmptyView();

                // True only when a response exists and reports the end. A null response leaves
                // more pages allowed.
                searchEnded = result != null && result.isEnd();

                // Page 1 replaces the rows and later pages append. pageIndex is updated even when
                // a page comes back empty.
                if (getPage() == 1&&SpecialBookSearchActivity.this.resultBookAdapter!=null) {
                    SpecialBookSearchActivity.this.resultBookAdapter.clearItems();
                }

                SpecialBookSearchActivity.this.pageIndex = getPage();

                if (result == null) {

                    if (getPage() == 1) {
                        addEmptyView(resultView, 1);
                    }

                    return;
                }

                List<BookItem> items = result.getBooks();

                if (items == null || items.size() == 0) {

                    if (getPage() == 1) {
                        addEmptyView(resultView, 1);
                    }

                    return;
                }

                int maxLen=items.size();

                for(int x=0;x<maxLen;x++){

                    BookItem resultBookItem = items.get(x);

                    // Cartoon results are skipped. Each remaining item becomes a Book whose toggle
                    // state comes from selectedCase.
                    if(resultBookItem.isCartoonBook()){

                        continue;

                    }

                    Book book = new Book();

                    book.setBookID(resultBookItem.getId());

                    book.setBookTitle(resultBookItem.getTitle());

                    book.setBookAuthor(resultBookItem.getAuthor());

                    book.setBookCoverURL(resultBookItem.getImg());

                    book.setBookDesc(resultBookItem.getDesc());

                    boolean selected = selectedCase.containsKey(book.getBookID());

                    ToggleState state = new ToggleState(selected);

                    SpecialBookSearchActivity.this.resultBookAdapter.addItem(book, state, resultCallback);

                    if(x!=maxLen-1){

                        resultBookAdapter.addItem(new SpecialEmptyView(), null);

                    }

                }

                SpecialBookSearchActivity.this.resultBookAdapter.notifyDataSetChanged();

            }

            @Override
            protected void onFinally() throws RuntimeException {

                // Runs on success and on failure: closes the dialog, shows the panel, ends both
                // refresh indicators and clears the flag so the next search can start.
                super.onFinally();

                SpecialBookSearchActivity.this.closeProgressDialog();

                if(SpecialBookSearchActivity.this.resultView.getVisibility()==View.GONE){

                    SpecialBookSearchActivity.this.resultView.setVisibility(View.VISIBLE);

                }

                SpecialBookSearchActivity.this.pullToRefreshListView.setTopRefreshComplete();

                SpecialBookSearchActivity.this.pullToRefreshListView.setBottomRefreshComplete();

                loadingSearch=false;

            }
        };

        keywordSearchResultTask.execute();


    }

}
