/*
 * Lists the reviews of the book whose id arrives in the launching intent and offers a button to
 * write a new one. onCreate attaches an empty CommentsListAdapter, then loadComments runs
 * CommentsLoadTask and fills the adapter from its result. The add button forwards the same book
 * extras to CommentsAddActivity.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.adapter.CommentsListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Comments;
import com.pelverix.task.CommentsLoadTask;

import java.util.List;

import roboguice.inject.InjectView;

public class CommentsListActivity extends SupperActivity implements View.OnClickListener {

    @InjectView(R.id.act_comments_listview)
    ListView commentList;

    @InjectView(R.id.act_comments_list_add_comments)
    View addCommentView;

    /**
     * Created in onCreate before loadComments runs, since the task's callback writes into it.
     */
    CommentsListAdapter adapter=null;


    @Override
    protected int getContentView() {
        return R.layout.act_comments_list;
    }

    public static Intent createIntent(Context context, String bookId,String bookTitle)
    {
        Intent i=new Intent(context,CommentsListActivity.class);
        i.putExtra("book_id",bookId);
        i.putExtra("book_title",bookTitle);
        return i;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        ActionBarMenu actionBarMenu=new ActionBarMenu("评论列表");
        return actionBarMenu;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter=new CommentsListAdapter(this);
        commentList.setAdapter(adapter);
        loadComments();

        addCommentView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if(v==addCommentView)
        {
            // Passes along the same book id and title extras this screen received; the add screen
            // is started with startActivity, not for a result.
            startActivity(CommentsAddActivity.createIntent(this, getIntent().getStringExtra("book_id"), getIntent().getStringExtra("book_title")));
        }
    }

    private void loadComments()
    {
        String bookID=  getIntent().getStringExtra("book_id");
        new CommentsLoadTask(this,bookID){
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleComments((List<Comments>) o);
            }

            protected void handleComments(List<Comments> data) throws Exception{
                // A null or empty result returns early, so any rows already in the adapter stay
                // shown; otherwise the list is cleared and rebuilt in the order received.
                if(data==null||data.size()==0)
                {
                    return;
                }
                adapter.clearItems();
                for(Comments c:data)
                {
                    adapter.addItem(c,null);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Closes the progress dialog whether loading succeeded or failed.
                closeProgressDialog();
            }
        }.execute();
    }

}
