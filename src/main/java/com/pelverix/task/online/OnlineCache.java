package com.pelverix.task.online;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

/**
 * The chapter list of an online book as cached on disk (PathUtil.getChapterInfoListPath), read
 * without asking the server.
 */
public class OnlineCache {

    /**
     * Returns null when there is no cache file, or it is 10 bytes or less; an unreadable file is
     * deleted and also gives null, like DownloadOnLineFreeBookTask.fetchChapterList.
     */
    public static List<OnLineChapterInfo> getCachedChapterList(String bookId) {
        File chapFile = new File(PathUtil.getChapterInfoListPath(bookId));
        // A file this short cannot hold a chapter list and is not parsed.
        if (!chapFile.exists() || chapFile.length() <= 10) {
            return null;
        }
        try {
            // The TypeToken keeps the element type, so Gson builds OnLineChapterInfo objects and
            // not maps.
            Type type = new TypeToken<List<OnLineChapterInfo>>() {
            }.getType();
            String txt = IOUtil.getFileForText(chapFile.getAbsolutePath());
            return GsonUtil.getGson().fromJson(txt, type);
        } catch (Exception e) {
            // A broken file is removed so the list is fetched and written again.
            IOUtil.deleteFile(chapFile);
            return null;
        }
    }
}
