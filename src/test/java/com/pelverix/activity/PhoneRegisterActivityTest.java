package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.pelverix.R;
import com.pelverix.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import api.UserApi;

/**
 * Register by phone (user centre → 登录 → register): the number, a password and the texted code register the account (CredentialLoginTask →
 * RegisterByTel). The screen's own "get code" (SendValidCode) signs with the native appcode, which a JVM test
 * cannot load, so the code is applied for by ApplyVeriCode here.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneRegisterActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void numberPasswordAndTextedCodeRegisterTheAccount() throws Exception {
        // The rule needs a logged-in temp user.
        rule.tempUser();
        String tel = "13800000002";
        // The screen's own code request cannot be made in a JVM, so the code is applied for here.
        // smsCode below reads what the server texted.
        assertTrue(new UserApi().getVerifyCodeStatus(tel));

        LoginActivityNew login = Robolectric.buildActivity(LoginActivityNew.class,
                ServerRule.tapInUserCenter(ServerRule.openUserCenter(), "登录")).setup().visible().get();
        PhoneRegisterActivity register = Robolectric.buildActivity(PhoneRegisterActivity.class,
                ServerRule.started(login.findViewById(R.id.act_login_register_tv)::performClick)).setup().visible().get();
        ((EditText) register.findViewById(R.id.act_phone_reg_username)).setText(tel);
        ((EditText) register.findViewById(R.id.act_phone_reg_password)).setText("pw1");
        ((EditText) register.findViewById(R.id.act_phone_reg_et_authcode)).setText(rule.server.smsCode(tel));
        // Registration runs as a task, so the finish and the toast are awaited, not asserted at
        // once.
        register.findViewById(R.id.act_phone_reg_register).performClick();

        ServerRule.await(register::isFinishing);
        assertEquals("恭喜你注册成功！请登录", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // The registered number comes back as the result's "uid".
        assertEquals(tel, shadowOf(register).getResultIntent().getStringExtra("uid"));
        // Logging in with the new password shows the account exists on the server.
        assertEquals(tel, new UserApi().login(tel, "pw1", "c", null, null).getTel());
    }
}
