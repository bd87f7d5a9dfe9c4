/*
 * Lets the user write and post a discussion topic for the chapter whose id and title come from the
 * launching Intent. Pressing the action bar item validates the text and runs
 * AddChapterDiscussTask, and the submitting flag blocks a second request until the task finishes.
 * A true result closes the screen with RESULT_OK so the caller can reload; a false result shows a
 * failure toast. A login prompt is shown for missing or temporary users and is re-checked on each
 * resume.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.core.ReaderStyle;
import com.pelverix.exception.UserNotReallyValid;
import com.pelverix.model.User;
import com.pelverix.task.AddChapterDiscussTask;
import com.pelverix.util.KeyBoardManager;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PlatformUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;
import app.resource.ThemeManager;

public class BookReadChapterDiscussAddActivity extends SupperActivity implements  View.OnClickListener{

	@InjectView(R.id.act_chapter_discuss_add_et_content)
	EditText contentEditText;

	@InjectView(R.id.act_chapter_discuss_add_go_login)
	View loginPromptView;

	/**
	 * Guards submitComment against overlapping submissions; it is set before the task starts and
	 * cleared in the task's onFinally.
	 */
	private volatile boolean submitting=false;
	
	public static Intent createIntent(Context context, String chapterId, String chapterTitle) {
		Intent intent = new Intent(context, BookReadChapterDiscussAddActivity.class);
		intent.putExtra("chapterId", chapterId);
		intent.putExtra("chapterTitle", chapterTitle);
		return intent;
	}
	
	@Override
	protected int getContentView() {
		return R.layout.act_chapter_discuss_add;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy.
		ThemeManager.getInstance().register(getGlobalView());
		ActionBarMenu actionBarMenu= getActionBarMenu();
		applyNightStyle(actionBarMenu);
		loginPromptView.setOnClickListener(this);
		contentEditText.setFocusable(true);
		contentEditText.setFocusableInTouchMode(true);
		contentEditText.requestFocus();
		contentEditText.findFocus();
		// Message 1 is handled in executeMessage, which opens the soft keyboard on the focused
		// field half a second after creation.
		sendEmptyMessageDelayed(1,500);
    }

	private void applyNightStyle(ActionBarMenu actionBarMenu){
		if(ReaderStyle.isNight()){
			if(actionBarMenu!=null){
				getGlobalView().post(new Runnable() {
					@Override
					public void run() {
						try{
							int color=getResources().getColor(R.color.col_353C46);
							int color2=getResources().getColor(R.color.col_101418);
							actionBarMenu.getViewGroup().setBackgroundColor(color2);
							actionBarMenu.getIconView().setColorFilter(color);
							actionBarMenu.getTitleView().setTextColor(color);
							TextView desView=(TextView)actionBarMenu.getItems().get(0).getView();
							desView.setTextColor(color);
							actionBarMenu.getBorderView().setBackgroundColor(color2);

							if(PlatformUtil.isAtLeastLollipop()){
								setBackClickRipple(actionBarMenu.getLeftLayout(),R.drawable.back_ripple_xdf_night);
								getWindow().setStatusBarColor(color2);
							}
						}catch (Exception e){

						}
					}
				});

			}
		}
	}

	private void refreshLoginPrompt(){
		User user=AppPreferences.getUser();
		if(user==null||user.isTempUser()){
			loginPromptView.setVisibility(View.VISIBLE);
		}else{
			loginPromptView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so returning from the login screen hides the prompt once a
		// non-temporary user is stored.
		refreshLoginPrompt();
	}

	@Override
	public void executeMessage(Message msg) {
		super.executeMessage(msg);
		switch (msg.what) {
		case 1:
			KeyBoardManager.getInstance(this).showSoftInput(contentEditText);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the login prompt view has this listener, so any click opens the login screen.
		Intent intent= LoginActivityNew.getLoginIntent(this);
		startActivity(intent);
	}

	@Override
	protected ActionBarMenu onActionBarCreate() {
		String chapterTitle=getIntent().getStringExtra("chapterTitle");

		ActionBarMenu ambm=new ActionBarMenu(chapterTitle);
		List<ActionBarMenu.ItemView> itemViews=new ArrayList<ActionBarMenu.ItemView>();
		ActionBarMenu.ItemView v=new ActionBarMenu.ItemView( getTopTextView("发表",16));
		v.setClickable(true);
		itemViews.add(v);
		ambm.setItems(itemViews);
		return ambm;
	}

	@Override
	protected void onGoBack() {
		super.onGoBack();
		// Hides the keyboard when the user leaves with back.
		KeyBoardManager.getInstance(this).hideSoftInputFromWindow(contentEditText.getWindowToken());
	}

	@Override
	public void onActionBarClick(View v) {
		super.onActionBarClick(v);
		// The action bar has a single item, so any action bar click submits the current text.
		String chapterDisc=contentEditText.getText().toString();
		submitComment(chapterDisc);
	}
	
	private void submitComment(final String chapterDisc) {
		// For example, "" shows the empty-input toast, and "  abcd " trims to 4 characters and is
		// rejected as too short. Valid text sent while a request is still running is ignored
		// without a message.
		if(StringUtil.isEmpty(chapterDisc)){
			ToastUtil.show(this,"请输入评论内容！");
		}else if(chapterDisc.trim().length()<5){
			ToastUtil.show(this,"点评字数太少，请再多写点吧！");
		}else if(!submitting){
			submitting=true;
			final String chapterId=getIntent().getStringExtra("chapterId");
			showProgressDialog("正在提交...",ReaderStyle.isNight());
			new AddChapterDiscussTask(this,chapterId,chapterDisc) {
				
				@Override
				protected void onSuccess(Boolean t) throws Exception {
					super.onSuccess(t);
					// A null result does nothing here; the progress dialog is still closed in
					// onFinally.
					if(t!=null){
						handleSubmitResult(t);
					}
				}
				
				@Override
				protected void onException(Exception e) throws RuntimeException {
					// UserNotReallyValid opens the phone-binding dialog instead of the default
					// exception handling.
					if(e instanceof  UserNotReallyValid){
						showCommetsBindTelDialog("发布评论");
					}else{
						super.onException(e);
					}
				}
				
				@Override
				protected void onFinally() throws RuntimeException {
					super.onFinally();
					closeProgressDialog();
					submitting=false;
				}
			}.execute();
		}
	}
	
	private void handleSubmitResult(boolean b){
		if(b){
			KeyBoardManager.getInstance(this).hideSoftInputFromWindow(contentEditText.getWindowToken());
			ToastUtil.show(BookReadChapterDiscussAddActivity.this, "评论成功!", 1);
			contentEditText.setText("");
			// RESULT_OK makes the list screen reload from page 1.
			setResult(RESULT_OK);
			finish();
		}else{
			ToastUtil.show(BookReadChapterDiscussAddActivity.this, "评论失败,请稍后再试!");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ThemeManager.getInstance().unregister(getGlobalView());
	}
}
