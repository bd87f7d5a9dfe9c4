/*
 * Lists the user's own published comments in a pinned-header expandable list, grouped by calendar
 * day. loadPage fetches a page through CommentActionTask. Page 1 clears the adapter and
 * groupsByDate, and each item is filed under its yyyyMMdd key, so items from later pages join day
 * groups that already exist. After every request, success or failure, all groups are expanded and
 * the refresh indicators reset. A child click records selectedGroup and selectedChild and opens
 * the comment's web page, and a later reply/praise event updates that child; bindGroupView labels
 * the pinned header as today, yesterday or a full date.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.UITask;
import com.pelverix.R;
import com.pelverix.activity.WebViewActivity;
import com.pelverix.adapter.BookCommentExpandAdapter2;
import com.pelverix.base.SuperFragment;
import com.pelverix.http.resp.RespURLInfo;
import com.pelverix.model.BookCommentGroup;
import com.pelverix.model.BookCommentItem;
import com.pelverix.model.BookCommentNew;
import com.pelverix.service.SettingService;
import com.pelverix.task.bookclub.CommentActionTask;
import com.pelverix.widget.PinnedHeaderExpandableListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 我的发表
 */
public class BookClubMyCommentFragmentNew extends SuperFragment
        implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener, ExpandableListView.OnGroupCollapseListener,
        ExpandableListView.OnGroupExpandListener,
        PinnedHeaderExpandableListView.OnHeaderUpdateListener,
        PinnedHeaderExpandableListView.OnBottomRefreshListener {

    /**
     * Filled by RoboGuice from the act_book_club_by_create layout returned by getContentView.
     */
    @InjectView(R.id.act_book_club_create_expand_lv)
    PinnedHeaderExpandableListView expandableList;

    private BookCommentExpandAdapter2 groupAdapter;

    /**
     * Last page that came back with items; bottom refresh requests the page after it.
     */
    private int pageIndex = 1;
    private boolean reachedEnd = false;
    private boolean loading = false;
    /**
     * Maps each yyyyMMdd key to the group already added to the adapter. It must stay in step with
     * the adapter, so both are cleared together on page 1, and the map is also cleared in
     * onDestroyView.
     */
    private volatile Map<String, BookCommentGroup> groupsByDate = new HashMap<String, BookCommentGroup>();

    /**
     * Both stay -1 until a child is clicked, and the count event is ignored until then.
     */
    private volatile int selectedGroup = -1;
    private volatile int selectedChild = -1;

    @Override
    protected int getContentView() {
        return R.layout.act_book_club_by_create;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        groupAdapter = new BookCommentExpandAdapter2(getActivity());
        expandableList.setAdapter(groupAdapter);
        expandableList.setOnChildClickListener(this);
        expandableList.setOnGroupClickListener(this);
        // The first page loads with a dialog right after the adapter is attached; the refresh
        // listener is registered afterwards.
        loadPage(1, true);
        // 设置刷新回调
        expandableList.setOnRefreshListener(this);
    }

    @Override
    public void onRetry() {
        // Retry reloads page 1 without a dialog.
        loadPage(1, false);
    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        //监听回复或点赞数量变化事件
        if (event.getWhat() == SettingService.eventReplyPraiseCountChanged && selectedGroup >= 0 && selectedChild >= 0) {
            Map<String, String> extra = (Map<String, String>) event.getExtra();
            final int replyCount = Integer.parseInt(extra.get("reply"));
            final int praiseCount = Integer.parseInt(extra.get("praise"));
            final Bundle bundle = new Bundle();
            bundle.putInt("reply", replyCount);
            bundle.putInt("praise", praiseCount);
            postRunOnUi(new UITask(getActivity(), bundle) {
                @Override
                public void run() {
                    Bundle bundle = getExtra();
                    int replyCount = bundle.getInt("reply");
                    int praiseCount = bundle.getInt("praise");
                    // Any exception from the lookup, the cast or the setters is caught and
                    // printed, so a failed lookup only skips the update.
                    try {
                        BookCommentItem bookCommentItem = (BookCommentItem) groupAdapter.
                                getChild(selectedGroup, selectedChild).getData();
                        bookCommentItem.setReply(replyCount);
                        bookCommentItem.setRank(praiseCount);
                        groupAdapter.notifyDataSetChanged();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (groupAdapter != null) {
            groupAdapter.destory();
        }
        groupsByDate.clear();
    }

    private void loadPage(final int targetId, boolean isShowDialog) {
        if (!loading) {
            // loading is set before the task is built, so a second call during the request is
            // dropped; onFinally clears it.
            loading = true;
            if (isShowDialog && isErrorViewDetached()) {
                showProgressDialog("");
            }
            // getTargetId inside the callbacks returns the page number passed here.
            new CommentActionTask(getActivity(), 0, targetId) {
                @Override
                protected void onSuccess(BookCommentNew o) throws Exception {
                    handleComments((BookCommentNew) o);
                }

                protected void handleComments(BookCommentNew bcn) throws Exception {
                    super.onSuccess(bcn);
                    removeErrorView();
                    reachedEnd = bcn.isEnd();
                    if (groupAdapter != null) {
                        List<BookCommentItem> dataList = bcn.getComments();
                        if (dataList != null && dataList.size() != 0) {
                            // Page 1 resets both the adapter and the day map so refreshed items
                            // are not merged into old groups.
                            if (getTargetId() == 1) {
                                groupAdapter.clear();
                                groupsByDate.clear();
                            }
                            pageIndex = getTargetId();
                            // yyyyMMdd is the day key, so two comments made at different hours of
                            // the same day share one group. A new group takes the date of the
                            // first item that creates it.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                            for (BookCommentItem item : dataList) {
                                long comDate = item.getDateMills();
                                String key = sdf.format(comDate);
                                BookCommentGroup group = null;
                                if (groupsByDate.containsKey(key)) {
                                    group = groupsByDate.get(key);
                                } else {
                                    group = new BookCommentGroup(comDate);
                                }
                                group.addItemChild(item, null);
                                // After the child is added, a group is registered in the adapter
                                // and the map only the first time its key appears; an existing
                                // group just grows.
                                if (!groupsByDate.containsKey(key)) {
                                    groupAdapter.addItemGroup(group, null);
                                    groupsByDate.put(key, group);
                                }
                            }
                            groupAdapter.notifyDataSetChanged();
                        } else if (getTargetId() == 1) {
                            setupEmptyView(R.drawable.without_book_comment, "暂无发布的书评", "", false);
                            showEmptyViewOnGlobal();
                        }
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    loading = false;
                    closeProgressDialog();
                    expandableList.setTopRefreshComplete();
                    expandableList.setBottomRefreshComplete();
                    // Every group is expanded after each request, including failed ones, so all
                    // day groups stay open.
                    for (int i = 0; i < groupAdapter.getGroupCount(); i++) {
                        expandableList.expandGroup(i);
                    }
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                    // Only a first-page failure replaces the screen with the error view.
                    if (this.getTargetId() == 1) {
                        showErrorOnGlobalView(e);
                    }
                }
            }.execute();
        }
    }


    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if (groupAdapter != null) {
            // Each child's data is assumed to be a BookCommentItem. The indices are stored before
            // the web page opens so the count event can find the item later.
            BookCommentItem bookCommentItem = (BookCommentItem) groupAdapter.getChild(groupPosition, childPosition).getData();
            if (bookCommentItem != null) {
                selectedGroup = groupPosition;
                selectedChild = childPosition;
                String url = RespURLInfo.makeCheckTokenUrl("http://m.reader.example/client/community/detail/postId/", bookCommentItem.getCommentId());
                startActivity(WebViewActivity.newIntent(getActivity(), bookCommentItem.getBook().getTitle(), url, false));
            }
        }
        // Returning true marks the child click as handled.
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning false leaves the default expand and collapse behaviour in place.
        return false;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {

    }

    @Override
    public void onGroupExpand(int groupPosition) {

    }

    @Override
    public View hideRetryButton() {
        // Inflates item_book_comment_group with no parent, producing the view whose
        // item_book_comment_group_tv bindGroupView later fills.
        return getActivity().getLayoutInflater().inflate(R.layout.item_book_comment_group, null);
    }

    @Override
    public void bindGroupView(View groupView, int groupPosition) {
        //绑定数据到view
        if (this.groupAdapter.getGroupCount() > 0) {
            // A negative position is clamped to 0, so the first group's date is shown.
            if (groupPosition < 0) {
                groupPosition = 0;
            }
            TextView groupTV = (TextView) groupView
                    .findViewById(R.id.item_book_comment_group_tv);
            //取group 的数据
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            BookCommentGroup group = (BookCommentGroup) groupAdapter.getGroup(groupPosition).getData();
            // Dates are compared as eight-digit yyyyMMdd integers, which fit below int's maximum;
            // createDate holds today's value.
            long createDate = Integer.parseInt(sdf.format(new Date(System.currentTimeMillis())));
            // 按日历日取昨天，跨月跨年时也成立
            long yesterdayDate = Integer.parseInt(sdf.format(new Date(System.currentTimeMillis() - 24L * 60 * 60 * 1000)));
            String bookCommentDateStr = sdf.format(new Date(group.getDate()));
            long bookCommentDate = Integer.parseInt(bookCommentDateStr);
            String date = "";
            if (createDate == bookCommentDate) {
                date = "今天";
            } else if (bookCommentDate == yesterdayDate) {
                date = "昨天";
            } else {
                // Older days are split into year, month and day substrings of the yyyyMMdd key and
                // joined with 年, 月 and 日.
                date = bookCommentDateStr.substring(0, 4) + "年" + bookCommentDateStr.substring(4, 6) + "月"
                        + bookCommentDateStr.substring(6) + "日";
            }
            groupTV.setText(date);
        }
    }

    @Override
    public void onTopRefresh() {
        // Top refresh reloads page 1 and, unlike retry, asks for the progress dialog.
        loadPage(1, true);
    }

    @Override
    public boolean onBottomRefresh() {
        boolean hasMore = false;
        // Returns true when the next page was requested and false once reachedEnd is set; loadPage
        // still drops the call while a load is running.
        if (!this.reachedEnd) {
            this.loadPage(this.pageIndex + 1, false);
            hasMore = true;
        }
        return hasMore;
    }
}
