package com.pelverix.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.activity.MainActivity;
import com.pelverix.db.BookDao;
import com.pelverix.db.BookGroupDao;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.service.SettingService;
import com.pelverix.util.AppPreferences;
import com.pelverix.widget.ShelfTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import roboguice.RoboGuice;

/**
 * Shelf groups: 书架 → a group → back returns to the whole shelf at the first press (the 社区 tab's filter panel, hidden
 * until asked for, takes no back press).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class ShelfGroupBackLayoutTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void backInAGroupReturnsToTheShelf() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppPreferences.setLastInstallVersionCode(SettingService.getVersionCode());
        rule.tempUser();
        // The saved group's ID is what the book below is filed under.
        BookGroup group = RoboGuice.getInjector(app).getInstance(BookGroupDao.class).saveGroup(new BookGroup("武侠"));
        Book book = new Book();
        book.setBookID("6f1c2d3e-0000-4000-8000-000000001001");
        book.setBookTitle("星河剑歌");
        book.setBookFormat("online");
        book.setGroupId(group.getGroupId());
        RoboGuice.getInjector(app).getInstance(BookDao.class).saveBook(book);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app)).setup().visible().get();
        View shelf = main.findViewById(R.id.fg_book_shelf_content_layout);
        // A one-slot array, since the lambda can only capture an effectively final holder.
        View[] tile = new View[1];
        ServerRule.await(() -> (tile[0] = tile(shelf, "武侠")) != null);
        tile[0].performClick();
        View back = main.findViewById(R.id.fg_book_shelf_back_icon);
        // The back icon being shown means the group is open.
        ServerRule.await(back::isShown);

        // A single press goes to the activity; if the community tab's panel took it, the back icon
        // would stay shown and the wait below would not be met.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ServerRule.await(() -> !back.isShown());
    }

    /** The shelf tile whose title (drawn by ShelfTextView) is this text, or null. */
    private static View tile(View view, String title) {
        // Only a ShelfTextView with exactly this title matches; then it climbs to the first
        // clickable ancestor, which is the tile.
        if (view instanceof ShelfTextView && title.equals(((ShelfTextView) view).getText())) {
            while (!view.hasOnClickListeners()) {
                view = (View) view.getParent();
            }
            return view;
        }
        // Depth-first, and the first match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = tile(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
