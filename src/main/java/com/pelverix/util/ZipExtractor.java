/*
 * Extracts every entry of a zip archive under a target directory. unzip opens the archive with the
 * GBK charset, falling back to UTF-8 if that throws, then for each entry gets a target file from
 * resolveEntry, creates missing directories and copies the bytes through one reused 1 KB buffer.
 * resolveEntry rejects any entry whose canonical path leaves the target directory. The method is
 * synchronized on the class, so concurrent calls run one after another.
 */
package com.pelverix.util;

import com.core.sdk.utils.IOUtil;
import com.file.zip.ZipEntry;
import com.file.zip.ZipFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;

public class ZipExtractor {

    public synchronized static void unzip(String fileName, String descDir)
            throws Exception {
        if (!IOUtil.fileExist(fileName)) {
            throw new Exception("待解压文件不存在");
        }
        File f = new File(fileName);
        ZipFile zip;
        try {
            zip = new ZipFile(f, "GBK");
        } catch (Exception e) {
            try {
                zip = new ZipFile(f, "UTF-8");
            } catch (Exception e2) {
                throw new Exception("解压异常,请手动解压,路径:" + fileName);
            }
        }
        try {
            Enumeration<?> files = zip.getEntries();
            ZipEntry entry = null;
            byte[] buffer = new byte[1024];
            while (files.hasMoreElements()) {
                entry = (ZipEntry) files.nextElement();
                File t = null;
                // Every entry, file or directory, passes the path check before anything is created
                // on disk.
                t = resolveEntry(descDir, entry.getName());
                // Parents are made for each entry because zip entries may come in any order, such
                // as a file before its directory entry.
                if (!t.getParentFile().exists() && !t.getParentFile().mkdirs()) {
                    throw new Exception("创建解压目录失败!");
                }
                if (entry.isDirectory()) {
                    if (!t.exists() && !t.mkdir()) {
                        throw new Exception("创建解压目录失败");
                    }
                    continue;
                }
                // An existing file is reused, and FileOutputStream then truncates it, so old
                // content is replaced.
                if (!t.exists() && !t.createNewFile()) {
                    throw new Exception("创建文件失败");
                }
                InputStream is = zip.getInputStream(entry);
                BufferedOutputStream os = new BufferedOutputStream(
                        new FileOutputStream(t));
                int count = 0;
                while ((count = is.read(buffer)) > 0) {
                    os.write(buffer, 0, count);
                }
                os.flush();
                os.close();
            }
        } finally {
            zip.close();
        }
    }

    private static File resolveEntry(String descDir, String entryName) throws Exception {
        // The two strings are joined with no separator added, so "/a/b" and "c.html" give
        // "/a/bc.html".
        File target = new File(descDir + entryName);
        String base = new File(descDir.length() == 0 ? "." : descDir).getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        boolean dirPrefix = descDir.length() == 0 || descDir.endsWith("/") || descDir.endsWith(File.separator);
        // Example: descDir "/data/book/" gives prefix "/data/book/", and entry "../x" resolves to
        // "/data/x", fails the check and throws; without the trailing slash the prefix is
        // "/data/book", so "/data/bookx" would also pass.
        String prefix = (dirPrefix && !base.endsWith(File.separator)) ? base + File.separator : base;
        if (!targetPath.equals(base) && !targetPath.startsWith(prefix)) {
            throw new Exception("解压路径非法:" + entryName);
        }
        return target;
    }

}
