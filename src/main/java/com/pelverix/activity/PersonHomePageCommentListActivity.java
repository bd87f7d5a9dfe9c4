/*
 * Shows a paged list of one user's comments with pull-to-refresh at the top and load-more at the
 * bottom. Pulling down reloads page 1. Pulling up asks for page + 1 until the server reports the
 * end. isLoading drops any request made while one is already running. The page field advances only
 * when a non-empty page arrives, and page 1 replaces the adapter's items while later pages are
 * appended.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.R;
import com.pelverix.adapter.PersonCommentListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.http.resp.RespURLInfo;
import com.pelverix.model.PHCommentInfo;
import com.pelverix.model.PersonHomePageListResult;
import com.pelverix.model.User;
import com.pelverix.task.PersonHomePageCommentListTask;
import com.pelverix.util.AppPreferences;

import java.util.List;

import roboguice.inject.InjectView;

public class PersonHomePageCommentListActivity extends SupperActivity implements AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener {

    public static Intent createIntent(Context context, String userId) {
        Intent intent = new Intent(context, PersonHomePageCommentListActivity.class);
        intent.putExtra("userId", userId);
        return intent;
    }

    @InjectView(R.id.act_ph_comment_list)
    PullToRefreshListView listView;

    private PersonCommentListAdapter adapter;

    private String userId;

    private boolean isSelf;

    /**
     * Set from each result; once true, onBottomRefresh stops requesting further pages.
     */
    private boolean isEnd;

    /**
     * Guards loadComments so that only one request is in flight; it is reset in onFinally.
     */
    private boolean isLoading;

    /**
     * Last page that actually returned comments; onBottomRefresh requests the one after it.
     */
    private int page = 1;

    @Override
    protected int getContentView() {
        return R.layout.act_ph_comment;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        // The user id is read here rather than in onCreate because the title, which differs for
        // one's own comments, is built from it.
        userId = getIntent().getStringExtra("userId");
        User user = AppPreferences.getLoginUser();
        if (user != null) {
            isSelf = userId.equals(user.getUserID());
        }
        String title = isSelf ? "我的评论" : "TA的评论";
        return new ActionBarMenu(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new PersonCommentListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);

        loadComments(page, true);
    }

    @Override
    public void onTopRefresh() {
        page = 1;
        loadComments(page, false);
    }

    @Override
    public boolean onBottomRefresh() {
        if (!isEnd) {
            loadComments(page + 1, false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The page parameter hides the field of the same name; the field is updated only in onResult,
     * from the task's own page.
     */
    private void loadComments(final int page, final boolean showProgress) {
        if (!isLoading) {
            isLoading = true;
            new PersonHomePageCommentListTask(this, userId, page) {

                @Override
                protected void onSuccess(Object o) throws Exception {
                    onResult((PersonHomePageListResult) o);
                }

                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    if (showProgress) {
                        showProgressDialog("正在加载...");
                    }
                }

                protected void onResult(PersonHomePageListResult result) throws Exception {
                    super.onSuccess(result);
                    // The end flag is updated even when the page is empty, but an empty page
                    // leaves both the items and the page counter as they were.
                    isEnd = result.isEnd();
                    List<PHCommentInfo> list = result.getTrans();
                    if (list != null && list.size() != 0) {
                        PersonHomePageCommentListActivity.this.page = getPage();
                        // A first-page result replaces the list, which makes a top refresh reload
                        // it; later pages are appended.
                        if (getPage() == 1) {
                            adapter.clearItems();
                        }
                        for (PHCommentInfo commentInfo : list) {
                            adapter.addItem(commentInfo, null);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    if (showProgress) {
                        closeProgressDialog();
                    }
                    isLoading = false;
                    // Both refresh indicators are cleared after any request. A call dropped by the
                    // isLoading guard therefore has its indicator cleared when the running request
                    // finishes.
                    listView.setTopRefreshComplete();
                    listView.setBottomRefreshComplete();
                }
            }.execute();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Header views are counted in list positions and subtracted to reach the adapter index.
        int newIndex = i - listView.getHeaderViewsCount();
        if (newIndex >= 0) {
            PHCommentInfo info = (PHCommentInfo) adapter.getItemWrapper(newIndex).getData();
            openComment(info);
        }
    }

    /**
     * Uses the same type mapping as the profile page: 0 and 1 open a web page, 2 and 3 open the
     * discussion comment view, and any other type opens the special view with its chapter name.
     */
    private void openComment(PHCommentInfo commentInfo) {
        if (commentInfo != null) {
            int commentType = commentInfo.getCommentType();
            String commentId = commentInfo.getId();
            Intent intent;
            String sourceClass = PersonHomePageCommentListActivity.class.getName();
            if (commentType == 0 || commentType == 1) {
                String checkUrl = "http://m.reader.example/client/community/detail/postId/";
                String url = RespURLInfo.makeCheckTokenUrl(checkUrl, commentId);
                intent = WebViewActivity.newIntent(this, commentInfo.getName(), url, false);
            } else if (commentType == 2 || commentType == 3) {
                intent = DiscussDetailActivity.createCommentIntent(this, commentId, sourceClass);
            } else {
                intent = DiscussDetailActivity.createSpecialIntent(this, commentId, commentInfo.getChapterName(), sourceClass);
            }
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.destroy();
        }
    }
}
