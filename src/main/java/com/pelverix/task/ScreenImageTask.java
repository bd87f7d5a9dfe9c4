/*
 * Picks a splash screen through LoadSplashScreensTask.pickSplashScreen, chooses one of its images
 * at random and decodes that local file in the background. It returns null when there is no
 * screen, no images, a missing or empty file, or a failed decode. screenInfo is set only when a
 * bitmap is returned, so it should be read after a non-null result.
 */
package com.pelverix.task;

import android.graphics.Bitmap;

import com.core.sdk.task.AsyncTask;
import com.core.sdk.utils.ImageUtil;
import com.pelverix.model.ScreenInfo;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.util.List;
import java.util.Random;

public class ScreenImageTask extends AsyncTask<Bitmap> {

    ScreenInfo screenInfo = null;

    @Override
    protected Bitmap doInBackground() throws Exception {
        return loadRandomBitmap();
    }


    protected Bitmap loadRandomBitmap() throws Exception {
        ScreenInfo si = LoadSplashScreensTask.pickSplashScreen();
        if (si == null) {
            return null;
        }
        List<String> images = si.getImages();
        if (images == null || images.size() == 0) {
            return null;
        }
        // nextInt(size) yields 0 to size-1; with 3 images, the index is 0, 1 or 2.
        String file = images.get(new Random().nextInt(images.size()));
        String spath = PathUtil.getSplashPath(file);
        File f = new File(spath);
        Bitmap bitmap = null;

        // A zero-length file is treated like a missing one and gives a null result without trying
        // to decode.
        if (!f.exists() || f.length() <= 0) {
            return bitmap;
        }

        try {
            bitmap = ImageUtil.getBitmap(spath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            setScreenInfo(si);
        }
        return bitmap;
    }

    public ScreenInfo getScreenInfo() {
        return screenInfo;
    }

    public void setScreenInfo(ScreenInfo screenInfo) {
        this.screenInfo = screenInfo;
    }
}
