package com.pelverix.activity;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.task.BindTelVerificationCodeToBindTask;
import com.pelverix.task.DeviceRegisterTask;
import com.pelverix.task.LoginTask2;

import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 登录. Extra "login_type": 1 (default) logs in with account and password; 0 binds a mobile
 * number (BindMobileActivity); 2 resets the password by mobile (ForgetPasswordActivity). For the
 * last two a code is sent to the number and NewPwdWritActivity takes it from there.
 */
public class LoginActivityNew extends SupperActivity implements View.OnClickListener {

    /**
     * Values of the "login_type" extra; anything other than LOGIN_TYPE_LOGIN shows the
     * mobile-number layout.
     */
    public static final int LOGIN_TYPE_BIND = 0;
    public static final int LOGIN_TYPE_LOGIN = 1;
    public static final int LOGIN_TYPE_FORGET_PWD = 2;

    private static final int REQUEST_NEW_PWD = 0x6703;

    @InjectView(R.id.act_login_account_layout)
    private View accountLayout;
    @InjectView(R.id.act_login_account_et)
    private EditText accountEdit;
    @InjectView(R.id.act_login_pwd_et)
    private EditText pwdEdit;
    @InjectView(R.id.act_login_btn)
    private TextView loginButton;
    @InjectView(R.id.act_login_register_tv)
    private TextView registerView;
    @InjectView(R.id.act_login_forget_pwd_tv)
    private TextView forgetPwdView;
    @InjectView(R.id.act_login_tel_layout)
    private View telLayout;
    @InjectView(R.id.act_login_tel_et)
    private EditText telEdit;
    @InjectView(R.id.act_login_send_code_btn)
    private TextView sendCodeButton;

    /**
     * Assigned in onActionBarCreate. Until then it is LOGIN_TYPE_LOGIN, and that is what onCreate
     * sees if the action bar is built later.
     */
    private int loginType = LOGIN_TYPE_LOGIN;

    /**
     * Stops a second login, from a double tap or an event, while one is running; onFinally clears
     * it.
     */
    private volatile boolean loggingIn = false;

    public static Location getSelfLocation() {
        return findLocation(LoginActivityNew.class);
    }

    public static Intent getLoginIntent(Context context) {
        return new Intent(context, LoginActivityNew.class);
    }

    /**
     * Same plain intent as getLoginIntent, with no extras.
     */
    public static Intent createIntent(Context context) {
        return getLoginIntent(context);
    }

    public static Intent createLoginIntent(Context context) {
        return getLoginIntent(context);
    }

    /**
     * needResult: the caller waits for RESULT_OK after a successful login.
     */
    public static Intent buildLoginIntent(Context context, boolean needResult) {
        Intent intent = getLoginIntent(context);
        intent.putExtra("need_result", needResult);
        return intent;
    }

    public static Intent newBindIntent(Context context) {
        return BindMobileActivity.newIntent(context, false);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_login_new;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        loginType = getIntent().getIntExtra("login_type", LOGIN_TYPE_LOGIN);
        // "is_change" only matters for binding: it switches the title to changing the number.
        String title = loginType == LOGIN_TYPE_BIND ? (getIntent().getBooleanExtra("is_change", false) ? "更换手机号" : "绑定手机号")
                : loginType == LOGIN_TYPE_FORGET_PWD ? "找回密码" : "登录";
        return new ActionBarMenu(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean telMode = loginType != LOGIN_TYPE_LOGIN;
        accountLayout.setVisibility(telMode ? View.GONE : View.VISIBLE);
        telLayout.setVisibility(telMode ? View.VISIBLE : View.GONE);
        loginButton.setOnClickListener(this);
        registerView.setOnClickListener(this);
        forgetPwdView.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        String userName = getIntent().getStringExtra("user_name");
        if (StringUtil.isNotEmpty(userName)) {
            accountEdit.setText(userName);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == loginButton) {
            String name = accountEdit.getText().toString().trim();
            String pwd = pwdEdit.getText().toString().trim();
            if (StringUtil.isEmpty(name) || StringUtil.isEmpty(pwd)) {
                ToastUtil.show(this, "请输入账号和密码");
                return;
            }
            login(name, pwd);
        } else if (v == registerView) {
            startActivity(PhoneRegisterActivity.newIntent(this));
        } else if (v == forgetPwdView) {
            startActivity(ForgetPasswordActivity.newIntent(this));
        } else if (v == sendCodeButton) {
            sendCode(telEdit.getText().toString().trim());
        }
    }

    /**
     * Sends the SMS code to the number, then opens the screen where code and new password are
     * entered.
     */
    private void sendCode(final String tel) {
        // Rejects empty input or fewer than 11 characters. Longer input and non-digits are passed
        // on as typed.
        if (StringUtil.isEmpty(tel) || tel.length() < 11) {
            ToastUtil.show(this, "请输入正确的手机号");
            return;
        }
        showProgressDialog("正在发送验证码...");
        new DeviceRegisterTask(this, tel) {
            @Override
            protected void onSuccess(Boolean o) throws Exception {
                super.onSuccess(o);
                // Only TRUE counts; false or null shows the failure toast.
                if (Boolean.TRUE.equals(o)) {
                    // Binding gets Bind; resetting the password gets Set.
                    BindTelVerificationCodeToBindTask.Operate_Type type = loginType == LOGIN_TYPE_BIND
                            ? BindTelVerificationCodeToBindTask.Operate_Type.Bind : BindTelVerificationCodeToBindTask.Operate_Type.Set;
                    // Started for a result so this screen can close with RESULT_OK once that flow
                    // ends.
                    startActivityForResult(NewPwdWritActivity.createIntent(LoginActivityNew.this, type, tel), REQUEST_NEW_PWD);
                } else {
                    ToastUtil.show(getContext(), "验证码发送失败,请稍后重试");
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        }.execute();
    }

    private void login(String name, String pwd) {
        // A repeated call returns without showing a dialog.
        if (loggingIn) {
            return;
        }
        loggingIn = true;
        showProgressDialog("正在登录...");
        new LoginTask2(this, name, pwd, "LoginActivityNew") {
            @Override
            protected void onSuccess(User t) throws Exception {
                super.onSuccess(t);
                onLoginSuccess(t);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Reset in onFinally so a failed login can be retried.
                loggingIn = false;
                closeProgressDialog();
            }
        }.execute();
    }

    /**
     * Answers the account manager when it opened this screen, and tells the caller.
     */
    private void onLoginSuccess(User user) {
        // A null user keeps the screen open with no message.
        if (user == null) {
            return;
        }
        AccountAuthenticatorResponse response = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        // Present only when the account manager opened this screen; the account name is the user
        // id and the type is the package name.
        if (response != null) {
            Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, user.getUserID());
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, getPackageName());
            response.onResult(result);
        }
        // RESULT_OK is set whether or not "need_result" was asked for.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * NewPwdWritActivity sends the new credentials here after a registration by mobile.
     */
    @Override
    public void executeEvent(BaseEvent e) {
        super.executeEvent(e);
        if (e.getWhat() == SettingService.SETTING_CODE_LOGIN) {
            Map<String, String> extra = e.getExtra();
            // Both uid and pwd must be non-empty, otherwise the event is ignored.
            if (extra != null && StringUtil.isNotEmpty(extra.get("uid")) && StringUtil.isNotEmpty(extra.get("pwd"))) {
                login(extra.get("uid"), extra.get("pwd"));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A finished code-and-password flow also closes this screen and passes RESULT_OK on.
        if (requestCode == REQUEST_NEW_PWD && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
