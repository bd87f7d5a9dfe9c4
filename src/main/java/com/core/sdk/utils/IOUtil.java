package com.core.sdk.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 文件读写工具类
 */
public class IOUtil {

    private static final String CHARSET = "UTF-8";

    public static boolean fileExist(String path) {
        // A null or empty path counts as absent.
        return path != null && path.length() > 0 && new File(path).exists();
    }

    /**
     * 创建目录(含父目录)，已存在时返回true
     */
    public static boolean mkDir(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        // Checking isDirectory first makes an existing directory return true; a plain file at the
        // path gives false.
        return dir.isDirectory() || dir.mkdirs();
    }

    private static void mkParent(File file) {
        // The parent is null for a bare relative name. A mkdirs failure is ignored here and shows
        // up when the stream is opened.
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    public static boolean saveFileForText(String path, String text) {
        if (path == null || text == null) {
            return false;
        }
        try {
            // The text is written as UTF-8 bytes; any existing file is overwritten.
            return saveFileForBytes(path, text.getBytes(CHARSET));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean saveFileForBytes(String path, byte[] data) {
        File file = new File(path);
        mkParent(file);
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            os.write(data);
            os.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            close(os);
        }
    }

    /**
     * 读取文本文件(UTF-8)，文件不存在或读取失败返回null
     */
    public static String getFileForText(String path) {
        byte[] data = getFileForBytes(path);
        if (data == null) {
            return null;
        }
        try {
            return new String(data, CHARSET);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] getFileForBytes(String path) {
        // A missing file gives null, while an empty file gives an empty array.
        if (!fileExist(path)) {
            return null;
        }
        InputStream is = null;
        try {
            is = new FileInputStream(path);
            return readAll(is);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(is);
        }
    }

    private static byte[] readAll(InputStream is) throws java.io.IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The whole file is held in memory.
        byte[] buf = new byte[8192];
        int len;
        while ((len = is.read(buf)) != -1) {
            bos.write(buf, 0, len);
        }
        return bos.toByteArray();
    }

    /**
     * 把输入流写入文件，输入流由本方法关闭
     */
    public static boolean saveFileForInputStream(String path, InputStream is) {
        if (path == null || is == null) {
            return false;
        }
        File file = new File(path);
        mkParent(file);
        OutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(file));
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
            os.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed even on failure, so the caller must not reuse is.
            close(os);
            close(is);
        }
    }

    public static boolean copyFile(String destPath, String srcPath) {
        if (!fileExist(srcPath) || destPath == null) {
            return false;
        }
        try {
            // saveFileForInputStream closes the source stream; the destination is overwritten.
            return saveFileForInputStream(destPath, new FileInputStream(srcPath));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean delete(String path) {
        return path != null && deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            // Directories are removed with their contents.
            return deleteDir(file);
        }
        return file.delete();
    }

    /**
     * 递归删除目录及其中的文件
     */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            // Failures on children are ignored. The result comes only from the final dir.delete(),
            // which fails while anything remains inside.
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete();
    }

    /**
     * Renames the file to a unique name first, then deletes it, so a new file can be written under
     * the old name at once even while the old one is still being removed.
     */
    public static boolean deleteFileByRename(String path) {
        if (!fileExist(path)) {
            return false;
        }
        File file = new File(path);
        // The new name is path + "." + current millis + ".del". If the rename fails, the file is
        // deleted in place.
        File renamed = new File(path + "." + System.currentTimeMillis() + ".del");
        if (file.renameTo(renamed)) {
            return deleteFile(renamed);
        }
        return deleteFile(file);
    }

    /**
     * 后缀名(含"."), 如 "/a/b.TXT" 得到 ".TXT"；无后缀返回null
     */
    public static String getFileSuffix(String path) {
        String name = StringUtil.getFileName(path);
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        // Takes the last dot, so "a.tar.gz" gives ".gz" and ".nomedia" gives the whole name.
        return dot >= 0 ? name.substring(dot) : null;
    }

    public static String getFileSuffix(File file) {
        return file == null ? null : getFileSuffix(file.getName());
    }

    public static String getFileName(File file) {
        return file == null ? null : file.getName();
    }

    public static String getFileNameNoSuffix(String path) {
        return StringUtil.getBaseFileName(path);
    }

    public static String getFileNameNoSuffix(File file) {
        return file == null ? null : StringUtil.getBaseFileName(file.getName());
    }

    /**
     * 文件大小(字节)，不存在为0
     */
    public static long getFileSize(String path) {
        if (!fileExist(path)) {
            return 0;
        }
        return new File(path).length();
    }

    public static boolean saveBitmap(String path, Bitmap bitmap, int quality) {
        if (path == null || bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        File file = new File(path);
        mkParent(file);
        OutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(file));
            // A ".png" ending in any case selects PNG, anything else JPEG. For PNG, quality is
            // ignored.
            Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            boolean ok = bitmap.compress(format, quality, os);
            os.flush();
            return ok;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            close(os);
        }
    }

    /**
     * 指定路径所在存储的可用空间(MB)；取不到时返回-1
     */
    public static float getAvailCountForSDCard(String path) {
        try {
            StatFs stat = new StatFs(path);
            // The float cast comes before the multiply so the product cannot overflow int:
            // 1,000,000 blocks of 4096 bytes give 3906.25 MB. A bad path gives -1.
            return (float) stat.getAvailableBlocks() * stat.getBlockSize() / (1024f * 1024f);
        } catch (Exception e) {
            return -1.0F;
        }
    }

    /**
     * 外部存储根目录，以"/"结尾
     */
    public static String getExternalStoragePath() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The trailing "/" lets callers append a file name directly.
        return path.endsWith("/") ? path : path + "/";
    }

    /**
     * Exceptions propagate to the caller; the stream is closed in every case.
     */
    public static boolean serialize(ArrayList<String> list, String path) throws Exception {
        File file = new File(path);
        mkParent(file);
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(new FileOutputStream(file));
            oos.writeObject(list);
            oos.flush();
            return true;
        } finally {
            close(oos);
        }
    }

    public static Object unSerialize(FileInputStream fis) throws Exception {
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(fis);
            return ois.readObject();
        } finally {
            // Closing the ObjectInputStream also closes fis. If its constructor failed, for
            // example on a bad header, fis is closed directly, so fis is always closed here.
            if (ois != null) {
                close(ois);
            } else {
                close(fis);
            }
        }
    }

    private static void close(Closeable c) {
        // Close errors are printed and swallowed.
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
