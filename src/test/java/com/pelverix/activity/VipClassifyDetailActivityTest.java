package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.pelverix.ServerRule;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.util.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * VIP library (job 33): the channel's VIP categories (LoadSmallCategoriesTask, C:GetVIPSearchCondition) make the
 * category row, then the channel's VIP books (LoadBookListTask, C:GetBooksByVIPConditons) are listed.
 */
@RunWith(RobolectricTestRunner.class)
public class VipClassifyDetailActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void theVipLibraryShowsTheChannelsVipCategoriesAndBooks() throws Exception {
        // Set before the screen is built, so the channel is in place when the screen loads.
        AppPreferences.setHobbyLastSendTagId(2); // the female channel
        VipClassifyDetailActivity library = Robolectric.buildActivity(VipClassifyDetailActivity.class,
                VipClassifyDetailActivity.newIntent(RuntimeEnvironment.getApplication())).setup().visible().get();
        // Wait for the book list before asserting on its size.
        ServerRule.await(() -> library.adapter.getItemCount() > 0);
        assertEquals(1, library.adapter.getItemCount());
        assertEquals("晚风与你", ((BookItem) library.adapter.getItem(0).getData()).getTitle());
        // Every text in the category row is joined into one string.
        StringBuilder tags = new StringBuilder();
        ServerRule.collectTexts(library.tagContainer, tags);
        // 全部 and 言情 must stand side by side in that order. The whole string is the failure
        // message, so a mismatch shows the row as it was.
        assertTrue(tags.toString(), tags.indexOf("全部|言情|") >= 0);
    }
}
