package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelverix.R;
import com.pelverix.ServerRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.resource.ThemeManager;

/**
 * Skins (user centre → 设置 → 主题切换): choosing 粉红 recolours the main screen's selected tab and the shelf's top
 * bar in the skin's pink.
 */
@RunWith(RobolectricTestRunner.class)
public class ToggleSkinLayoutTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /** The skin outlives the test in ThemeManager: the next test starts with the default one. */
    @After
    public void backToTheDefaultSkin() {
        // The empty name returns ThemeManager to the default skin.
        ThemeManager.getInstance().changeSkin("");
    }

    @Test
    public void pinkRecoloursTheTabsAndTheShelfBar() throws Exception {
        // This main screen is kept, because the new skin must recolour the screen already open,
        // not a new one.
        MainActivity main = ServerRule.openUserCenter();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
                ServerRule.tapInUserCenter(main, "设置")).setup().visible().get();
        ListView list = (ListView) setting.findViewById(R.id.act_setting_list);
        int row = 0;
        // Unbounded: a settings list without 主题切换 runs past its end.
        while (ServerRule.findText(list.getAdapter().getView(row, null, list), "主题切换") == null) {
            row++;
        }
        // A copy the lambda can capture; row itself changes and is not effectively final.
        int at = row;
        Intent skins = ServerRule.started(() -> list.performItemClick(null, at, list.getItemIdAtPosition(at)));
        ToggleSkinActivity toggle = Robolectric.buildActivity(ToggleSkinActivity.class, skins).setup().visible().get();
        ServerRule.tapText(toggle.getWindow().getDecorView(), "粉红");

        int pink = 0xFFF67C96;
        // findViewById returns the first tab's icon, the shelf's.
        ImageView shelfTab = (ImageView) main.findViewById(android.R.id.tabs).findViewById(R.id.iv_tab);
        // Polled because the recolouring may come after the tap returns. The filters compare equal
        // when colour and mode match.
        ServerRule.await(() -> new PorterDuffColorFilter(pink, PorterDuff.Mode.SRC_ATOP).equals(shelfTab.getColorFilter()));
        View bar = main.findViewById(R.id.fg_book_shelf_top_layout_all);
        // The alpha is masked off, so only the red, green and blue must match the skin's pink.
        assertEquals(pink & 0xFFFFFF, ((ColorDrawable) bar.getBackground()).getColor() & 0xFFFFFF);
    }
}
