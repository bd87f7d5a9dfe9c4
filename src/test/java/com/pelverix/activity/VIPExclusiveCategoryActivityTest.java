package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.adapter.AdapterItem2;
import com.pelverix.model.SmallCategory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import api.UmengConfigService;

/**
 * VIP zone catalogue: the VIP category screen lists the channels' categories (C:GetCategorys); a tap on one
 * opens the VIP book list of that category (C:GetVIPBooksByConditions), which shows its VIP books.
 */
@RunWith(RobolectricTestRunner.class)
public class VIPExclusiveCategoryActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void tappingAVipCategoryListsItsVipBooks() throws Exception {
        rule.tempUser();
        // This must come before the activity is built, so the switches are in place when it reads
        // them.
        UmengConfigService.loadConfigMap(); // the online switches, as the app's start fetches them
        VIPExclusiveCategoryActivity categories = Robolectric.buildActivity(VIPExclusiveCategoryActivity.class).setup().visible().get();
        ListView list = categories.findViewById(R.id.fg_book_list_only_lv_2);
        // Child views are required too, because the grid is searched in the laid-out view tree,
        // not in the adapter.
        ServerRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getChildCount() > 0);

        AdapterView<?> grid = categoryGrid(list, "言情");
        assertNotNull(grid);
        // Every cell named 言情 is clicked, and the next started activity is the first one these
        // clicks open.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (nameAt(grid, i).equals("言情")) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        Intent next = shadowOf(categories).getNextStartedActivity();
        assertEquals(NewBookListActivity.class.getName(), next.getComponent().getClassName());

        NewBookListActivity books = Robolectric.buildActivity(NewBookListActivity.class, next).setup().visible().get();
        // This matches "晚风与你" anywhere in the screen's joined texts, substrings included.
        ServerRule.await(() -> texts(books.getWindow().getDecorView()).contains("晚风与你"));
    }

    /**
     * The items are either AdapterItem2 wrappers or SmallCategory. Anything else, or a null name,
     * gives "", so comparing never meets null.
     */
    private static String nameAt(AdapterView<?> grid, int i) {
        Object item = grid.getAdapter().getItem(i);
        Object data = item instanceof AdapterItem2 ? ((AdapterItem2) item).getData() : item;
        return data instanceof SmallCategory && ((SmallCategory) data).getName() != null ? ((SmallCategory) data).getName() : "";
    }

    /** The grid of small categories in the list rows that holds the category of that name. */
    private static AdapterView<?> categoryGrid(View view, String name) {
        // This searches depth first and returns the first grid with that ID that holds the name,
        // or null if there is none.
        if (view instanceof AdapterView && view.getId() == R.id.item_fg_blc_gridView) {
            AdapterView<?> grid = (AdapterView<?>) view;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (nameAt(grid, i).equals(name)) {
                    return grid;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = categoryGrid(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * This gathers the text of every TextView, including subclasses such as buttons, one per line,
     * depth first.
     */
    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
