/*
 * Shows a pull-to-refresh list of either posts or book comments inside BookClubSpecialActivity.
 * onCreate picks the mode and sort order from the activity and the "tab_name" argument. onResume,
 * top refresh and bottom refresh all go through loadData with a page number, which routes to
 * loadPostPage or loadCommentPage; each runs a task whose callbacks fill the shared
 * BookPostAdapter. The loading flag, pageIndex and reachedEnd are shared by these paths: page 1
 * replaces the list, later pages append, and bottom refresh requests pageIndex + 1 until a
 * response reports the end. A row click records selectedPosition and opens a detail screen, and a
 * later reply/praise count event updates the item at that position.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.core.UITask;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.BookClubSpecialActivity;
import com.pelverix.activity.DiscussDetailActivity;
import com.pelverix.activity.WebViewActivity;
import com.pelverix.adapter.BookPostAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.enums.CommentOrderType;
import com.pelverix.enums.PostOrderType;
import com.pelverix.enums.Orderable;
import com.pelverix.http.resp.RespURLInfo;
import com.pelverix.model.BookCommentItem;
import com.pelverix.model.BookCommentNew;
import com.pelverix.model.BookPost;
import com.pelverix.model.BookPostItem;
import com.pelverix.service.SettingService;
import com.pelverix.task.bookclub.GetBookPostTask;
import com.pelverix.task.bookclub.GetCommentByTypeTask;

import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;
import com.pelverix.adapter.AdapterItem2;

public class BookClubCommentFragment extends SuperFragment implements AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener {

    /**
     * Filled by RoboGuice from the layout returned by getContentView, so that layout must contain
     * act_book_club_list_view before onViewCreated and the task callbacks use it.
     */
    @InjectView(R.id.act_book_club_list_view)
    PullToRefreshListView commentList;

    /**
     * 适配器
     */
    private BookPostAdapter commentAdapter;

    /**
     * 当前位置
     */
    private volatile int selectedPosition = 0;

    /**
     * 评论区/分享区标识
     */
    private boolean postMode = false;

    /**
     * Last page that came back with items; it starts at 1 and bottom refresh asks for pageIndex +
     * 1. It is only updated when a page returns a non-empty list, so an empty later page leaves it
     * unchanged.
     */
    private int pageIndex = 1;

    /**
     * 是否在加载中
     */
    private boolean loading = false;

    /**
     * 是否到达末尾
     */
    private boolean reachedEnd = false;

    /**
     * Set only in comment mode, from the hosting activity; bookKey receives the book title.
     */
    private String bookId, bookKey;


    @Override
    protected int getContentView() {
        return R.layout.act_book_club_refresh_list_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an arguments bundle, index stays -1, and that value is what reaches the order
        // type's create method.
        int index = -1;
        // Bundle.getInt returns 0 when "tab_name" is absent from a bundle that does exist.
        if (getArguments() != null) index = getArguments().getInt("tab_name");
        // The host must be a BookClubSpecialActivity or this cast throws ClassCastException;
        // isSeekMode true selects post mode.
        postMode = ((BookClubSpecialActivity) getActivity()).isSeekMode();
        // PostOrderType is used for posts and CommentOrderType for comments; both are held as
        // Orderable and passed to the matching task.
        if (postMode) {
            orderType = PostOrderType.create(index);
        } else {
            bookId = ((BookClubSpecialActivity) getActivity()).getBookId();
            bookKey = ((BookClubSpecialActivity) getActivity()).getBookTitle();
            orderType = CommentOrderType.create(index);
        }
    }

    /**
     * 排序方式
     */
    private Orderable orderType;

    private TextView footerView;

    /**
     * Builds the "all shown" footer, which stays GONE until a bottom refresh finds reachedEnd with
     * a non-empty list.
     */
    private void initFooterView() {
        footerView = new TextView(getActivity());
        // The footer is 40dp tall and fills the list width, with its text pushed down by 8dp of
        // top padding.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil
                .dip2px(getActivity(), 40));
        footerView.setLayoutParams(layoutParams);
        footerView.setGravity(Gravity.CENTER_HORIZONTAL);
        footerView.setPadding(0, ScreenUtil.dip2px(getActivity(), 8), 0, 0);
        footerView.setText("已显示全部");
        footerView.setTextColor(0xFF919191);
        footerView.setBackgroundResource(R.color.global_bg);
        footerView.setVisibility(View.GONE);
        // The footer is added with no data and as not selectable, so tapping it does not act as a
        // list item.
        commentList.addFooterView(footerView, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The footer is added before setAdapter, an order older ListView versions require.
        initFooterView();
        commentAdapter = new BookPostAdapter(getActivity());
        commentList.setAdapter(commentAdapter);
        commentList.setOnRefreshListener(this);
        commentList.setOnItemClickListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Page 1 is reloaded with a dialog on each resume only while the adapter holds fewer than
        // 40 items. For example, with 25 items the list is replaced by a fresh page 1, while with
        // 40 or more the scrolled list is kept.
        if (commentAdapter != null && commentAdapter.getCount() < 40) {
            loadData(1, true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the list position to an adapter index by subtracting header rows; for example,
        // position 3 with one header gives index 2, and a negative result means a header was
        // tapped.
        selectedPosition = position - commentList.getHeaderViewsCount();
        if (selectedPosition >= 0) {

            AdapterItem2 ai2 = commentAdapter.getAdapterItem(selectedPosition);
            if (ai2 != null) {

                Object data = ai2.getData();
                // The default source id is replaced by the concrete fragment's class name, which
                // is passed along in the detail intent.
                String fromId = Location.any.getUri();
                if (this instanceof BookClubCommentFragmentChild) {
                    fromId = BookClubCommentFragmentChild.class.getName();
                } else if (this instanceof BookClubCommentFragment) {
                    fromId = BookClubCommentFragment.class.getName();
                }

                // Post items open DiscussDetailActivity by post id. Comment items open
                // WebViewActivity on a token-checked URL built from the comment id, titled with
                // the book's title.
                if (data instanceof BookPostItem) {
                    BookPostItem bookPostItem = (BookPostItem) data;
                    startActivity(DiscussDetailActivity.createCommentIntent(getActivity(), bookPostItem.getPostId(), fromId));

                } else if (data instanceof BookCommentItem) {

                    BookCommentItem bookCommentItem = (BookCommentItem) data;

                    String url = RespURLInfo.makeCheckTokenUrl("http://m.reader.example/client/community/detail/postId/", bookCommentItem.getCommentId());
                    startActivity(WebViewActivity.newIntent(getActivity(), bookCommentItem.getBook().getTitle(), url, false));
                }
            }
        }
    }


    @Override
    public void onTopRefresh() {
        // Top refresh asks for page 1 without a dialog; on success the current items are replaced.
        loadData(1, false);
    }

    @Override
    public boolean onBottomRefresh() {
        // Returns true when a next-page load was requested. At the end it returns false and shows
        // the footer only if the list has items. loadData still ignores the call while a request
        // is running.
        boolean hasMore = false;
        if (this.reachedEnd) {
            if (commentAdapter.getCount() > 0) {
                footerView.setVisibility(View.VISIBLE);
            }
        } else {
            this.loadData(this.pageIndex + 1, false);
            hasMore = true;
        }
        return hasMore;
    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        //监听回复或点赞数量变化事件
        if (event.getWhat() == SettingService.eventReplyPraiseCountChanged
                && selectedPosition <= commentAdapter.getCount() - 1) {
            // This runs only when selectedPosition is within the current adapter count. The
            // "reply" and "praise" extras arrive as strings, and a missing or non-numeric value
            // makes Integer.parseInt throw NumberFormatException.
            Map<String, String> extra = (Map<String, String>) event.getExtra();
            final int replyCount = Integer.parseInt(extra.get("reply"));
            final int praiseCount = Integer.parseInt(extra.get("praise"));
            // The parsed counts travel in a Bundle given to the UITask and are read back through
            // getExtra inside run.
            final Bundle bundle = new Bundle();
            bundle.putInt("reply", replyCount);
            bundle.putInt("praise", praiseCount);
            postRunOnUi(new UITask(getActivity(), bundle) {
                @Override
                public void run() {
                    Bundle bundle = getExtra();
                    int replyCount = bundle.getInt("reply");
                    int praiseCount = bundle.getInt("praise");
                    // selectedPosition is read again when the task runs. Post items get reply and
                    // praise counts; comment items store the praise count through setRank.
                    Object data = commentAdapter.getAdapterItem(selectedPosition).getData();
                    if (data instanceof BookPostItem) {
                        ((BookPostItem) data).setReplyCount(replyCount);
                        ((BookPostItem) data).setPraiseCount(praiseCount);
                    } else if (data instanceof BookCommentItem) {
                        ((BookCommentItem) data).setReply(replyCount);
                        ((BookCommentItem) data).setRank(praiseCount);
                    }

                    // Redraws the rows so the new counts appear without reloading.
                    commentAdapter.notifyDataSetChanged();
                }
            });
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (commentAdapter != null) {
            // The adapter is released when the fragment is destroyed; it is null if the view was
            // never created.
            commentAdapter.destroy();
        }
    }

    /**
     * targetId is the page number. The call is dropped while a request is in flight. The dialog
     * appears only when requested, when the fragment is visible to the user and when no error view
     * is attached.
     */
    private void loadData(final int targetId, boolean isShowDialog) {
        if (!loading) {
            if (isShowDialog && getUserVisibleHint() && isErrorViewDetached()) {
                showProgressDialog("加载中...");
            }
            if (postMode) {
                loadPostPage(targetId);
            } else {
                loadCommentPage(targetId);
            }
        }
    }

    private void loadPostPage(final int targetId) {
        new GetBookPostTask(getActivity(), targetId, orderType) {

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                // loading is set only once the task starts, and onFinally clears it for both
                // success and failure.
                loading = true;
            }

            @Override
            protected void onSuccess(BookPost o) throws Exception {
                handlePosts((BookPost) o);
            }

            /**
             * 处理帖子列表
             */
            protected void handlePosts(BookPost p) throws Exception {
                super.onSuccess(p);
                removeErrorView();
                removeEmptyView();
                // reachedEnd is taken from every response, including an empty one.
                reachedEnd = p.isEnd();
                if (commentAdapter != null) {
                    List<BookPostItem> dataList = p.getPosts();
                    if (dataList != null && dataList.size() != 0) {
                        // Page 1 clears the old items so a refresh replaces the list, while later
                        // pages append to it.
                        if (getPageNo() == 1) {
                            commentAdapter.clearItems();
                        }
                        // pageIndex follows the page this task requested, and only when that page
                        // had items.
                        pageIndex = getPageNo();
                        for (BookPostItem item : dataList) {
                            commentAdapter.addItem(item, null);
                        }
                        commentAdapter.notifyDataSetChanged();
                    } else if (getPageNo() == 1) {
                        fillEmptyView("抱歉o(╯□╰)o", "还没有相关内容哟");
                        showEmptyViewOnGlobal();
                    }
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // Only a failed first page replaces the screen with the error view; a failed later
                // page keeps the items already shown.
                if (getPageNo() == 1) {
                    showErrorOnGlobalView(e);
                }

            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Both refresh indicators are completed, whichever one started this load.
                commentList.setTopRefreshComplete();
                commentList.setBottomRefreshComplete();
                closeProgressDialog();
                loading = false;
            }

            @Override
            protected boolean isOpened() {
                return false;
            }
        }.execute();
    }

    private void loadCommentPage(final int targetId) {

        // With no book id, the dialog that loadData may have opened is closed and no request is
        // made, so loading stays false.
        if (StringUtil.isEmpty(bookId)) {
            closeProgressDialog();
            return;
        }

        new GetCommentByTypeTask(getActivity(), bookId, orderType, targetId) {

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                loading = true;
            }

            @Override
            protected void onSuccess(BookCommentNew o) throws Exception {
                handleComments((BookCommentNew) o);
            }

            /**
             * 处理评论数据
             */
            protected void handleComments(BookCommentNew bcn) throws Exception {
                // Same flow as the post path, for BookCommentItem; an empty first page shows the
                // no-comments view with its drawable.
                super.onSuccess(bcn);
                removeErrorView();
                removeEmptyView();
                reachedEnd = bcn.isEnd();
                if (commentAdapter != null) {
                    List<BookCommentItem> dataList = bcn.getComments();
                    if (dataList != null && dataList.size() != 0) {
                        if (getPageNo() == 1) {
                            commentAdapter.clearItems();
                        }
                        pageIndex = getPageNo();
                        for (BookCommentItem item : dataList) {
                            commentAdapter.addItem(item, null);
                        }
                        commentAdapter.notifyDataSetChanged();
                    } else if (getPageNo() == 1) {
                        setupEmptyView(R.drawable.without_book_comment, "该书暂无评论", "立即评论一下吧", false);
                        showEmptyViewOnGlobal();
                    }
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                commentList.setTopRefreshComplete();
                commentList.setBottomRefreshComplete();
                closeProgressDialog();
                loading = false;
            }

            @Override
            protected boolean isOpened() {
                return false;
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                if (getPageNo() == 1) {
                    showErrorOnGlobalView(e);
                }
            }
        }.execute();
    }

}
