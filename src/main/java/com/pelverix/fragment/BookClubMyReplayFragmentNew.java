/*
 * Shows the user's replied comments in a pinned-header expandable list, with one group per
 * calendar day. loadComments fetches a page with CommentActionTask. handleCommentPage sorts each
 * comment into a BookCommentGroup, keyed by its yyyyMMdd day string in groupsByDate, and that map
 * is shared across pages so a later page can add to an existing day. pageIndex, isLastPage and
 * isLoading drive pull-to-refresh and load-more. Tapping a child records its group and child
 * positions and opens the discussion detail. A later eventCommentCountChanged event uses those
 * positions to update that comment's reply and praise values on the UI thread.
 */
package com.pelverix.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.UITask;
import com.pelverix.R;
import com.pelverix.activity.DiscussDetailActivity;
import com.pelverix.adapter.BookCommentExpandAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.model.BookCommentGroup;
import com.pelverix.model.BookCommentItem;
import com.pelverix.model.BookCommentNew;
import com.pelverix.service.SettingService;
import com.pelverix.task.bookclub.CommentActionTask;
import com.pelverix.widget.PinnedHeaderExpandableListView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class BookClubMyReplayFragmentNew extends SuperFragment implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener, PinnedHeaderExpandableListView.OnHeaderUpdateListener, PinnedHeaderExpandableListView.OnBottomRefreshListener {

    @InjectView(R.id.act_book_club_create_expand_lv)
    PinnedHeaderExpandableListView replyListView;

    private BookCommentExpandAdapter adapter;

    /**
     * Group position of the child last opened by onChildClick, or -1 until a child is clicked. It
     * is not reset after a reload, so it can point at a different comment once the list changes.
     */
    private volatile int selectedGroupPosition = -1;

    private volatile int selectedChildPosition = -1;

    /**
     * Page number of the last page that returned comments. It is copied from the task's
     * getTargetId() in handleCommentPage, and onLoadMore asks for the page after it.
     */
    private int pageIndex = 1;

    /**
     * Copied from the latest response's isEnd(), even when that page is empty. Once it is true,
     * onLoadMore stops requesting pages.
     */
    private boolean isLastPage = false;

    /**
     * Set at the start of loadComments and cleared only in the task's onFinally, so only one
     * request runs at a time; any overlapping refresh or load-more call is dropped.
     */
    private boolean isLoading = false;

    /**
     * Maps a yyyyMMdd day string to the group already added to the adapter, so comments from the
     * same day stay in one group across pages. It is cleared on a first-page reload and in
     * onDestroyView.
     */
    private volatile Map<String, BookCommentGroup> groupsByDate = new HashMap<>();

    @Override
    protected int getContentView() {
        return R.layout.act_book_club_by_create;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new BookCommentExpandAdapter(getActivity());

        replyListView.setAdapter(adapter);
        replyListView.setOnChildClickListener(this);
        replyListView.setOnGroupClickListener(this);
        // Both onRefresh and onLoadMore are served by this fragment through the same listener.
        replyListView.setOnRefreshListener(this);

        // The first page is loaded with the progress dialog requested.
        loadComments(1,true);

    }
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        if (adapter != null) {
            // The adapter entry wraps the model; getData() is cast to BookCommentItem.
            BookCommentItem bookCommentItem = (BookCommentItem) adapter.getChild(groupPosition, childPosition).getData();
            if (bookCommentItem != null) {

                // The positions are stored before leaving, so a count change reported back through
                // executeEvent can find this row.
                this.selectedGroupPosition = groupPosition;

                this.selectedChildPosition = childPosition;

                Activity activity = getActivity();

                startActivity(DiscussDetailActivity.createChapterIntent(activity, bookCommentItem.getCommentId(), bookCommentItem.getBook().getTitle(), BookClubMyReplayFragmentNew.class.getName())); // 跳转书评详情
            }
        }

        // Returning true consumes the click, even when no adapter exists.
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning false lets the list run its default expand and collapse for the group.
        return false;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {

    }

    @Override
    public void onGroupExpand(int groupPosition) {

    }

    @Override
    public View getPinnedHeader() {
        // A fresh header view is inflated without a parent on every call.
        return getActivity().getLayoutInflater().inflate(R.layout.item_book_comment_group, null);
    }

    @Override
    public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {

    }

    @Override
    public void onRefresh() {
        // A refresh always restarts from page 1; handleCommentPage clears the old groups only when
        // that page has comments.
        loadComments(1, true);
    }

    @Override
    public boolean onLoadMore() {
        boolean flag = false;

        // When more pages exist, this returns true even if loadComments then drops the call
        // because a load is already running.
        if (!this.isLastPage) {
            loadComments(this.pageIndex + 1, false);
            flag = true;
        }

        return flag;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();


        if (adapter != null) {
            // The adapter is released and the day map is cleared, so a recreated view starts with
            // no stale groups.
            adapter.destory();
        }
        groupsByDate.clear();
    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        if (event.getWhat() == SettingService.eventCommentCountChanged) {
            // The event is handled only after a child has been opened from this list.
            if ((this.selectedGroupPosition >= 0) && (this.selectedChildPosition >= 0)) {
                Map<String, String> extraData = event.getExtra();

                // Integer.parseInt throws NumberFormatException if "reply" or "praise" is missing
                // or not numeric; nothing here catches that.
                int commentId = Integer.parseInt(extraData.get("reply"));
                int praise = Integer.parseInt(extraData.get("praise"));

                // The parsed values are passed to the UI task through a Bundle and read back from
                // getExtra() inside run.
                Bundle bd = new Bundle();
                bd.putInt("reply", commentId);
                bd.putInt("praise", praise);

                postRunOnUi(new UITask(getActivity(), bd) {
                    public void run() {
                        int commentId = getExtra().getInt("reply");

                        int praise = getExtra().getInt("praise");
                        // Any failure is caught and only printed, for example stored positions
                        // that no longer exist after a reload, or an empty adapter.
                        try {
                            BookCommentItem comment = (BookCommentItem) BookClubMyReplayFragmentNew.this.adapter.getChild(BookClubMyReplayFragmentNew.this.selectedGroupPosition, BookClubMyReplayFragmentNew.this.selectedChildPosition).getData();

                            // The "reply" value, held in a local named commentId, is written with
                            // setReply and the praise value with setRank.
                            comment.setReply(commentId);

                            comment.setRank(praise);

                            BookClubMyReplayFragmentNew.this.adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    private void loadComments(int pageIndex, boolean showProgress) {
        if (this.isLoading)
            return;
        this.isLoading = true;
        // The progress dialog appears only when it is requested and no error view is attached.
        if (showProgress && isErrorViewDetached()) {
            showProgressDialog("");
        }

        new CommentActionTask(getActivity(), 1, pageIndex) {

            @Override
            protected void onSuccess(BookCommentNew result) throws Exception {
                handleCommentPage((BookCommentNew)result);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                if(this.getTargetId()==1) {
                    showErrorOnGlobalView(e);
                }
            }

            // onSuccess forwards here. The parent's onSuccess is still called first, then any
            // error view is removed.
            protected void handleCommentPage(BookCommentNew bcn) throws Exception {
                super.onSuccess(bcn);
                removeErrorView();
                BookClubMyReplayFragmentNew.this.isLastPage = bcn.isEnd();
                if (adapter != null) {
                    List<BookCommentItem> comments = bcn.getComments();
                    // An empty page changes nothing on later pages and leaves pageIndex where it
                    // was. On the first page it shows the empty view instead.
                    if ((comments != null) && (comments.size() != 0)) {
                        // A response whose getTargetId() is 1 is treated as a first page,
                        // replacing all groups rather than appending to them.
                        if (this.getTargetId() == 1) {
                            adapter.clear();
                            groupsByDate.clear();
                        }
                        BookClubMyReplayFragmentNew.this.pageIndex = this.getTargetId();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                        for (BookCommentItem item : comments) {
                            long mills = item.getDateMills();
                            // The key is the item's local calendar day. Two comments whose millis
                            // fall on the same day produce the same eight-digit string, so they
                            // end up as two children of one group.
                            String dateStr = sdf.format(mills);
                            // An existing group is reused. Otherwise a new group is created from
                            // this item's millis, and the child is added before the group is
                            // registered.
                            BookCommentGroup group = groupsByDate.containsKey(dateStr) ? groupsByDate.get(dateStr) : new BookCommentGroup(mills);
                            group.addItemChild(item,null);

                            // A new day's group is added to the adapter and the map only once,
                            // right after its first child.
                            if(!groupsByDate.containsKey(dateStr)){
                                adapter.addItemGroup(group,null);
                                groupsByDate.put(dateStr,group);
                            }

                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        if(this.getTargetId()==1) {
                            setupEmptyView(R.drawable.without_book_comment, "暂无回复的书评", "", false);
                            showEmptyViewOnGlobal();
                        }
                    }
                }
            }
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();

                // The loading flag is cleared here on both success and failure, which re-enables
                // refresh and load-more.
                isLoading = false;
                closeProgressDialog();
                BookClubMyReplayFragmentNew.this.replyListView.setTopRefreshComplete();
                BookClubMyReplayFragmentNew.this.replyListView.setBottomRefreshComplete();

                // Every group is expanded again after each load, so newly added days appear open.
                for (int i = 0; i < adapter.getGroupCount(); i++)
                    replyListView.expandGroup(i);
            }
        }.execute();
    }
}
