package com.pelverix.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.adapter.BookListAdapter;
import com.pelverix.model.bookdetail.BookItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * VIP zone search (job 33): a keyword typed in the VIP search screen (user centre → 我的VIP → search) is searched among the VIP books
 * (VipBookTask, C:GetVIPBooksByConditions) and the matching books are listed.
 */
@RunWith(RobolectricTestRunner.class)
public class VIPZoneSearchActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void aKeywordListsTheMatchingVipBooks() throws Exception {
        // The VIP zone is opened with the intent that tapping 我的VIP in the user centre starts, as
        // a user would reach it.
        VIPZoneActivity zone = Robolectric.buildActivity(VIPZoneActivity.class,
                ServerRule.tapInUserCenter(ServerRule.openUserCenter(), "我的VIP")).setup().visible().get();
        // The search screen is the one the zone's first action-bar item starts.
        VIPZoneSearchActivity search = Robolectric.buildActivity(VIPZoneSearchActivity.class, ServerRule.started(() ->
                ((ViewGroup) zone.findViewById(R.id.sdk_actionbar_items)).getChildAt(0).performClick())).setup().visible().get();
        ((EditText) search.findViewById(R.id.layout_actionbar_search_txt_new)).setText("晚风");
        search.findViewById(R.id.layout_actionbar_search_iv).performClick();

        ListView list = (ListView) search.findViewById(R.id.act_vip_zone_list);
        ListAdapter adapter = list.getAdapter();
        // A list with header or footer views returns a HeaderViewListAdapter from getAdapter, so
        // unwrap it to reach the BookListAdapter either way.
        BookListAdapter books = (BookListAdapter) (adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
        // Results arrive after the search click, so counting straight away could see an empty
        // list.
        ServerRule.await(() -> books.getCount() > 0);
        // The server's data holds exactly one VIP book matching the keyword.
        assertEquals(1, books.getCount());
        assertEquals("晚风与你", ((BookItem) books.getAdapterItem(0).getData()).getTitle());
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
