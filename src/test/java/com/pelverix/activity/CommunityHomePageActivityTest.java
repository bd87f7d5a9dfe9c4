package com.pelverix.activity;

import static org.junit.Assert.assertEquals;


import com.pelverix.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import api.CommunityApi;

/**
 * Community tab: the community page (CommunityHomeTask → C1:api/Community/Index, CommunityPostTask →
 * C1:api/Community/PageAllPosts) lists the posts on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class CommunityHomePageActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void communityPageListsThePosts() throws Exception {
        rule.tempUser();
        new CommunityApi().addPost("求一本推理小说");

        CommunityHomePageActivity page = Robolectric.buildActivity(CommunityHomePageActivity.class,
                CommunityHomePageActivity.createIntent(RuntimeEnvironment.getApplication())).setup().visible().get();
        StringBuilder texts = new StringBuilder();
        // The buffer is cleared on each poll so texts from earlier polls are not counted again.
        ServerRule.await(() -> {
            texts.setLength(0);
            ServerRule.collectTexts(page.getWindow().getDecorView(), texts);
            // Split with limit -1 keeps trailing empty pieces, so there are always occurrences + 1
            // pieces. The wait needs 雨夜码头 at least twice, so the count below is not taken
            // mid-load.
            return texts.indexOf("求一本推理小说") >= 0 && texts.toString().split("雨夜码头", -1).length > 2;
        });
        // the written post once, in the list of all posts (PageAllPosts); the catalogue's pinned post also above it (Index)
        assertEquals(texts.toString(), 2, texts.toString().split("求一本推理小说", -1).length);
    }
}
