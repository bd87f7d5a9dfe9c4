/*
 * Screen for posting a book request: the user types a description, and the action bar item sends
 * it with PostContentTask. The soft keyboard opens half a second after creation through a handler
 * message. A login prompt is shown when no user or only a temporary user is stored, and this is
 * rechecked on every resume. On success an event goes to BookClubSpecialActivity, the keyboard is
 * hidden and the screen closes.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.exception.UserNotReallyValid;
import com.pelverix.model.User;
import com.pelverix.task.bookclub.PostContentTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.KeyBoardManager;

import java.util.ArrayList;

import roboguice.inject.InjectView;

/**
 * 发布求书单的界面activity
 */

public class BookClubIssuedSeekBookActivity extends SupperActivity implements View.OnClickListener {

    @InjectView(R.id.act_bcicb_edit)
    EditText editText;

    @InjectView(R.id.act_bcicb_go_login)
    View goLoginView;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, BookClubIssuedSeekBookActivity.class);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_club_issue_seek;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        goLoginView.setOnClickListener(this);
        // Message 1 is handled in executeMessage, which opens the keyboard 500 ms later.
        sendEmptyMessageDelayed(1, 500L);

    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        ActionBarMenu menu = new ActionBarMenu("发布书荒互助");
        ArrayList<ActionBarMenu.ItemView> items = new ArrayList<>();
        // The single text item is made clickable; onActionBarClick below posts the text without
        // checking which view was clicked.
        ActionBarMenu.ItemView itemView = new ActionBarMenu.ItemView(getTopTextView("发表", 16));
        itemView.setClickable(true);
        items.add(itemView);
        menu.setItems(items);

        return menu;
    }

    @Override
    protected void onGoBack() {
        super.onGoBack();
        KeyBoardManager.getInstance(this).hideSoftInputFromWindow(editText.getWindowToken());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the prompt hides once a real user is stored, for example
        // after returning from login.
        refreshLoginState();
    }

    @Override
    public void executeMessage(Message message) {
        super.executeMessage(message);
        if (message.what == 1) {
            KeyBoardManager.getInstance(this).showSoftInput(editText);
        }
    }

    private void refreshLoginState() {
        User loginUser = AppPreferences.getUser();
        if (loginUser == null || loginUser.isTempUser()) {
            goLoginView.setVisibility(View.VISIBLE);
        } else {
            goLoginView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActionBarClick(View v) {
        String v1 = editText.getText().toString().trim();
        // Trimmed input is checked, so whitespace-only text is refused with a toast before any
        // request is made.
        if (StringUtil.isEmpty(v1)) {
            ToastUtil.show(this, "描述不能为空。");
            return;
        }
        new PostContentTask(this, v1) {
            @Override
            protected void onSuccess(Boolean aBoolean) throws Exception {
                handlePostResult(aBoolean);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                BookClubIssuedSeekBookActivity.this.closeProgressDialog();
            }

            protected void handlePostResult(Boolean aBoolean) throws Exception {
                // super.onSuccess runs first. A false result only shows a failure toast and keeps
                // the text and the screen for another try.
                super.onSuccess(aBoolean);
                if (aBoolean) {
                    // Event what 101 is addressed to BookClubSpecialActivity by its class name.
                    BaseEvent baseEvent = new BaseEvent(new Location(BookClubSpecialActivity.class.getName()));
                    baseEvent.setWhat(101);
                    BookClubIssuedSeekBookActivity.this.sendEvent(baseEvent);
                    KeyBoardManager.getInstance(BookClubIssuedSeekBookActivity.this).hideSoftInputFromWindow(BookClubIssuedSeekBookActivity.this.editText.getWindowToken());
                    ToastUtil.show(BookClubIssuedSeekBookActivity.this, "发布成功.");
                    BookClubIssuedSeekBookActivity.this.finish();
                } else {
                    ToastUtil.show(BookClubIssuedSeekBookActivity.this, "发布失败,稍后重试");
                }
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                BookClubIssuedSeekBookActivity.this.showProgressDialog("发布中...");
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // UserNotReallyValid opens the bind-phone dialog; any other exception shows its
                // message as a toast.
                if (e instanceof UserNotReallyValid) {
                    BookClubIssuedSeekBookActivity.this.showCommetsBindTelDialog("发布书荒");
                } else {
                    ToastUtil.show(BookClubIssuedSeekBookActivity.this,e.getMessage());
                }
            }
        }.execute();

    }


    @Override
    public void onClick(View v) {
        // Only goLoginView registers this listener, so every click here opens the login screen.
        startActivity(LoginActivityNew.getLoginIntent(this));
    }
}
