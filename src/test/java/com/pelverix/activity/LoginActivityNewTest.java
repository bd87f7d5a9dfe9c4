package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import api.UserApi;

/**
 * Login with account and password (LoginTask2 → W:UserLogin): a wrong password shows the server's error, the right
 * one logs the account in and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityNewTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void wrongPasswordShowsTheErrorAndTheRightOneLogsIn() throws Exception {
        User temp = rule.tempUser();
        UserApi api = new UserApi();
        api.getCaptchaImage();
        assertTrue(api.register("reader1", "pw1", "r@example.org", "r1", rule.server.captchaText(temp.getUserID())));

        LoginActivityNew login = Robolectric.buildActivity(LoginActivityNew.class,
                LoginActivityNew.getLoginIntent(RuntimeEnvironment.getApplication())).setup().visible().get();
        ((EditText) login.findViewById(R.id.act_login_account_et)).setText("reader1");
        EditText pwd = (EditText) login.findViewById(R.id.act_login_pwd_et);
        pwd.setText("wrong");
        login.findViewById(R.id.act_login_btn).performClick();
        ServerRule.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

        pwd.setText("pw1");
        login.findViewById(R.id.act_login_btn).performClick();
        ServerRule.await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("reader1登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(temp.getUserID(), AppPreferences.getUser().getUserID());
        assertEquals("pw1", AppPreferences.getUser().getLgaxy());
    }
}
