package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.model.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import api.UserApi;

/**
 * Register with user name and captcha: the screen shows the server's captcha image (CaptchaBitmapTask →
 * /JpegImage.aspx), and the form with the code read off it registers the account (/CN/RegisterForAjax.aspx).
 */
@RunWith(RobolectricTestRunner.class)
public class UserRegisterActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void formWithTheCaptchaCodeRegistersTheAccount() throws Exception {
        // The temp user is needed because the captcha text is looked up by its ID, and the new
        // account takes it over.
        User temp = rule.tempUser();
        UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class).setup().visible().get();
        ImageView captcha = (ImageView) register.findViewById(R.id.act_reg_img_authcode);
        // This waits for the captcha image so the server has issued a code to read.
        ServerRule.await(() -> captcha.getDrawable() != null);

        type(register, R.id.act_reg_username, "reader2");
        type(register, R.id.act_reg_nickname, "书友");
        type(register, R.id.act_reg_email, "r2@example.org");
        type(register, R.id.act_reg_password1, "pw2");
        type(register, R.id.act_reg_password2, "pw2");
        // The code is read from the server rather than off the image.
        type(register, R.id.act_reg_et_authcode, rule.server.captchaText(temp.getUserID()));
        register.findViewById(R.id.act_reg_register).performClick();

        ServerRule.await(register::isFinishing);
        assertEquals("恭喜你注册成功！请登录", ShadowToast.getTextOfLatestToast());
        Intent result = shadowOf(register).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // The result carries the typed name and password as "uid" and "pwd".
        assertEquals("reader2", result.getStringExtra("uid"));
        assertEquals("pw2", result.getStringExtra("pwd"));
        // the account took over the temp user on the server
        assertEquals(temp.getUserID(), new UserApi().login("reader2", "pw2", "c", null, null).getUserID());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
