package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.view.View;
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

import api.UserApi;

/**
 * Edit nickname: the profile screen shows the logged-in account's name, and saving a new one sends it
 * (UserProfileUpdateTask → /Api/User/UpdateUserDetail); the server's profile then has it.
 */
@RunWith(RobolectricTestRunner.class)
public class UserEditPersonalDataActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void savedNicknameIsInTheServersProfile() throws Exception {
        User temp = rule.tempUser();
        UserApi api = new UserApi();
        api.getCaptchaImage();
        assertTrue(api.register("reader5", "pw5", "r5@example.org", "r5", rule.server.captchaText(temp.getUserID())));
        User user = api.login("reader5", "pw5", "c", null, null);
        AppPreferences.setUser(user);
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.get(app).addAccountExplicitly(new Account(user.getUserID(), app.getPackageName()), "pw5", null);

        UserEditPersonalDataActivity edit = Robolectric.buildActivity(UserEditPersonalDataActivity.class,
                UserEditPersonalDataActivity.createIntent(app)).setup().visible().get();
        EditText nickname = (EditText) edit.findViewById(R.id.act_edit_personal_nickname);
        assertEquals("reader5", nickname.getText().toString());
        nickname.setText("书虫");
        View save = ServerRule.findText(edit.getWindow().getDecorView(), "保存");
        assertNotNull(save);
        save.performClick();

        ServerRule.await(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("书虫", api.getUserDetail(user.getUserID()).getNickName());
    }
}
