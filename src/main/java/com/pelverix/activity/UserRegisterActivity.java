/*
 * Registration form. It loads a captcha image on start, checks the typed fields in a fixed order,
 * then submits them through BindAccountTask under a progress dialog. A successful registration
 * returns RESULT_OK with uid and pwd extras to the caller and closes the screen; a captcha error
 * clears only the captcha field. The current captcha bitmap is kept in authCodeBitmap so it can be
 * recycled when replaced and in onDestroy. loadingAuthCode keeps a second captcha request from
 * starting while one is running.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.exception.YZMErrorException;
import com.pelverix.task.CaptchaBitmapTask;
import com.pelverix.task.BindAccountTask;

import roboguice.inject.InjectView;

public class UserRegisterActivity extends SupperActivity implements View.OnClickListener {

    @InjectView(R.id.act_reg_username)
    EditText usernameInput;

    @InjectView(R.id.act_reg_nickname)
    EditText nicknameInput;

    @InjectView(R.id.act_reg_email)
    EditText emailInput;

    @InjectView(R.id.act_reg_password1)
    EditText passwordInput;

    @InjectView(R.id.act_reg_password2)
    EditText confirmPasswordInput;

    @InjectView(R.id.act_reg_register)
    Button registerButton;

    @InjectView(R.id.act_reg_reset)
    Button resetButton;

    @InjectView(R.id.act_reg_img_authcode)
    ImageView authCodeImage;

    @InjectView(R.id.act_reg_img_refresh)
    Button refreshAuthCodeButton;

    @InjectView(R.id.act_reg_et_authcode)
    EditText authCodeInput;

    /**
     * Bitmap shown in authCodeImage. This activity recycles it when a new captcha arrives and in
     * onDestroy.
     */
    private Bitmap authCodeBitmap;

    /**
     * True from the captcha task's onPreExecute to its onFinally. The refresh button is disabled
     * for the same span.
     */
    private boolean loadingAuthCode = false;

    public static Intent newIntent(Context context) {
        return new Intent(context, UserRegisterActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_reg;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("注册");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        refreshAuthCodeButton.setOnClickListener(this);
        loadAuthCode();
    }

    private void loadAuthCode() {
        // Ignores repeat requests while a captcha load is running.
        if (loadingAuthCode) return;
        CaptchaBitmapTask bitmapTask = new CaptchaBitmapTask(this) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                showAuthCode((Bitmap) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                loadingAuthCode = true;
                refreshAuthCodeButton.setEnabled(false);
            }

            protected void showAuthCode(Bitmap bitmap) throws Exception {
                if (bitmap != null) {
                    // The new image is set on the view before the old bitmap is recycled, so the
                    // view never draws a recycled bitmap. A null result keeps the old captcha on
                    // screen.
                    authCodeImage.setImageBitmap(bitmap);
                    // release the previous captcha image
                    if (authCodeBitmap != null && !authCodeBitmap.isRecycled()) {
                        authCodeBitmap.recycle();
                    }
                    authCodeBitmap = bitmap;
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                LogUtil.e(tag, "Exception:", e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Re-enables the refresh button and clears the flag after success or failure
                // alike, so another captcha can be requested.
                refreshAuthCodeButton.setEnabled(true);
                loadingAuthCode = false;
            }
        };
        bitmapTask.execute();
    }

    @Override
    public void onClick(View v) {
        if (v == registerButton) {
            register();
        } else if (v == resetButton) {
            clearInputs();
        } else if (v == refreshAuthCodeButton) {
            loadAuthCode();
        }
    }


    private void register() {

        // Every field is trimmed, so leading and trailing spaces are dropped from the passwords
        // too before they are compared and sent.
        String userName = usernameInput.getText().toString().trim();
        String nickName = nicknameInput.getText().toString().trim();
        String password1 = passwordInput.getText().toString().trim();
        String password2 = confirmPasswordInput.getText().toString().trim();
        String email = emailInput.getText().toString().trim();
        String authcode = authCodeInput.getText().toString().trim();

        // Checks stop at the first failure and show a toast, in this order: username, nickname,
        // captcha, password, matching confirmation, email, then email format.
        if (TextUtils.isEmpty(userName)) {
            ToastUtil.show(this, "请输入用户名");
            return;
        }

        if (TextUtils.isEmpty(nickName)) {
            ToastUtil.show(this, "请输入昵称");
            return;
        }

        if (TextUtils.isEmpty(authcode)) {
            ToastUtil.show(this, "请输入验证码");
            return;
        }

        if (TextUtils.isEmpty(password1)) {
            ToastUtil.show(this, "请输入密码");
            return;
        }

        if (TextUtils.isEmpty(password2) || (!password1.equals(password2))) {
            ToastUtil.show(this, "两次密码输入不一致");
            return;
        }

        if (TextUtils.isEmpty(email)) {
            ToastUtil.show(this, "请输入邮箱");
            return;
        }


        // Accepts any email that holds an @ which is neither first nor last. Example: a@b passes,
        // while @b, ab@ and ab fail.
        if (email.indexOf("@") >= 0 && !email.trim().startsWith("@") && !email.trim().endsWith("@")) {

            // ok

        } else {
            ToastUtil.show(this, "请输入正确的邮箱");
            return;
        }

        BindAccountTask registerTask = new BindAccountTask(this,
                userName, password1, email, nickName, authcode) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleRegisterResult((Boolean) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                UserRegisterActivity.this.showProgressDialog("正在为你注册...");
            }

            protected void handleRegisterResult(Boolean result) throws Exception {
                // Only a true result closes the screen. A false result leaves the form as it is,
                // and onFinally still closes the dialog.
                if (result) {
                    ToastUtil.show(UserRegisterActivity.this, "恭喜你注册成功！请登录", 1);
                    // Returns the task's getMobile() and getPassword() values as the uid and pwd
                    // extras, not the fields read in register.
                    returnResult(getMobile(), getPassword());
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // A YZMErrorException clears the captcha input so the user types it again. The
                // base handler has already run.
                if (e instanceof YZMErrorException){
                    authCodeInput.setText("");
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                UserRegisterActivity.this.closeProgressDialog();
            }
        };

        registerTask.execute();


    }

    /**
     * Clears the text fields but leaves the captcha input and the captcha image unchanged.
     */
    private void clearInputs() {
        usernameInput.setText("");
        nicknameInput.setText("");
        passwordInput.setText("");
        confirmPasswordInput.setText("");
        emailInput.setText("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the bitmap from the view before recycling it.
        authCodeImage.setImageBitmap(null);
        if (authCodeBitmap != null && !authCodeBitmap.isRecycled()) {
            authCodeBitmap.recycle();
        }
        authCodeBitmap = null;
    }

    private void returnResult(String userName, String password) {
        Intent intent = new Intent();
        intent.putExtra("uid", userName);
        intent.putExtra("pwd", password);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
