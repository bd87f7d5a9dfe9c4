package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.adapter.AdapterItem2;
import com.pelverix.model.ReadFontItem;
import com.pelverix.model.ReadFontStatus;
import com.pelverix.util.PathUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

/**
 * Reader fonts (job 15): the font screen lists the server's fonts (C:GetFontList), downloads one from the server
 * (DownloadFileTask) and then shows it downloaded and chosen; an uploaded font file is imported (CopyFileTask).
 */
@RunWith(RobolectricTestRunner.class)
public class BookReadChoiceFontActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void aDownloadedFontIsSavedAndChosen() throws Exception {
        rule.tempUser();
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A connected Wi-Fi network is set as active before the screen is built, so any network
        // check the screen makes sees one.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        BookReadChoiceFontActivity activity = Robolectric.buildActivity(BookReadChoiceFontActivity.class,
                BookReadChoiceFontActivity.createIntent(RuntimeEnvironment.getApplication(), "默认")).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.act_book_read_choice_font_list);
        ServerRule.await(() -> row(list, "仿宋体") >= 0);
        int font = row(list, "仿宋体");
        // The item is fetched once and its status polled afterwards, so the download must update
        // this same object.
        AdapterItem2 item = (AdapterItem2) list.getAdapter().getItem(font);
        assertEquals(2, ((ReadFontStatus) item.getStatus()).getStateUI());  // not downloaded yet
        String url = ((ReadFontItem) item.getData()).getUrl();

        // A fresh row bound to the item is built only to click its download button.
        list.getAdapter().getView(font, null, list).findViewById(R.id.item_read_choice_font_download).performClick();
        ServerRule.await(() -> ((ReadFontStatus) item.getStatus()).getStateUI() == 1);
        File file = new File(BookReadChoiceFontActivity.buildFontSavePath(url, "仿宋体"));
        // The saved file holds what the test server serves for this font: "font:" followed by its
        // name.
        assertEquals("font:仿宋体", new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));

        // a font file the upload service hands over is copied into the fonts folder and listed
        File upload = new File(PathUtil.getUploadDir(), "kaiti.ttf");
        // The upload folder may not exist yet on a fresh test device.
        upload.getParentFile().mkdirs();
        java.nio.file.Files.write(upload.toPath(), "font:kaiti".getBytes("UTF-8"));
        // Called directly, in place of the upload service handing the file over.
        activity.onFileUploaded("kaiti.ttf", upload.getAbsolutePath());
        ServerRule.await(() -> row(list, "kaiti") >= 0);
        // FONTS_DIR is joined without a separator, so it must end with one.
        File copied = new File(PathUtil.FONTS_DIR + "kaiti.ttf");
        assertEquals("font:kaiti", new String(java.nio.file.Files.readAllBytes(copied.toPath()), "UTF-8"));
    }

    /** The list position of the font of this name, or -1. */
    private static int row(ListView list, String name) {
        // Returns the first match. The -1 for no match is what the await above keeps polling on.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof AdapterItem2 && ((AdapterItem2) item).getData() instanceof ReadFontItem
                    && name.equals(((ReadFontItem) ((AdapterItem2) item).getData()).getNameCN())) {
                return i;
            }
        }
        return -1;
    }
}
