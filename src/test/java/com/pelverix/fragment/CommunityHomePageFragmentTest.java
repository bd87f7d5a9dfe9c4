package com.pelverix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.activity.BookClubSpecialActivity;
import com.pelverix.activity.DiscussDetailActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.enums.PostOrderType;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import api.CommunityApi;
import api.UmengConfigService;
import api.UserApi;

/**
 * The 社区 tab (api/Community/Index, PageAllPosts): the title's panel filters 精华 (the essence posts, marked) from
 * 全部 (all of them, the written ones too); 发帖 opens the seek-book area, where posts are written; a tap on
 * a post, and the message icon once someone replied to the user's post, open the post's page (C:GetPostReply) with
 * its dated reply.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class CommunityHomePageFragmentTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void theFilterPostingAndTheMessageIconWork() throws Exception {
        User me = rule.namedUser("poster1", "pw1");
        new CommunityApi().addPost("求一本推理小说");
        String postId = new CommunityApi().getBookPosts(PostOrderType.New, 1).getPosts().get(0).getPostId();
        // The user is cleared before the second login so the reply comes from another user; the
        // message icon needs a reply from someone else.
        AppPreferences.setUser(null);
        AppPreferences.setUser(new UserApi().login("", "", "c", null, null));
        new CommunityApi().addPostReply(postId, null, "试试雾港谜案");
        // The poster is signed in again, since the screen's message icon belongs to them.
        AppPreferences.setUser(me);
        UmengConfigService.loadConfigMap(); // the community tab's config, as the app's start fetches it

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.selectTab(main.getTabIndex(CommunityHomePageFragment.class));
        View root = main.getWindow().getDecorView();
        ServerRule.await(() -> ServerRule.findText(root, "求一本推理小说") != null);

        View write = main.findViewById(R.id.id_community_hp_release_comment);
        View bar = write;
        // Climbs until an ancestor holds the tab bar's right icon; this needs such an ancestor to
        // exist, or the loop fails at the root.
        while (bar.findViewById(R.id.main_tab_bar_layout_right) == null) {
            bar = (View) bar.getParent(); // the tab's page: each tab has a bar with this icon
        }
        View tab = bar;
        String essence = "《雾港谜案》读后：雨夜码头那一章写得最好";
        String plain = "求推荐适合通勤路上读的短篇";
        View panel = tab.findViewById(R.id.id_community_hp_choice_layout);
        tab.findViewById(R.id.main_tab_bar_layout_title_layout).performClick();
        ServerRule.await(() -> panel.getWidth() > 0);
        ServerRule.tapText(panel, "精华");
        // The filter has taken effect once the plain post is gone.
        ServerRule.await(() -> ServerRule.findText(tab, "求一本推理小说") == null);
        StringBuilder shown = new StringBuilder();
        ServerRule.collectTexts(tab, shown);
        // The essence post is shown with a leading "#".
        assertTrue(shown.toString(), ServerRule.findText(tab, "#" + essence) != null && shown.indexOf(plain) < 0);
        tab.findViewById(R.id.main_tab_bar_layout_title_layout).performClick();
        // The panel shows only after the title is tapped, so it is opened again before choosing
        // 全部.
        ServerRule.tapText(panel, "全部");
        ServerRule.await(() -> ServerRule.findText(tab, "求一本推理小说") != null && ServerRule.findText(tab, plain) != null);

        Intent seek = ServerRule.started(write::performClick);
        assertEquals(BookClubSpecialActivity.class.getName(), seek.getComponent().getClassName());
        View messages = tab.findViewById(R.id.main_tab_bar_layout_right);
        // The message icon leads to the post that got the reply.
        assertEquals(postId, ServerRule.started(messages::performClick).getStringExtra("id"));

        Intent detail = ServerRule.started(() -> {
            View v = ServerRule.findText(root, "求一本推理小说");
            // Climbs from the text to the first ancestor with a click listener, since the text
            // itself takes no clicks.
            while (!v.hasOnClickListeners()) {
                v = (View) v.getParent();
            }
            v.performClick();
        });
        assertEquals(DiscussDetailActivity.class.getName(), detail.getComponent().getClassName());
        DiscussDetailActivity page = Robolectric.buildActivity(DiscussDetailActivity.class, detail).setup().visible().get();
        StringBuilder texts = new StringBuilder();
        ServerRule.await(() -> {
            texts.setLength(0);
            ServerRule.collectTexts(page.getWindow().getDecorView(), texts);
            return texts.indexOf("试试雾港谜案") >= 0;
        });
        // the post and its reply, each dated now
        assertTrue(texts.toString(), texts.indexOf("求一本推理小说") >= 0 && texts.indexOf("1970") < 0);
        // Split with -1 keeps trailing empty parts, so 3 parts mean exactly two "分钟前": one for the
        // post, one for its reply.
        assertEquals(texts.toString(), 3, texts.toString().split("分钟前", -1).length);
    }
}
