/*
 * Shows a screen where the user types a new password twice, either to set one (Register) or to
 * reset one (Set), and submits it with BindTelVerificationCodeToBindTask. The operation type and
 * phone number come from extras written by createIntent. onActionBarCreate parses the type into
 * operateType, and the title, the hint, the task and its messages all read that field. Two text
 * watchers keep the complete button enabled only while both fields hold text. A click trims and
 * compares the two entries, then runs the task behind a progress dialog; success finishes the
 * activity with RESULT_OK, and a Register success also sends a login event.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.task.BindTelVerificationCodeToBindTask;
import com.pelverix.task.BindTelVerificationCodeToBindTask.Operate_Type;

import roboguice.inject.InjectView;

/** 
* @ClassName: NewPwdWritActivity 
* @Description: 设置或重设密码界面 
*  
*/

public class NewPwdWritActivity extends SupperActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

	@InjectView(R.id.edi_act_newpwd_writ_input)
	EditText inputPwd;
	
	@InjectView(R.id.edi_act_newpwd_writ_inputrepeat)
	EditText inputRepeatPwd;
	
	@InjectView(R.id.bt_act_newpwd_writ_complete)
	TextView completeButton;
	
	@InjectView(R.id.edi_act_newpwd_show_pwd)
	CheckBox showPwdCheckBox;
	
	private BindTelVerificationCodeToBindTask.Operate_Type operateType;
	
	/**
	 * Enables the button only when both fields are non-empty; repeatWatcher reaches the same
	 * result with the checks in the other order, so typing in either field gives a consistent
	 * state. The check uses untrimmed text, so "  " in both fields enables the button, and onClick
	 * then trims it to empty and shows the enter-password toast.
	 */
	private TextWatcher inputWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
			if(StringUtil.isNotEmpty(inputRepeatPwd.getText().toString())){
				
				if(StringUtil.isEmpty(inputPwd.getText().toString())){
					completeButton.setEnabled(false);
				}else{
					completeButton.setEnabled(true);
				}
				
			}else{
				completeButton.setEnabled(false);
			}
			
		}
	};
	
	private TextWatcher repeatWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
			if(StringUtil.isNotEmpty(inputPwd.getText().toString())){
				
				if(StringUtil.isEmpty(inputRepeatPwd.getText().toString())){
					completeButton.setEnabled(false);
				}else{
					completeButton.setEnabled(true);
				}
				
			}else{
				completeButton.setEnabled(false);
			}
			
		}
	};
	
	
	/**
	 * @Title: createIntent
	 * @param context
	 * @param operateType
	 * @param telNum
	 * @return Intent
	 */
	
	public static Intent createIntent(Context context,BindTelVerificationCodeToBindTask.Operate_Type operateType,String telNum){
		Intent intent=new Intent(context, NewPwdWritActivity.class);
		// The type is stored by its enum name so onActionBarCreate can rebuild it with valueOf; a
		// null operateType would throw here.
		intent.putExtra("operate_type", operateType.name());
		intent.putExtra("phoneNum", telNum);
		return intent;
	}
	
	@Override
	protected int getContentView() {
		return R.layout.act_newpwd_writ;
	}
	
	@Override
	protected ActionBarMenu onActionBarCreate() {
		// The extra must hold the name of an Operate_Type constant, as createIntent writes it, or
		// valueOf throws. For any type other than Register or Set, no menu is built and null is
		// returned.
		operateType=Operate_Type.valueOf(getIntent().getStringExtra("operate_type"));
		ActionBarMenu menu=null;
		
		if(operateType==Operate_Type.Register){
			menu=new ActionBarMenu("设置密码");
		}else if(operateType==Operate_Type.Set){
			menu=new ActionBarMenu("重设密码");
		}
		
		return menu;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		bindListeners();
		
		// operateType is assigned only in onActionBarCreate, so this check depends on that method
		// having run during super.onCreate.
		if(operateType==Operate_Type.Register){
			inputPwd.setHint("输入密码");
		}
		

	}
	

	
	private void bindListeners(){
		
		// The button starts disabled because both fields start empty, and the watchers only update
		// it after a text change.
		completeButton.setEnabled(false);
		completeButton.setOnClickListener(this);
		showPwdCheckBox.setOnCheckedChangeListener(this);
		inputPwd.addTextChangedListener(this.inputWatcher);
		inputRepeatPwd.addTextChangedListener(this.repeatWatcher);
	}
	
	@Override
	public void onClick(View v) {
		
		if(v==completeButton){
			
			String pwd=inputPwd.getText().toString().trim();
			String repeatPwd=inputRepeatPwd.getText().toString().trim();
			
			if (TextUtils.isEmpty(pwd)) {
				ToastUtil.show(this, "请输入密码");
				return;
			}
			if (TextUtils.isEmpty(repeatPwd)) {
				ToastUtil.show(this, "请输入确认密码");
				return;
			}
			// The comparison runs on the trimmed values, so "abc " and "abc" count as equal and
			// "abc" is what gets submitted.
			if (!pwd.equals(repeatPwd)) {
				ToastUtil.show(this, "两次输入密码不一致");
				return;
			}
			
			submitNewPwd(pwd, getIntent().getStringExtra("phoneNum"));
			
		}
		
	}
	
	private void submitNewPwd(String pwd,String phoneNum){
		
		Context context=this;
		
		new BindTelVerificationCodeToBindTask(context,pwd,operateType,phoneNum) {
			
			@Override
			protected void onSuccess(Object result) throws Exception {
				// Task results are routed through onSubmitSuccess so the Boolean cast happens in
				// one place; a false result closes the dialog and shows a failure message.
				onSubmitSuccess((Boolean)result);
			}
			
			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
				
				if(getOperateType()==Operate_Type.Register){
					ToastUtil.show(getContext(), "设置密码失败!");
				}else{
					ToastUtil.show(getContext(), "重置密码失败!");
				}
				
				// After a failure the button is enabled again so the user can retry with the same
				// input.
				completeButton.setEnabled(true);
				
				closeProgressDialog();
			}
			
			@Override
			protected void onPreExecute() throws Exception {
				super.onPreExecute();
				showProgressDialog("正在处理...");
			}
			
			protected void onSubmitSuccess(Boolean result) throws Exception {
				super.onSuccess(result);
				if(result){
					closeProgressDialog();
					if(getOperateType()==Operate_Type.Register){
						
						ToastUtil.show(getContext(), "设置密码成功!");
						
						// On Register, the task's phone number and verification code are passed as
						// the login credentials to MainActivity.sendLoginEvent, together with this
						// screen's location and the login screen's location.
						String memberId=getTel();
						
						String verificateNum=getVerificationCode();
						
						MainActivity.sendLoginEvent
						(BaseApplication.getDefaultMessageSender(), 
								NewPwdWritActivity.this.getLocation(), 
								LoginActivityNew.getSelfLocation(), 
								memberId, verificateNum);
						
					}else{
						ToastUtil.show(getContext(), "重置密码成功!");
					}
					
					// Both success branches set RESULT_OK before finishing. A false result only
					// closes the dialog and shows a toast, and the activity stays open.
					setResult(RESULT_OK);
					NewPwdWritActivity.this.finish();
				}else{
					closeProgressDialog();
					if(getOperateType()==Operate_Type.Register){
						ToastUtil.show(getContext(), "设置密码失败!");
					}else{
						ToastUtil.show(getContext(), "重置密码失败!");
					}
				}
			}
		}.execute();
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// When checked, both fields show plain text. When unchecked, both are switched back to
		// masked password input so they always match.
		if(isChecked){
			inputPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			inputRepeatPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}else{
			inputPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			inputRepeatPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
