/*
 * Screen for writing a book review: a title, body text and a star rating are collected, checked
 * locally and posted with PostBookCommentTask for the book id carried in the launching intent.
 * onCreate wires the clicks, focuses the title field and schedules message 1, which executeMessage
 * turns into showing the soft keyboard. A commit click goes through submitComment into submit,
 * whose task callbacks reach onCommentSaved on success. That method sends an event, returns the
 * review to the caller as the activity result and finishes. The submitting flag is shared between
 * submit and the task's onFinally, so only one post runs at a time.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.exception.UserNotReallyValid;
import com.pelverix.model.User;
import com.pelverix.task.bookclub.PostBookCommentTask;
import com.pelverix.util.KeyBoardManager;
import com.pelverix.util.AppPreferences;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import roboguice.inject.InjectView;

public class CommentsAddActivity extends SupperActivity implements View.OnClickListener {

    @InjectView(R.id.act_comments_add_et_title)
    EditText titleEdit;

    @InjectView(R.id.act_comments_add_et_content)
    EditText contentEdit;

    @InjectView(R.id.act_comments_add_rating_bar)
    RatingBar ratingBar;

    @InjectView(R.id.act_comments_add_rating_desc)
    TextView ratingDesc;

    @InjectView(R.id.act_comments_add_go_login)
    View goLoginView;

    @InjectView(R.id.act_comments_add_close)
    View closeView;

    @InjectView(R.id.act_comments_add_send_commit)
    View commitView;

    /**
     * Set before a post task starts and cleared in its onFinally, so taps on commit while a post
     * is running are ignored; it resets after both success and failure.
     */
    private volatile boolean submitting=false;

    /**
     * The book id extra is read back in submit as the target of the post; the title extra is not
     * read anywhere in this class.
     */
    public static Intent createIntent(Context context, String bookId,String bookTitle)
    {
        Intent i=new Intent(context,CommentsAddActivity.class);
        i.putExtra("book_id",bookId);
        i.putExtra("book_title",bookTitle);
        return i;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_comments_add;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        goLoginView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        commitView.setOnClickListener(this);
        commitView.setBackgroundDrawable(createButtonBackground());

        titleEdit.setFocusable(true);
        titleEdit.setFocusableInTouchMode(true);
        titleEdit.requestFocus();
        titleEdit.findFocus();

        // Message 1 is handled in executeMessage, which opens the keyboard on the title field
        // after the 500 ms delay.
        sendEmptyMessageDelayed(1,500);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                String ratingDescStr;
                // Maps the star value to a label in one-star bands: for example 2.5 falls in the
                // (2,3] band and 4.5 in the above-4 band, while zero or less uses the
                // prompt-to-rate text.
                if(v>0&&v<=1)
                {
                    ratingDescStr="差劲";
                }else if(v>1&&v<=2)
                {
                    ratingDescStr="还行吧";
                }else if(v>2&&v<=3)
                {
                    ratingDescStr="有点儿意思";
                }else if(v>3&&v<=4)
                {
                    ratingDescStr="值得一看";
                }else if(v>4)
                {
                    ratingDescStr="强烈推荐";
                }else
                {
                    ratingDescStr="点亮星星评分";
                }
                ratingDesc.setText(ratingDescStr);
            }
        });
        // The form starts at five stars, and the matching top label is also set directly, so the
        // description is right whether or not setRating fires the listener.
        ratingBar.setRating(5f);
        ratingDesc.setText("强烈推荐");
    }

    /**
     * Shows the go-to-login link unless a stored user exists that is not a temporary user, so a
     * temporary user still sees it.
     */
    private void updateLoginVisibility()
    {
        User user=AppPreferences.getUser();
        if(user!=null&&!user.isTempUser())
        {
            goLoginView.setVisibility(View.GONE);
        }else
        {
            goLoginView.setVisibility(View.VISIBLE);
        }
    }

    private Drawable createButtonBackground()
    {
        GradientDrawable gradientDrawable=new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(0xFF529BFF);
        // The 20 dp corner radius is converted to pixels for the current screen density.
        gradientDrawable.setCornerRadius(ScreenUtil.dip2px(this, 20.0f));
        return gradientDrawable;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume, so after coming back from the login screen the link hides
        // once a full user is stored.
        updateLoginVisibility();
    }

    @Override
    public void executeMessage(Message msg) {
        super.executeMessage(msg);
        if(msg.what==1)
        {
            KeyBoardManager.getInstance(this).showSoftInput(titleEdit);
        }
    }

    @Override
    public void onClick(View v) {
        if(v==goLoginView)
        {
            startActivity(LoginActivityNew.getLoginIntent(this));
        }
        else if(v==closeView)
        {
            hideKeyBoard(contentEdit.getWindowToken());
            finish();
        }
        else if(v==commitView)
        {
            submitComment();
        }
    }

    private void submitComment()
    {
       String content=contentEdit.getText().toString();
       // Stars are doubled to an integer score before posting: 5 stars gives 10, 3.5 gives 7 and 0
       // gives 0, which submit rejects.
       int r=(int)(ratingBar.getRating()*2);
       submit(content,r);
        //关掉键盘
        hideKeyBoard(contentEdit.getWindowToken());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground.
        hideKeyBoard(contentEdit.getWindowToken());
    }

    private void submit(final String content,final int rating)
    {
        // Checks run in order, and each failure shows a toast and returns without posting: empty
        // text, fewer than five characters after trimming ("ab   " trims to length 2) and a score
        // of zero or less.
        if(StringUtil.isEmpty(content))
        {
            ToastUtil.show(this,"请输入评论内容！");
            return;
        }

        if(content.trim().length()<5)
        {
            ToastUtil.show(this,"点评字数太少，请再多写点吧！");
            return;
        }

        if(rating<=0)
        {
            ToastUtil.show(this,"请评分后再提交！");
            return;
        }

        if(!submitting) {
            submitting = true;
            MobclickAgent.onEventValue(this, "PV_COMMENTS_BY_ADD", new HashMap<String, String>(), 1);
            String bookID = getIntent().getStringExtra("book_id");
            String commentTitle = titleEdit.getText().toString();
            if (StringUtil.isEmpty(commentTitle)) {
                commentTitle = "";
            }
            showProgressDialog("正在提交...");
            new PostBookCommentTask(this, bookID, commentTitle, content, rating) {
                // Lets the base task run its own onSuccess handling before this screen applies the
                // result, which is passed on as the new comment's id.
                protected void handleSuccess(String result) throws Exception {
                    super.onSuccess(result);
                    onCommentSaved(result, content, rating);
                }

                @Override
                protected void onSuccess(String o) throws Exception {
                    handleSuccess(o);
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    // A UserNotReallyValid failure opens the dialog from showCommetsBindTelDialog
                    // for this action instead of showing the exception message.
                    if(e instanceof UserNotReallyValid)
                    {
                        showCommetsBindTelDialog("发布评论");
                    }else {
                        ToastUtil.show(CommentsAddActivity.this, e.getMessage());
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    // Runs after success or failure, so the guard is released and the progress
                    // dialog is closed either way.
                    submitting = false;
                    closeProgressDialog();
                }


            }.execute();
        }
    }

    private void onCommentSaved(String commentId,String comment,int rating)
    {
        // Sends an event with code 101 addressed to the BookClubSpecialActivity location once the
        // post has succeeded.
        BaseEvent baseEvent=new BaseEvent(new Location(BookClubSpecialActivity.class.getName()));
        baseEvent.setWhat(101);
        sendEvent(baseEvent);
        KeyBoardManager.getInstance(this).hideSoftInputFromWindow(contentEdit.getWindowToken());
        ToastUtil.show(this,"评论成功.",Toast.LENGTH_LONG);
        contentEdit.setText("");

        // The caller receives the text, the doubled score and the id returned by the task as the
        // activity result, under the keys comment, rating and commentid.
        Intent intent=new Intent();
        intent.putExtra("comment",comment);
        intent.putExtra("rating",rating);
        intent.putExtra("commentid",commentId);
        setResult(Activity.RESULT_OK,intent);
        finish();
        hideKeyBoard(contentEdit.getWindowToken());
    }
}
