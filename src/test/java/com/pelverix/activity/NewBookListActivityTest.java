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
import org.robolectric.shadows.ShadowToast;

import api.BookApi;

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
        // Only data rows are counted: header and footer views are taken off, and exactly one book
        // carries this tag.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void backFromEditModeDropsTheCheckedBooks() throws Exception {
        rule.tempUser();
        // Favouriting the book gives the collected list one row to check.
        new BookApi().addOrRemoveFavourite("6f1c2d3e-0000-4000-8000-000000001001", 1, 1);
        NewBookListActivity collected = Robolectric.buildActivity(NewBookListActivity.class, NewBookListActivity.createBookCollectedIntent(
                RuntimeEnvironment.getApplication(), 0, "我的收藏")).setup().visible().get();
        ListView list = (ListView) collected.findViewById(R.id.fg_book_list_all_base_lv);
        ServerRule.await(() -> ServerRule.findText(list, "星河剑歌") != null);
        View edit = ServerRule.findText(collected.getWindow().getDecorView(), "编辑");
        edit.performClick();
        // the book is checked, then back leaves edit mode and every checkbox shows unchecked
        int row = list.getHeaderViewsCount();
        // The row view and its id are passed as a real tap would pass them, so the check handler
        // has a view to act on.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        // The action bar's left button is the back that leaves edit mode.
        collected.findViewById(com.core.sdk.R.id.sdk_actionbar_left).performClick();
        // editing again and tapping delete with nothing checked deletes nothing
        edit.performClick();
        // In edit mode the same button is the delete button.
        edit.performClick();
        // This toast proves no book stayed checked after back.
        assertEquals("请选择要删除的书籍", ShadowToast.getTextOfLatestToast());
    }
}
