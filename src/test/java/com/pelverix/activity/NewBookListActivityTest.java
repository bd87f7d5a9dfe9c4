package com.pelverix.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.enums.BookReqType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Book list by request type (BookItemListTask, C:GetBooksByReqType): a book detail's tag opens the books with that tag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class NewBookListActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void detailTagListsTheTaggedBooks() throws Exception {
        rule.tempUser();
        NewBookListActivity tagged = Robolectric.buildActivity(NewBookListActivity.class, NewBookListActivity.createBookDetailIntent(
                RuntimeEnvironment.getApplication(), BookReqType.Tag.value, "推理", "推理")).setup().visible().get();
        ListView list = (ListView) tagged.findViewById(R.id.fg_book_list_all_base_lv);
        ServerRule.await(() -> ServerRule.findText(list, "雾港谜案") != null);
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}
