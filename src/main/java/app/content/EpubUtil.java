package app.content;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * zip包(epub、pdf分卷、备份)解压
 */
public class EpubUtil {

    /**
     * 把zip文件解压到目录中，已有的同名文件被覆盖；不解压指向目录之外的条目
     */
    public static void unzip(String zipPath, String destDir) throws IOException {
        File dest = new File(destDir);
        if (!dest.exists() && !dest.mkdirs()) {
            throw new IOException("cannot create " + destDir);
        }
        // The trailing separator stops a sibling such as ".../book2" from passing the prefix check
        // for ".../book".
        String destCanonical = dest.getCanonicalPath() + File.separator;
        ZipFile zip = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            byte[] buf = new byte[16 * 1024];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dest, entry.getName());
                // Entries that resolve outside the target, e.g. through "..", are skipped without
                // error.
                if (!out.getCanonicalPath().startsWith(destCanonical)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    // The result of mkdirs is not checked here.
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                // Parents are created because archives may omit directory entries.
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                InputStream in = zip.getInputStream(entry);
                // Opening the stream replaces any existing file of that name.
                OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
                try {
                    for (int n; (n = in.read(buf)) != -1; ) {
                        os.write(buf, 0, n);
                    }
                } finally {
                    os.close();
                    in.close();
                }
            }
        } finally {
            zip.close();
        }
    }
}
