package com.pelverix.activity;

import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.utils.IOUtil;
import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.db.ReaderStyleDao;
import com.pelverix.model.Book;
import com.pelverix.model.FontTheme;
import com.pelverix.util.PathUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import api.BookApi;
import roboguice.RoboGuice;

/**
 * Reader → tap in the middle → 设置: the panel's grid shows the background themes, and choosing one recolours the
 * page with the theme's background.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderBackgroundThemeTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void choosingABackgroundThemeRecoloursThePage() throws Exception {
        rule.tempUser();
        Book book = new BookApi().getBookDetail("6f1c2d3e-0000-4000-8000-000000001001", null).getBook();
        IOUtil.delete(PathUtil.getOnlineBookDir(book.getBookID())); // what other tests left of the book
        ReaderStyleDao styleDao = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(ReaderStyleDao.class);
        ReaderStyle style = styleDao.getReaderStyle();
        style.setSimpleFlipEffect(4); // 左右平移: the 3D curl draws nothing here
        styleDao.saveReaderStyle(style);
        BookReadingActivityNew.setReaderStyle(style); // not a style a main screen left
        ActivityController<BookReadingActivityNew> opened = Robolectric.buildActivity(BookReadingActivityNew.class,
                BookReadingActivityNew.createReadIntent(RuntimeEnvironment.getApplication(), book)).setup().visible();
        BookReadingActivityNew reader = opened.get();
        SimpleReaderView page = reader.findViewById(R.id.act_book_reading_layout);
        // Wait until the chapter's text is laid out before tapping the page.
        ServerRule.await(() -> page.getCurPageInfo() != null && page.getCurPageInfo().getContentText().contains("断剑"));

        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart in the page's middle form the tap that opens the menu.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, page.getWidth() / 2f, page.getHeight() / 2f, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, page.getWidth() / 2f, page.getHeight() / 2f, 0));
        View menu = reader.findViewById(R.id.layout_reader_bottom_menu_root);
        ServerRule.await(menu::isShown);
        ServerRule.findText(menu, "设置").performClick();
        GridView themes = reader.findViewById(R.id.layout_reader_style_font_theme_lv);
        ServerRule.await(() -> themes.isShown() && themes.getChildCount() > 1);

        int old = 0;
        // There is no bound. If no theme is named 怀旧, the loop ends in an exception, not an
        // assertion.
        while (!"怀旧".equals(((FontTheme) ((AdapterItem<?, ?>) themes.getItemAtPosition(old)).getData()).getName())) {
            old++;
        }
        // The drawable's corner colour is compared with the page bitmap at (2,2). Real pixels need
        // the class's native graphics mode.
        int background = BitmapFactory.decodeResource(reader.getResources(), R.drawable.themebg_old).getPixel(0, 0);
        themes.performItemClick(themes.getChildAt(old), old, themes.getItemIdAtPosition(old));
        ServerRule.await(() -> page.getCurPageInfo().getBitmap().getPixel(2, 2) == background);
        opened.pause().stop().destroy(); // resets the reader's static state
    }
}
