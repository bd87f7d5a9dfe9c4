package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Login from the user centre in the main screen's drawer (LoginTask2 → W:UserLogin) with one of the server's
 * accounts (catalog.json): a wrong password shows the server's error, the right one logs in and the user centre shows the
 * user by the name (TempUser.toUser takes it as the nickname).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityNewTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void wrongPasswordShowsTheErrorAndTheRightOneLogsIn() throws Exception {
        MainActivity main = ServerRule.openUserCenter();
        Intent loginIntent = ServerRule.tapInUserCenter(main, "登录");
        LoginActivityNew login = Robolectric.buildActivity(LoginActivityNew.class, loginIntent).setup().visible().get();
        ((EditText) login.findViewById(R.id.act_login_account_et)).setText("reader");
        EditText pwd = (EditText) login.findViewById(R.id.act_login_pwd_et);
        pwd.setText("wrong");
        login.findViewById(R.id.act_login_btn).performClick();
        // The error must come from the server's answer. showedToast matches any toast shown, not
        // just the latest.
        ServerRule.await(() -> ShadowToast.showedToast("密码错误"));

        pwd.setText("reader123");
        login.findViewById(R.id.act_login_btn).performClick();
        // The login screen finishes only on success.
        ServerRule.await(login::isFinishing);
        // Robolectric does not hand results between activities built on their own, so main gets
        // the login result by hand. That lets the user centre refresh.
        shadowOf(main).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
        TextView name = (TextView) main.findViewById(R.id.fg_usre_center_user_name);
        // The name shown is the account name, not a separate nickname.
        ServerRule.await(() -> "reader".contentEquals(name.getText()));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }
}
