package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.model.User;
import com.pelverix.task.BindTelVerificationCodeToBindTask.Operate_Type;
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
 * Set a new password and bind a phone: the password screen that the forgot-password and bind-phone screens
 * (ForgetPasswordActivity, BindMobileActivity) open once the SMS code is sent sends the new password
 * (BindTelVerificationCodeToBindTask → ChangePwd). Those screens send the code by SendValidCode, which signs
 * with the native appcode a JVM test cannot load, so the tests start at the password screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NewPwdWritActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /** Forgot password: a phone account sets a new one; only the new one logs in afterwards. */
    @Test
    public void resetPasswordReplacesTheOldOne() throws Exception {
        String tel = "13800000003";
        UserApi api = new UserApi();
        // The status call comes first so the server holds a code for this number when smsCode
        // reads it.
        api.getVerifyCodeStatus(tel);
        assertTrue(api.registerByTel(tel, "pw1", rule.server.smsCode(tel)));
        User user = api.login(tel, "pw1", "c", null, null);
        // The screen acts on the stored user, so the phone account must be stored before it opens.
        AppPreferences.setUser(user);

        NewPwdWritActivity screen = submit(Operate_Type.Set, tel, "pw2");

        assertEquals("重置密码成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Same user id: the password changed on the existing account, no new account was made.
        assertEquals(user.getUserID(), api.login(tel, "pw2", "c", null, null).getUserID());
        try {
            api.login(tel, "pw1", "c", null, null);
            fail("old password still accepted");
        } catch (Exception expected) {
            // The refusal carries the server's message.
            assertEquals("密码错误", expected.getMessage());
        }
    }

    /** Bind phone: the temp account gets the number and password and logs in with them. */
    @Test
    public void bindingAPhoneLetsTheTempAccountLogInWithIt() throws Exception {
        User temp = rule.tempUser();
        String tel = "13800000004";

        NewPwdWritActivity screen = submit(Operate_Type.Bind, tel, "pw3");

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The screen updates the stored user with the bound number.
        assertEquals(tel, AppPreferences.getUser().getTel());
        // Number and new password log into the temp account itself, not into a new one.
        assertEquals(temp.getUserID(), new UserApi().login(tel, "pw3", "c", null, null).getUserID());
    }

    /**
     * Fills the password and its repeat with the same text, submits and returns once the screen is
     * finishing.
     */
    private static NewPwdWritActivity submit(Operate_Type type, String tel, String pwd) {
        NewPwdWritActivity screen = Robolectric.buildActivity(NewPwdWritActivity.class,
                NewPwdWritActivity.createIntent(RuntimeEnvironment.getApplication(), type, tel)).setup().visible().get();
        ((EditText) screen.findViewById(R.id.edi_act_newpwd_writ_input)).setText(pwd);
        ((EditText) screen.findViewById(R.id.edi_act_newpwd_writ_inputrepeat)).setText(pwd);
        screen.findViewById(R.id.bt_act_newpwd_writ_complete).performClick();
        // Finishing marks the end of the request; callers read the toast and result code only
        // after it.
        ServerRule.await(screen::isFinishing);
        return screen;
    }
}
