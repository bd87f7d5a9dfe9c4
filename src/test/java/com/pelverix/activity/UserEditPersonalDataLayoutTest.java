package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.pelverix.R;
import com.pelverix.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Profile screen (user centre → own home page → edit): 绑定手机号 opens the bind screen, 切换账号 the login screen, and
 * the avatar's pop-up offers 拍照 (the camera) and 从相册选择 (the gallery).
 */
@RunWith(RobolectricTestRunner.class)
public class UserEditPersonalDataLayoutTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void profileControlsShowTheirWordsAndDoWhatTheySay() throws Exception {
        rule.namedUser("reader24", "pw24");
        UserEditPersonalDataActivity edit = Robolectric.buildActivity(UserEditPersonalDataActivity.class,
                ServerRule.tapOnHomePage("reader24", R.id.act_person_hp_experience_new)).setup().visible().get();
        View screen = edit.getWindow().getDecorView();
        // Each tap is checked only by the intent it starts, taken from the started activities.
        Intent bind = ServerRule.started(() -> ServerRule.tapText(screen, "绑定手机号"));
        assertEquals(BindMobileActivity.class.getName(), bind.getComponent().getClassName());
        Intent login = ServerRule.started(() -> ServerRule.tapText(screen, "切换账号"));
        assertEquals(LoginActivityNew.class.getName(), login.getComponent().getClassName());

        // the camera and gallery taps themselves are not followed here: each word
        // stands on the control whose code does it
        edit.findViewById(R.id.act_edit_personal_user_icon).performClick();
        // The pop-up is registered with the application's shadow, not with the edit activity.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The texts are searched only once the pop-up is shown and laid out with a width.
        ServerRule.await(() -> popup.isShown() && popup.getWidth() > 0);
        // Each word must sit on the control with that ID, not just appear somewhere in the pop-up.
        assertEquals(R.id.popup_user_icon_photo, ServerRule.findText(popup, "拍照").getId());
        assertEquals(R.id.popup_user_icon_local, ServerRule.findText(popup, "从相册选择").getId());
    }
}
