/*
 * Handles splash screens in two phases. loadSplashScreens fetches the screen list, caches it as
 * JSON in splash_cfg.dat and starts background downloads of type-1 screen images not yet on disk.
 * The static pickSplashScreen later reads that cached file and keeps the type-1 screens whose
 * fire-to-expire window holds the current time. It then picks one of them at random, weighted by
 * screen weight. The two phases share only the cached file and the local image paths from
 * PathUtil.getSplashPath.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.extra.task.DownloadFileTask;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.ScreenInfo;
import com.pelverix.util.PathUtil;

import api.UserApi;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LoadSplashScreensTask extends BaseTask {

    @Override
    protected Object run() throws Exception {
        return this.loadSplashScreens();
    }

    @Inject
    UserApi service;

    public LoadSplashScreensTask(Context context) {
        super(context);
    }

    protected List<ScreenInfo> loadSplashScreens() throws Exception {
        List<ScreenInfo> screenInfos = service.getScreens2();
        // A null or empty server list leaves the cached file as it was, so pickSplashScreen keeps
        // using the last saved list.
        if (screenInfos != null && screenInfos.size() != 0) {
            try {
                String configInfo = GsonUtil.getGson().toJson(screenInfos);
                FileUtil.saveTextToFilePath(PathUtil.getConfigDataPath() + "splash_cfg.dat", configInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (ScreenInfo screenInfo : screenInfos) {
                // Only type-1 screens get their images downloaded, which matches the filter in
                // pickSplashScreen.
                if (screenInfo.getScreenType() != 1) {
                    continue;
                }
                List<String> imgs = screenInfo.getImages();
                for (String img : imgs) {
                    // Blank entries are skipped, and so are entries not starting with http. The
                    // check is case-insensitive, so https addresses also pass.
                    if (img == null || img.trim().length() == 0 || !StringUtil.toLowerCase(img).startsWith("http")) {
                        continue;
                    }
                    String imgLocalPath = PathUtil.getSplashPath(img);
                    File file = new File(imgLocalPath);
                    // An existing non-empty file counts as downloaded, so repeat runs only start
                    // downloads for missing images.
                    if (file.exists() && file.length() > 0) {
                        continue;
                    }
                    // Downloads are started, not awaited, so this method returns before the images
                    // exist.
                    DownloadFileTask.createTask(BaseApplication.getDefaultMessageSender(), null, img, imgLocalPath);
                }
            }
        }
        return screenInfos;
    }

    /**
     * Reads only the cached file, never the network. It returns null when the file is missing,
     * empty or unparsable.
     */
    public static ScreenInfo pickSplashScreen() {
        List<ScreenInfo> screenInfos = null;
        try {
            String cfg = FileUtil.getTextByFilePath(PathUtil.getConfigDataPath() + "splash_cfg.dat");
            if (StringUtil.isNotEmpty(cfg)) {
                Type type = new TypeToken<List<ScreenInfo>>() {
                }.getType();
                screenInfos = GsonUtil.getGson().fromJson(cfg, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (screenInfos == null || screenInfos.size() == 0) {
            return null;
        }
        List<ScreenInfo> tmpInfos = new ArrayList<ScreenInfo>();
        int totalWeight = 0;
        for (ScreenInfo screenInfo : screenInfos) {
            if (screenInfo.getScreenType() != 1) {
                continue;
            }
            String fireStart = screenInfo.getFire();
            String fireEnd = screenInfo.getExpire();
            long fireStartTime = DateUtil.getMillonsByDateStr(fireStart, "yyyy-MM-dd HH:mm:ss");
            long fireEndTime = DateUtil.getMillonsByDateStr(fireEnd, "yyyy-MM-dd HH:mm:ss");
            long now = System.currentTimeMillis();
            // Both ends of the window are inclusive.
            if (now >= fireStartTime && now <= fireEndTime) {
                totalWeight += screenInfo.getWeight();
                // tmpTotal holds the running weight sum up to and including this screen. The
                // objects are parsed fresh on each call, so these sums never carry over between
                // calls.
                screenInfo.setTmpTotal(totalWeight);
                tmpInfos.add(screenInfo);
            }
        }
        int size = tmpInfos.size();
        // No active screen, or no positive total weight, gives null before any random draw.
        if (size == 0 || totalWeight <= 0) {
            return null;
        }
        Random random = new Random();
        // weighted random pick: first screen whose running total reaches the drawn value
        int keyWeight = random.nextInt(totalWeight) + 1;
        // For weights 3 and 1, the totals are 3 and 4. nextInt(4)+1 gives a value from 1 to 4, so
        // values 1 to 3 choose the first screen and 4 chooses the second, a 3-in-4 chance for the
        // first.
        for (int i = 0; i < size; i++) {
            ScreenInfo screenInfo = tmpInfos.get(i);
            if (screenInfo.getTmpTotal() >= keyWeight) {
                return screenInfo;
            }
        }

        return null;
    }

}
