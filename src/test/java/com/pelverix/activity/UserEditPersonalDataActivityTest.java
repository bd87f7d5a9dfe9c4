package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.model.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import api.UserApi;

/**
 * Edit nickname (user centre → own home page → edit): the profile screen shows the logged-in account's name, and saving a new one sends it
 * (UserProfileUpdateTask → /Api/User/UpdateUserDetail); the server's profile then has it.
 */
@RunWith(RobolectricTestRunner.class)
public class UserEditPersonalDataActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void savedNicknameIsInTheServersProfile() throws Exception {
        User user = rule.namedUser("reader5", "pw5");

        UserEditPersonalDataActivity edit = Robolectric.buildActivity(UserEditPersonalDataActivity.class,
                ServerRule.tapOnHomePage("reader5", R.id.act_person_hp_experience_new)).setup().visible().get();
        EditText nickname = (EditText) edit.findViewById(R.id.act_edit_personal_nickname);
        // The field starts out with the logged-in account's name.
        assertEquals("reader5", nickname.getText().toString());
        nickname.setText("书虫");
        View save = ServerRule.findText(edit.getWindow().getDecorView(), "保存");
        // The button is found by its text. Asserting it is present makes a missing 保存 fail here
        // rather than at the click.
        assertNotNull(save);
        save.performClick();

        // Saving runs in the background, and the activity finishing marks its end.
        ServerRule.await(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // This is read back from the server through a fresh UserApi, not from the screen.
        assertEquals("书虫", new UserApi().getUserDetail(user.getUserID()).getNickName());
    }
}
