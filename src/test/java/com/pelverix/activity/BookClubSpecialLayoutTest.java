package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.service.SettingService;
import com.pelverix.util.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * 发现 → 书荒互助: the bottom bar's 发布书荒 opens the publish screen, and a post sent there (PostContentTask →
 * W:AddPost) is listed on the 书荒互助 screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class BookClubSpecialLayoutTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void publishBarOpensThePublishScreenAndThePostIsListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before MainActivity is built, so its setup already runs with the permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Records the current version as the last installed one, so MainActivity starts as a
        // repeat launch rather than as the first run after an install.
        AppPreferences.setLastInstallVersionCode(SettingService.getVersionCode());
        ServerRule.phoneUser(rule.server, "13800000241", "pw");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app)).setup().visible().get();
        ServerRule.tapText(main.findViewById(android.R.id.tabs), "发现");
        View list = main.findViewById(R.id.frag_search_list_view);
        // The 发现 list fills asynchronously. A tap before the row exists would find nothing to
        // click.
        ServerRule.await(() -> ServerRule.findText(list, "书荒互助") != null);
        // Robolectric does not launch the started intent. It is captured here and the screen is
        // built from it by hand.
        Intent seek = ServerRule.started(() -> ServerRule.tapText(list, "书荒互助"));

        BookClubSpecialActivity special = Robolectric.buildActivity(BookClubSpecialActivity.class, seek).setup().visible().get();
        Intent publish = ServerRule.started(() -> ServerRule.tapText(special.getWindow().getDecorView(), "发布书荒"));
        // The bar has to open the publish screen and no other one.
        assertEquals(BookClubIssuedSeekBookActivity.class.getName(), publish.getComponent().getClassName());
        BookClubIssuedSeekBookActivity issue = Robolectric.buildActivity(BookClubIssuedSeekBookActivity.class, publish).setup().visible().get();
        ((EditText) issue.findViewById(R.id.act_bcicb_edit)).setText("求一本好看的修真小说");
        ServerRule.tapText(issue.getWindow().getDecorView(), "发表");
        // The publish screen finishes after the post has been sent, so the toast is checked only
        // after that.
        ServerRule.await(issue::isFinishing);
        assertEquals("发布成功.", ShadowToast.getTextOfLatestToast());
        // the open screen reloads its list: the post shows there, and the empty view is gone
        View page = special.getWindow().getDecorView();
        // The list shows the post inside curly quotes with spaces, so the match includes them.
        ServerRule.await(() -> ServerRule.findText(page, "“ 求一本好看的修真小说 ”") != null);
        // Checked only after the post shows, so the empty view has had its chance to hide.
        assertNull(ServerRule.findText(page, "还没有相关内容哟"));
    }
}
