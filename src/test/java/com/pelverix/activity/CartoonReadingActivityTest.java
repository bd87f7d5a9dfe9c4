package com.pelverix.activity;

import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import api.UmengConfigService;

/**
 * Comics: the reader loads the comic's chapters and its first chapter's page list from the server
 * (CartoonReadTask), fetches the page images as *_jpgx files (the first five at once, all of them by
 * ChapterDownloadTask) and shows the pages.
 */
@RunWith(RobolectricTestRunner.class)
public class CartoonReadingActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void openingAComicShowsThePagesOfItsFirstChapter() throws Exception {
        rule.tempUser();
        RecyclerView reader = (RecyclerView) openComic().get().findViewById(R.id.cartoon_reading_content_reader);

        // 第1话 has six pages in the catalogue
        ServerRule.await(() -> reader.getAdapter() != null && reader.getAdapter().getItemCount() == 6);
        File dir = new File(PathUtil.getOnlineBookDir("6f1c2d3e-0000-4000-8000-000000001006"));
        // All six pages must reach disk as *_jpgx files, not just the first five fetched at once.
        ServerRule.await(() -> dir.listFiles((d, name) -> name.endsWith("_jpgx")).length == 6);
        // The first laid-out page must show a decoded bitmap, not just have a view.
        ServerRule.await(() -> reader.getChildCount() > 0 && showsImage(reader.getChildAt(0)));
        // After the pages show, there are still six files, so no extra pages were fetched.
        assertEquals(6, dir.listFiles((d, name) -> name.endsWith("_jpgx")).length);
    }

    /**
     * Analytics: with the server's switches on (a18: keep stat records), the reader's chapter view goes to the
     * stat host (SFHelper → StatRecordDao → UserApi.reportStats).
     */
    @Test
    public void chapterViewIsReportedToTheStatHost() throws Exception {
        rule.tempUser();
        // what the app's start does (SupperApplication); there it ran before the rule pointed the app here
        UmengConfigService.loadConfigMap();
        RecyclerView reader = (RecyclerView) openComic().get().findViewById(R.id.cartoon_reading_content_reader);
        ServerRule.await(() -> reader.getAdapter() != null && reader.getAdapter().getItemCount() == 6);

        // The stat host counts the view under this action name.
        ServerRule.await(() -> rule.server.actionCount("stat:view:漫画阅读") > 0);
    }

    private static ActivityController<CartoonReadingActivity> openComic() {
        Book book = new Book();
        book.setBookID("6f1c2d3e-0000-4000-8000-000000001006");
        book.setBookTitle("纸鸢少女");
        book.setBookFormat("cartoon");
        ActivityController<CartoonReadingActivity> controller = Robolectric.buildActivity(CartoonReadingActivity.class,
                CartoonReadingActivity.createIntent(RuntimeEnvironment.getApplication(), book));
        // the manifest's portrait orientation, which Robolectric does not apply by itself
        controller.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return controller.setup().visible();
    }

    private static boolean showsImage(View page) {
        // A page shows its image in either the vertical or the horizontal view; either one counts.
        for (int id : new int[]{R.id.item_cartoon_pager_image_ver, R.id.item_cartoon_pager_image_hor}) {
            ImageView image = (ImageView) page.findViewById(id);
            // Only a drawable that holds a bitmap counts as a shown page.
            if (image != null && image.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) image.getDrawable()).getBitmap() != null) {
                return true;
            }
        }
        return false;
    }
}
