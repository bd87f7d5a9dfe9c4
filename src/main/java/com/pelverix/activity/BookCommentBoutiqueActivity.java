/*
 * Shows a book-comment square: a pull-to-refresh list of paged comments under a header that
 * previews up to three followed books. A second list of every followed book is swapped in by the
 * header's more link. loadComments pages the comment list and keeps requestPage, endReached and a
 * loading flag, while loadFollowBooks fills both the follow adapter and the header slots from a
 * local book scan. The action bar title doubles as the view state: when it equals followTitle, the
 * follow list is showing, and both onGoBack and the back key return to the comment list instead of
 * leaving. Tapping an item opens a web page keyed by the book or comment id, and a comment-count
 * event updates the last tapped comment.
 */
package com.pelverix.activity;

import api.ApiClient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.UITask;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.adapter.BookCommentListAdapter;
import com.pelverix.adapter.FollowBookAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.http.resp.RespURLInfo;
import com.pelverix.model.Book;
import com.pelverix.model.BookClub;
import com.pelverix.model.BookComment;
import com.pelverix.model.BookCommentItem;
import com.pelverix.model.BookCommentNew;
import com.pelverix.model.BookGroup;
import com.pelverix.service.SettingService;
import com.pelverix.task.LocalBookScanTask;
import com.pelverix.task.bookclub.GetBookCommentTask;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.PathUtil;
import com.pelverix.util.PlatformUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 书评广场
 *
 */
public class BookCommentBoutiqueActivity extends SupperActivity implements AdapterView.OnItemClickListener {

    /**
     * Container that receives the retry view and the empty view when the first page fails or comes
     * back empty.
     */
    @InjectView(R.id.act_book_comment_boutique_comment_layout)
    LinearLayout commentLayout;

    @InjectView(R.id.act_book_comment_boutique_comment_list)
    PullToRefreshListView commentList;

    @InjectView(R.id.act_book_comment_boutique_follow_list)
    PullToRefreshListView followList;

    private BookCommentListAdapter commentAdapter;

    private FollowBookAdapter followAdapter;

