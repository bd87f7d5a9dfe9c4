package com.pelverix.activity;

import com.pelverix.ServerRule;

import android.support.v4.app.Fragment;
import android.view.View;

import com.pelverix.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

/**
 * Featured page of one reading preference (BookHotFragment, JXModelTask → C:GetJingXuanTagInfo): its cards with their books.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class HotActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void hobbyPageListsItsCardsBooks() throws Exception {
        rule.tempUser();
        HotActivity hot = Robolectric.buildActivity(HotActivity.class,
                HotActivity.createIntent(RuntimeEnvironment.getApplication(), 1, "男频")).setup().visible().get();
        View content = hot.getWindow().getDecorView();
        ServerRule.await(() -> ServerRule.findText(content, "男生热推") != null && ServerRule.findText(content, "星河剑歌") != null);
    }

    /**
     * Leaving the page lets go of it: the same-tab listener its view registers on the main screen goes with the view,
     * and a view made again registers it again, once.
     */
    @Test
    public void leavingThePageDropsItsTabListener() throws Exception {
        rule.tempUser();
        ActivityController<HotActivity> opened = Robolectric.buildActivity(HotActivity.class,
                HotActivity.createIntent(RuntimeEnvironment.getApplication(), 1, "男频")).setup().visible();
        Fragment page = opened.get().getSupportFragmentManager().findFragmentById(R.id.act_hot_content_layout);
        Field field = MainActivity.class.getDeclaredField("tabClickListeners");
        field.setAccessible(true);
        List<?> listeners = (List<?>) field.get(null);
        org.junit.Assert.assertEquals(1, Collections.frequency(listeners, page));
        opened.get().getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        opened.get().getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        org.junit.Assert.assertEquals(1, Collections.frequency(listeners, page));
        opened.pause().stop().destroy();
        org.junit.Assert.assertEquals(0, Collections.frequency(listeners, page));
    }
}
