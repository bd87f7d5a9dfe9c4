package com.pelverix.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListView;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.model.Found;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import roboguice.activity.RoboFragmentActivity;

/**
 * The older discover list (FoundConfigTask → C:GetFoundConfigInfo), built alone: it lists the server's entries.
 */
@RunWith(RobolectricTestRunner.class)
public class BookSearchFragmentTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void discoverListShowsTheServersEntries() throws Exception {
        // The user is set up before the fragment exists, so the fragment's first load already sees
        // it.
        rule.tempUser();
        RoboFragmentActivity host = Robolectric.buildActivity(RoboFragmentActivity.class).setup().get();
        // commitNow runs the transaction at once, so the fragment's views exist for the lookup on
        // the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BookSearchFragment()).commitNow();
        ExpandableListView list = (ExpandableListView) host.findViewById(R.id.frag_search_list_view);
        // Waits for the first entry's title, not only for a non-empty adapter, so the checks below
        // read the loaded entries.
        ServerRule.await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0
                && "排行榜".equals(((Found) list.getExpandableListAdapter().getChild(0, 0)).getTitle()));
        // the entries with the dividers the list puts between them
        assertEquals(7, list.getExpandableListAdapter().getChildrenCount(0));
        // Index 2, not 1, because a divider sits between entries: 7 children are 4 entries and the
        // 3 dividers between them.
        assertEquals("读书活动", ((Found) list.getExpandableListAdapter().getChild(0, 2)).getTitle());
    }
}
