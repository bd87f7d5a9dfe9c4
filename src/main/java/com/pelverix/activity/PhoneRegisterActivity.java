/*
 * Registers an account by phone number. One button requests a verification code through
 * DeviceRegisterTask and starts a 60-second countdown on that button. The other sends the number,
 * password and code with CredentialLoginTask. On success the account and password go back to the
 * caller as "uid" and "pwd" extras and the screen finishes. The countdown runs as a self-reposting
 * handler message, which onDestroy removes.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.task.CredentialLoginTask;
import com.pelverix.task.DeviceRegisterTask;

import roboguice.inject.InjectView;

public class PhoneRegisterActivity extends SupperActivity implements
        View.OnClickListener {

    public static Intent newIntent(Context context) {
        return new Intent(context, PhoneRegisterActivity.class);
    }

    @InjectView(R.id.act_phone_reg_username)
    EditText usernameEdit;
    @InjectView(R.id.act_phone_reg_password)
    EditText passwordEdit;
    @InjectView(R.id.act_phone_reg_et_authcode)
    EditText authCodeEdit;
    @InjectView(R.id.act_phone_reg_get_code)
    Button getCodeButton;
    @InjectView(R.id.act_phone_reg_register)
    Button registerButton;
    /**
     * The what value of the countdown tick message.
     */
    private final int countdownMessage = 1;
    /**
     * Seconds shown on the code button. Each tick decrements first, so the first label is "(59)";
     * the value resets to 60 when it reaches zero.
     */
    private volatile int countdownSeconds = 60;

    @Override
    protected int getContentView() {
        return R.layout.act_phone_reg;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("注册");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    private void sendAuthCode() {
        String username = usernameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            ToastUtil.show(this, "请输入手机号");
            return;
        }
        // Accepts only input of 11 characters starting with "1"; the other characters are not
        // checked to be digits.
        if (username.length() != 11 || !username.startsWith("1")) {
            ToastUtil.show(this, "请输入正确的手机号");
            return;
        }
        // Disabled while the request runs. onFinally re-enables it, and on success the first
        // countdown tick disables it again.
        getCodeButton.setEnabled(false);
        new DeviceRegisterTask(this, username) {

            @Override
            protected void onSuccess(Boolean b) throws Exception {
                if (b) {
                    ToastUtil
                            .show(getApplicationContext(), "验证码发送成功，请注意接收",
                                    Toast.LENGTH_LONG);
                    // Starts the countdown at once; executeMessage then reposts the message every
                    // second.
                    sendEmptyMessage(countdownMessage);
                } else {
                    ToastUtil.show(getApplicationContext(), "获取验证码失败，请重试");
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                ToastUtil.show(getApplicationContext(), "获取验证码失败，请重试");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                getCodeButton.setEnabled(true);
            }

        }.execute();
    }

    @Override
    public void executeMessage(Message msg) {
        super.executeMessage(msg);
        if (msg.what == countdownMessage) {
            // Drops any other queued tick, so at most one countdown message is pending even if a
            // second code request starts another chain.
            removeMessage(countdownMessage);
            // The destoryed flag from the base class stops ticks that arrive after the activity is
            // destroyed.
            if (!destoryed) {
                countdownSeconds--;
                if (countdownSeconds <= 0) {
                    countdownSeconds = 60;
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText("获取验证码");
                } else {
                    getCodeButton.setEnabled(false);
                    getCodeButton.setText("(" + countdownSeconds + ")");
                    sendEmptyMessageDelayed(countdownMessage, 1000);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending tick so no countdown message runs after destruction.
        removeMessage(countdownMessage);
    }

    @Override
    public void onClick(View v) {
        if (v == getCodeButton) {
            sendAuthCode();
            return;
        }
        if (v == registerButton) {
            register();
            return;
        }
    }

    private void register() {
        String username = usernameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            ToastUtil.show(this, "请输入手机号");
            return;
        }
        if (username.length() != 11 || !username.startsWith("1")) {
            ToastUtil.show(this, "请输入正确的手机号");
            return;
        }
        String password = passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(this, "请输入密码");
            return;
        }
        String authCode = authCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(authCode)) {
            ToastUtil.show(this, "请填写验证码");
            return;
        }

        // On a false result nothing is shown and the screen stays open; the progress dialog closes
        // in onFinally either way.
        new CredentialLoginTask(this, username, password, authCode) {
            @Override
            protected void onPreExecute() throws Exception {
                showProgressDialog("注册中...");
            }

            @Override
            protected void onSuccess(Boolean b) throws Exception {
                if (b) {
                    ToastUtil.show(getApplicationContext(), "恭喜你注册成功！请登录", Toast.LENGTH_LONG);
                    // Account and password are taken from the task's own getters, not reread from
                    // the text fields.
                    returnResult(getAccount(), getPassword());
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                closeProgressDialog();
            }
        }.execute();
    }

    /**
     * Hands the account to the caller under "uid" and the password under "pwd" with RESULT_OK,
     * then closes this screen.
     */
    private void returnResult(String account, String pwd) {
        Intent data = new Intent();
        data.putExtra("uid", account);
        data.putExtra("pwd", pwd);
        setResult(RESULT_OK, data);
        finish();
    }
}
