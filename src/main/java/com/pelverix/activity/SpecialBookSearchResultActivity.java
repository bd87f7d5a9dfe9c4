/*
 * Shows keyword search results in a pull-to-refresh list, pages through them, and returns the
 * books the user has chosen. onCreate reads the keyword and loads page 1, and loadBooks runs a
 * KeywordBookSearchTask whose results pass through a SearchResultHandler that fills the adapter.
 * When a request leaves the list empty, the handler starts loadBookItems, which fills the list
 * from a UserBookShelfTask instead. The loading flag, currentPage and the adapter are shared by
 * all these paths. The action bar item calls submitSelection, which returns the chosen books and
 * finishes.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.BookListAdapter4;
import com.pelverix.base.ResultCallback;
import com.pelverix.base.SupperActivity;
import com.pelverix.holder.BooleanFlags;
import com.pelverix.model.Book;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.task.KeywordBookSearchTask;
import com.pelverix.task.UserBookShelfTask;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class SpecialBookSearchResultActivity extends SupperActivity implements
        PullToRefreshListView.OnRefreshListener {

    /**
     * The keyword goes under "keyword", the same key onCreate reads back, so launches should go
     * through this method.
     */
    public static Intent createIntent(Context context, String keyword) {
        Intent intent = new Intent(context, SpecialBookSearchResultActivity.class);
        intent.putExtra("keyword", keyword);
        return intent;
    }

    @InjectView(R.id.fg_book_list_only_lv)
    PullToRefreshListView resultListView;

    @InjectView(R.id.fg_book_list_all_retry)
    View retryView;

    @InjectView(R.id.fg_book_list_empty)
    View emptyView;

    @InjectView(R.id.fg_book_list_empty_tv_1)
    TextView emptyTitleText;

    @InjectView(R.id.fg_book_list_empty_tv_2)
    TextView emptyTipText;

    private String keyword;

    private BookListAdapter4 adapter;

    /**
     * Set in loadBooks and cleared only in SearchResultHandler.onFinish, so a refresh that arrives
     * while a search is running is ignored.
     */
    private boolean loading = false;

    /**
     * The last page that returned at least one book; onBottomRefresh asks for the page after it,
     * and the fallback load resets it to 1.
     */
    private int currentPage = 1;

    @Override
    protected int getContentView() {
        return R.layout.fg_book_list_only;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.keyword = getIntent().getStringExtra("keyword");

        adapter = new BookListAdapter4(this);

        resultListView.setAdapter(adapter);
        resultListView.setOnRefreshListener(this);

        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry is hidden first because onBottomRefresh refuses to page while it is
                // visible.
                retryView.setVisibility(View.GONE);
                onTopRefresh();
            }
        });
        // Only this first load passes true and shows the progress dialog; pull refreshes load
        // silently.
        this.loadBooks(true, 1);
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        List<ActionBarMenu.ItemView> tvList = new ArrayList<ActionBarMenu.ItemView>();

        TextView titleTV = getTopTextView("确定", 16);
        ActionBarMenu.ItemView itemView = new ActionBarMenu.ItemView(titleTV);
        itemView.setClickable(true);
        tvList.add(itemView);

        ActionBarMenu bar = new ActionBarMenu("搜索结果");
        bar.setItems(tvList);
        return bar;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.clearItems();
            adapter.destory();
        }
    }

    @Override
    public void onActionBarClick(View v) {
        submitSelection();
    }

    private void loadBooks(boolean showProcess, int needLoadPage) {
        // A call made while a search is still running does nothing.
        if (!loading) {
            loading = true;

          // onSuccess casts the task result to a list of books and hands it on to super.onSuccess
          // through onBooksLoaded, then shows a toast when that list is null or empty.
          new KeywordBookSearchTask(this,keyword,needLoadPage){

              @Override
              protected void onSuccess(Object object) throws Exception {
                  List<Book> books=(List<Book>)object;
                  onBooksLoaded(books);
              }
              protected void onBooksLoaded(List<Book> books) throws Exception{
                  super.onSuccess(books);
                  if(books==null||books.size()==0){
                      ToastUtil.show(SpecialBookSearchResultActivity.this.getApplicationContext(),"未搜索到相关书籍!");
                  }
              }
          }.setTaskResultTempHandler(new SearchResultHandler(needLoadPage, showProcess)).execute();
        }
    }

    /**
     * One handler per request, so its callbacks know which page they answer and whether a dialog
     * was shown.
     */
    private class SearchResultHandler implements ResultCallback<List<Book>> {

        private int page = 1;
        private boolean showProcess = false;

        public SearchResultHandler(int page, boolean showProcess) {
            this.page = page;
            this.showProcess = showProcess;
        }

        @Override
        public void onStart() throws Exception {
            if (showProcess) {
                showProgressDialog("加载中...");
            }
        }

        @Override
        public void onError(Exception e) throws RuntimeException {
        }

        @Override
        public void onSuccess(List<Book> data) throws Exception {
            // Page 1 replaces the list and later pages append; a top refresh therefore clears old
            // results before new ones arrive.
            if (page == 1) {
                adapter.clearItems();
            }

            // currentPage moves only on a non-empty page: if page 3 comes back empty, it stays at
            // 2 and the next bottom pull asks for page 3 again. Books start with second flag
            // false, which submitSelection reads as not chosen.
            if (data != null && data.size() != 0) {
                currentPage = page;
                for (Book book : data) {
                    adapter.addItem(book,new BooleanFlags(true,false));
                }
            } else {
                // Notifies so that a list cleared for page 1 with no results redraws empty.
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFinish() throws RuntimeException {
            // when nothing was found, recommended books are loaded and that task closes the dialog
            boolean need = false;
            if (adapter != null) {
                // An empty list triggers the fallback load, and need keeps the progress dialog
                // open for that load's onFinally to close.
                if (adapter.getCount() <= 0) {
                    need = true;
                    retryView.setVisibility(View.VISIBLE);
                    loadBookItems();
                } else {
                    retryView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                }
            }
            // Cleared before the fallback load finishes, so the flag covers only the search task.
            loading = false;
            if (showProcess && !need) {
                closeProgressDialog();
            }
            // Both indicators are stopped because the handler does not know which pull started the
            // request.
            resultListView.setBottomRefreshComplete();
            resultListView.setTopRefreshComplete();

        }
    }

    @Override
    public void onTopRefresh() {
        int needLoadPage = 1;
        loadBooks(false, needLoadPage);
    }

    @Override
    public boolean onBottomRefresh() {
        boolean handleRequest = false;
        // Paging is allowed only when the count is a multiple of 25, which is treated as a full
        // last page. For example, 50 items requests page 3, while 37 items means the last page was
        // short and nothing is requested. The return value tells the list whether the pull was
        // taken.
        if ((adapter == null || adapter.getCount() % 25 == 0)
                && retryView.getVisibility() != View.VISIBLE
                && emptyView.getVisibility() != View.VISIBLE) {// 如果有错误,则不允许加载
            int needLoadPage = currentPage + 1;
            loadBooks(false, needLoadPage);
            handleRequest = true;
        }
        return handleRequest;
    }

    private void submitSelection() {

        ArrayList<Book>books=new ArrayList<Book>();
        Book book =null;
        // A book counts as chosen when its second flag is true and its data is a Book.
        for(int i=0;i<adapter.getCount();i++){
            BooleanFlags flags= (BooleanFlags) adapter.getItem(i).getState();
            if (flags!=null){
                boolean choose=flags.getFlagTwo();
                AdapterEntity entity= (AdapterEntity) adapter.getItem(i).getData();
                if(choose&&entity instanceof Book){
                    book=(Book)entity;
                    books.add(book);
                }
            }
        }
        // The result is set only when something is chosen; otherwise the activity finishes without
        // one, so the caller receives RESULT_CANCELED.
        if(books.size()>0){
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("data",books);
            intent.putExtras(bundle);
            this.setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Fallback for an empty search: each BookItem is copied into a new Book (id, title, author,
     * cover, description). The copies replace the list, are unchosen like search results, and
     * reset paging to page 1.
     */
    private void loadBookItems(){
        new UserBookShelfTask(this){
            @Override
            protected void onSuccess(List<BookItem> object) throws Exception {
                List<BookItem>data=object;
                onBookItemsLoaded(data);
            }

            protected  void onBookItemsLoaded(List<BookItem>data)throws Exception{
                super.onSuccess(data);
                if(data != null && data.size() != 0) {
                    currentPage = 1;
                    adapter.clearItems();
                    Book book=null;
                    for (BookItem item : data) {
                        book =new Book();
                        book.setBookID(item.getId());
                        book.setBookTitle(item.getTitle());
                        book.setBookAuthor(item.getAuthor());
                        book.setBookCoverURL(item.getImg());
                        book.setBookDesc(item.getDesc());
                        adapter.addItem(book,new BooleanFlags(true,false));
                    }
                    adapter.notifyDataSetChanged();

                } else {
                    adapter.notifyDataSetChanged();
                }

            }
            @Override
            protected void onException(Exception e) throws RuntimeException {
                // On failure, retry is shown and the empty panel is hidden.
                super.onException(e);
                retryView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Still empty means retry. Otherwise the empty panel is shown above the substitute
                // books with its two texts set. The dialog is closed in either case, including one
                // left open by SearchResultHandler.
                if (adapter.getCount() <= 0) {
                    retryView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    retryView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyTitleText.setText("抱歉，没找到你要的书哦 ⊙︿⊙");
                    emptyTipText.setText("猜你喜欢");
                    emptyTipText.setVisibility(View.VISIBLE);
                }
                closeProgressDialog();
            }
        }.execute();
    }
}