    public static Intent createIntent(Context context) {
        return new Intent(context, BookCommentBoutiqueActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_comment_boutique;
    }

    /**
     * Kept so the title can be read and changed later; its text tells which list is visible.
     */
    private ActionBarMenu actionBarMenu;

    @Override
    protected ActionBarMenu onActionBarCreate() {
        actionBarMenu = new ActionBarMenu("书评广场");
        return actionBarMenu;
    }

    @Override
    protected void onGoBack() {
        // A title equal to followTitle means the follow list is showing, so going back swaps the
        // lists and restores the title instead of closing.
        if (followTitle.equals(actionBarMenu.getTitle())) {
            actionBarMenu.setTitle(boutiqueTitle);
            followList.setVisibility(View.GONE);
            commentList.setVisibility(View.VISIBLE);
        } else
            super.onGoBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeader();
        commentAdapter = new BookCommentListAdapter(this);
        followAdapter = new FollowBookAdapter(this);
        commentList.setAdapter(commentAdapter);
        followList.setAdapter(followAdapter);
        commentList.setOnItemClickListener(this);
        followList.setOnItemClickListener(this);
        commentList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onTopRefresh() {
                // A top pull reloads page 1 without the progress dialog; onCommentsLoaded clears
                // the adapter for page 1.
                loadComments(false, 1);
            }

            @Override
            public boolean onBottomRefresh() {
                // A bottom pull asks for the page after the last one loaded, so requestPage 3
                // gives page 4. Nothing is requested once the last response was marked as the end.
                if (!endReached)
                    loadComments(false, requestPage + 1);
                return false;
            }
        });
        // Both loads start together; only the comment load can show the progress dialog or a retry
        // view.
        loadComments(true, 1);
        loadFollowBooks();
    }

    @Override
    protected void onRetryButtonClick() {
        // Retry restarts from page 1 and shows the progress dialog.
        loadComments(true, 1);
    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        if (event.getWhat() == SettingService.EVENT_COMMENT_COUNT_UPDATED) {
            // currentPosition is the comment tapped last; if the list no longer reaches that
            // index, the event is ignored.
            if (currentPosition > commentAdapter.getCount() - 1) {
                return;
            }
            Map<String, String> map = event.getExtra();
            // The counts arrive as strings in the event extra and are carried to the UI task in a
            // Bundle.
            int reply = Integer.parseInt(map.get("reply"));
            int praise = Integer.parseInt(map.get("praise"));
            Bundle bundle = new Bundle();
            bundle.putInt("reply", reply);
            bundle.putInt("praise", praise);
            postRunOnUi(new UITask(this, bundle) {
                @Override
                public void run() {
                    int reply = this.getExtra().getInt("reply");
                    int praise = this.getExtra().getInt("praise");
                    Object object = commentAdapter.getItemWrapper(currentPosition).getData();
                    // The counts are written into the item object and the list is redrawn; other
                    // data types are left untouched.
                    if (object instanceof BookComment) {
                        ((BookComment) object).setReplyCount(reply);
                        ((BookComment) object).setPraiseCount(praise);
                        commentAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Title strings compared against the action bar title to tell which list is visible.
     */
    private final String followTitle = "我的关注";

    private final String boutiqueTitle = "书评广场";

    /**
     * Set in onItemClick and read when the count event arrives, so counts go to the comment opened
     * most recently.
     */
    private volatile int currentPosition = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == followList) {
            if (followAdapter == null) {
                return;
            }
            // Tap positions include list headers; subtracting the header count gives the adapter
            // index, and a tap on a header gives a negative index, which is ignored.
            position -= followList.getHeaderViewsCount();
            if (position >= 0) {
                Object object = followAdapter.getItemWrapper(position).getData();
                if (object instanceof BookClub) {
                    BookClub bookclub = (BookClub) object;
                    String url = RespURLInfo.makeCheckTokenUrl("http://m.community.example/client/community/home/",
                            bookclub.getBookId());
                    startActivity(WebViewActivity.newIntent(this, bookclub.getBookTitle(), url, false));
                }
            }
        } else if (parent == commentList) {
            if (commentAdapter == null) {
                return;
            }
            position -= commentList.getHeaderViewsCount();
            if (position >= 0) {
                // Remembered before the page opens so a later count update can find this row.
                currentPosition = position;
                Object object = commentAdapter.getItemWrapper(position).getData();
                if (object instanceof BookCommentItem) {
                    BookCommentItem commentItem = (BookCommentItem) object;
                    String url = RespURLInfo.makeCheckTokenUrl("http://m.community.example/client/community/detail/postId/",
                            commentItem.getCommentId());
                    startActivity(WebViewActivity.newIntent(this, commentItem.getBook().getTitle(), url, false));
                }
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 reacts only to the first press of a held key. Returning true
        // consumes the key, so the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && followTitle.equals(actionBarMenu.getTitle())) {
            actionBarMenu.setTitle(boutiqueTitle);
            followList.setVisibility(View.GONE);
            commentList.setVisibility(View.VISIBLE);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each adapter is destroyed only if it was created.
        if (commentAdapter != null)
            commentAdapter.destroy();
        if (followAdapter != null)
            followAdapter.destroy();
    }

    // -------------------------------------添加头部区域------------------------------------
    private View moreLine;
    private View baseLine;
    private View flagView;
    private TextView goMoreText;
    private LinearLayout bookLayout;

    /**
     * Sends an analytics event whose map has a single entry, keyed by the event name itself.
     */
    private void logEvent(String key, String data) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, data);
        PlatformUtil.onEventWithMap(this, key, map);
    }

    private void initHeader() {
        this.loadInflater();
        // The header is inflated with no parent and added as a non-selectable header, so comment
        // positions start after it.
        View headerView = inflater.inflate(R.layout.header_book_comment_boutique, null);
        moreLine = headerView.findViewById(R.id.header_comment_boutique_more_line);
        baseLine = headerView.findViewById(R.id.header_comment_boutique_base_line);
        flagView = headerView.findViewById(R.id.header_comment_boutique_flag);
        goMoreText = (TextView) headerView.findViewById(R.id.header_comment_boutique_go_more);
        bookLayout = (LinearLayout) headerView.findViewById(R.id.header_comment_boutique_book_layout);
        goMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title change records the switch to the follow list; onGoBack and onKeyDown
                // read it later.
                actionBarMenu.setTitle(followTitle);
                commentList.setVisibility(View.GONE);
                followList.setVisibility(View.VISIBLE);
                logEvent("Comment_More_Click", "更多我的关注点击数");
            }
        });
        commentList.addHeaderView(headerView, null, false);
    }

    // ------------------------------------加载热门评论---------------------------------
    private boolean endReached = false;
    private boolean loading = false;
    private int requestPage = 1;

    private void loadComments(final boolean isShow, final int pageId) {
        // A call made while a request is running is dropped, so a pull during loading does
        // nothing; onFinally clears the flag.
        if (loading)
            return;
        loading = true;
        // The dialog appears only when the caller asks for it and no retry view is showing.
        if (isShow && retryViewIsHide())
            showProgressDialog("");
        GetBookCommentTask commentTask = new GetBookCommentTask(this, pageId) {
            @Override
            protected boolean isOpened() {
                return false;
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // Only a failed first page shows the retry view; a failed later page just ends the
                // refresh.
                if (getCommentId() == 1)
                    addRetryView(commentLayout, e);
            }

            @Override
            protected void onSuccess(BookCommentNew t) throws Exception {
                BookCommentNew bookComment = t;
                // onSuccess hands off to onCommentsLoaded, which calls the parent onSuccess before
                // updating the list.
                this.onCommentsLoaded(bookComment);
            }

            protected void onCommentsLoaded(BookCommentNew bookComments) throws Exception {
                super.onSuccess(bookComments);
                removeRetryView();
                // endReached is set even when the page is empty, so an empty last page stops
                // further bottom loads.
                endReached = bookComments.isEnd();
                if (commentAdapter == null)
                    return;
                List<BookCommentItem> items = bookComments.getComments();
                if (items == null || items.size() == 0) {
                    // An empty first page shows the empty view; an empty later page leaves the
                    // list unchanged.
                    if (getCommentId() == 1) {
                        setEmptyViewParam("抱歉o(╯□╰)o", "还没有相关内容哟");
                        addEmptyView(commentLayout);
                    }
                    return;
                }
                baseLine.setVisibility(View.VISIBLE);
                flagView.setVisibility(View.VISIBLE);
                // Page 1 replaces the list and later pages append. requestPage advances only after
                // a page with items: loading page 2 with five items appends them and sets
                // requestPage to 2.
                if (getCommentId() == 1)
                    commentAdapter.clearItems();
                requestPage = getCommentId();
                for (BookCommentItem item : items) {
                    commentAdapter.addItem(item, null);
                }
                commentAdapter.notifyDataSetChanged();
                logEvent("Comment_Request", "COMMENT_REQUEST_PAGE = " + requestPage);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Runs after success or failure. It clears the lock, closes the dialog and ends
                // both refresh indicators so the list can be pulled again.
                loading = false;
                closeProgressDialog();
                commentList.setTopRefreshComplete();
                commentList.setBottomRefreshComplete();
            }
        };
        commentTask.execute();
    }

    // ------------------------------------扫描关注的书籍---------------------------------
    private void loadFollowBooks() {
        LocalBookScanTask localBookScanTask = new LocalBookScanTask(this, new BookGroup(-1, ""), false, null, false) {
            @Override
            protected void onSuccess(List<Book> t) throws Exception {
                this.onBooksLoaded(t);
            }

            protected void onBooksLoaded(List<Book> data) throws Exception {
                super.onSuccess(data);
                if (data == null || data.size() == 0)
                    return;
                int followSize = 0;
                for (int i = 0; i < data.size(); i++) {
                    Book item = data.get(i);
                    // Skips imported books, books with a pending import file, and books whose path
                    // is empty or ends in .txt, .epub or .pdf; the rest count as followed club
                    // books.
                    if (item.isImportedBook())
                        continue;
                    if (StringUtil.isNotEmpty(item.getTmpImportFilePath()))
                        continue;
                    // The path is lowercased so the extension test ignores case; for example,
                    // BOOK.EPUB is excluded.
                    String path = StringUtil.toLowerCase(PathUtil.getEpubBookPath(item));
                    if (!path.isEmpty() && (!path.endsWith(".txt") && !path.endsWith(".epub") && !path.endsWith(".pdf"))) {
                        BookClub book = new BookClub();
                        book.setCartoon(item.isCartoonBook());
                        book.setBookId(item.getBookID());
                        book.setBookTitle(item.getBookTitle());
                        book.setBookCoverURL(item.getBookCoverURL());
                        followAdapter.addItem(book, null);
                        // followSize counts only the books kept, so the header slots fill in order
                        // with the first three kept books.
                        bindFollowBook(followSize, book);
                        followSize++;
                    }
                }
                followAdapter.notifyDataSetChanged();
                bookLayout.setVisibility(View.VISIBLE);
                // The more link appears only with four or more followed books, since the header
                // already shows three.
                if (followAdapter.getCount() > 3) {
                    goMoreText.setVisibility(View.VISIBLE);
                    moreLine.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
            }
        };
        localBookScanTask.execute();
    }

    private void bindFollowBook(int followSize, final BookClub book) {
        // Only indices 0 to 2 are bound to header slots, and later books appear only in the follow
        // list. In each slot the first child is the cover and the second is the title.
        if (followSize <= 2) {
            LinearLayout child = (LinearLayout) bookLayout.getChildAt(followSize);
            child.setVisibility(View.VISIBLE);
            ImageView coverView = (ImageView) child.getChildAt(0);
            TextView titleView = (TextView) child.getChildAt(1);
            titleView.setText(book.getBookTitle().trim());
            loadBookCover(book.getBookCoverURL(), coverView);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = RespURLInfo.makeCheckTokenUrl("http://m.community.example/client/community/home/",
                            book.getBookId());
                    startActivity(WebViewActivity.newIntent(BookCommentBoutiqueActivity.this, book.getBookTitle(), url, false));
                }
            });
        }
    }

    private void loadBookCover(String coverUrl, ImageView imageView) {
        // An empty URL, or any exception while building the CDN URL or starting the load, falls
        // back to the default cover; the same drawable is also the loader's placeholder.
        if (StringUtil.isEmpty(coverUrl)) {
            imageView.setImageResource(R.drawable.ic_book_default);
        } else {
            try {
                String appendUrl = ApiClient.appendUrlForCDN(coverUrl);
                ImageLoaderUtil.displayDefaultImage(appendUrl, appendUrl, imageView, R.drawable.ic_book_default);
            } catch (Exception e) {
                imageView.setImageResource(R.drawable.ic_book_default);
            }
        }
    }

}
