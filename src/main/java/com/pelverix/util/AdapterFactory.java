package com.pelverix.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备上可用的存储卡(内置存储和可移除的SD卡)，用于选择书籍的存放目录
 */
public class AdapterFactory {

    /**
     * Created when the class loads; every caller shares this one.
     */
    private static final AdapterFactory instance = new AdapterFactory();

    public static AdapterFactory getInstance() {
        return instance;
    }

    /**
     * 一个存储目录：根路径和总容量(MB)
     */
    public static class StorageInfo {
        private final String path;
        private final long size;

        StorageInfo(String path, long size) {
            this.path = path;
            this.size = size;
        }

        public String getPath() {
            return path;
        }

        public long getSize() {
            return size;
        }
    }

    public static class StorageDir extends StorageInfo {
        StorageDir(String path, long size) {
            super(path, size);
        }
    }

    public static class AdapterItem2 extends StorageInfo {
        AdapterItem2(String path, long size) {
            super(path, size);
        }
    }

    /**
     * 各存储的根目录(以"/"结尾)，内置存储在前
     */
    private List<String> roots(Context context) {
        List<String> roots = new ArrayList<String>();
        // The primary storage goes first, so index 0 is always internal storage when present.
        File primary = Environment.getExternalStorageDirectory();
        if (primary != null) {
            roots.add(primary.getAbsolutePath() + "/");
        }
        // One entry per volume; an entry is null for a volume that is not mounted.
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null) {
            for (File d : dirs) {
                if (d == null) {
                    continue;
                }
                String p = d.getAbsolutePath();
                // "/storage/sdcard1/Android/data/x/files" becomes "/storage/sdcard1/". A path
                // without that part is kept whole.
                int i = p.indexOf("/Android/data/");
                String root = (i > 0 ? p.substring(0, i) : p) + "/";
                if (!roots.contains(root)) {
                    roots.add(root);
                }
            }
        }
        return roots;
    }

    private static long sizeMb(String path) {
        try {
            StatFs fs = new StatFs(path);
            // Whole megabytes, rounded down: 16,000,000,000 bytes gives 15258.
            return fs.getTotalBytes() / (1024L * 1024L);
        } catch (Exception e) {
            // A volume StatFs cannot read is listed with size 0 instead of failing the whole list.
            return 0;
        }
    }

    /**
     * The three lists hold the same roots in the same order; only the element type differs.
     */
    public List<StorageInfo> getStorageList(Context context) {
        List<StorageInfo> list = new ArrayList<StorageInfo>();
        for (String r : roots(context)) {
            list.add(new StorageInfo(r, sizeMb(r)));
        }
        return list;
    }

    public List<StorageDir> getStorageDirs(Context context) {
        List<StorageDir> list = new ArrayList<StorageDir>();
        for (String r : roots(context)) {
            list.add(new StorageDir(r, sizeMb(r)));
        }
        return list;
    }

    public List<AdapterItem2> getAdapters(Context context) {
        List<AdapterItem2> list = new ArrayList<AdapterItem2>();
        for (String r : roots(context)) {
            list.add(new AdapterItem2(r, sizeMb(r)));
        }
        return list;
    }
}
