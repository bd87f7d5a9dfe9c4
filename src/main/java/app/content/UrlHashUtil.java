package app.content;

import com.pelverix.util.PathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

/**
 * 由地址或路径得到文件名用的散列值，以及排版用的字符判断
 */
public class UrlHashUtil {

    /**
     * 字符串的MD5值(32位小写十六进制)；null按空串处理
     */
    public static String hash(String s) {
        // Null and "" give the same hash.
        if (s == null) {
            s = "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // High nibble first, two digits per byte, so leading zeros are kept, e.g. 0x0a
                // gives "0a".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 和 UTF-8 在所有平台上都存在
            throw new IllegalStateException(e);
        }
    }

    public static String getHash(String s) {
        return hash(s);
    }

    public static String hashUrl(String url) {
        return hash(url);
    }

    public static String getUrlHash(String url) {
        return hash(url);
    }

    public static String getHashName(String url) {
        return hash(url);
    }

    /**
     * 本地导入书籍的书籍ID：路径的散列值
     */
    public static String getBookIdForPath(String path) {
        // The id depends on the exact path string, so the same file under another path gets
        // another id.
        return hash(path);
    }

    /**
     * 本地文件对应的封面缓存路径，封面目录未初始化时为null
     */
    public static String getCoverPath(String filePath) {
        if (PathUtil.coverDir == null || filePath == null) {
            return null;
        }
        // coverDir is joined without a separator, so it must end with one.
        return PathUtil.coverDir + hash(filePath) + ".pngx";
    }

    /**
     * 地址最后一段的文件名(去掉参数)，没有时返回null
     */
    public static String getFileName(String url) {
        if (url == null) {
            return null;
        }
        String s = url;
        int q = s.indexOf('?');
        // The query is cut before the fragment, e.g. "a/b.epub?x=1#p" gives "b.epub"; a trailing
        // "/" gives null.
        if (q >= 0) {
            s = s.substring(0, q);
        }
        int h = s.indexOf('#');
        if (h >= 0) {
            s = s.substring(0, h);
        }
        int slash = s.lastIndexOf('/');
        String name = slash >= 0 ? s.substring(slash + 1) : s;
        return name.length() == 0 ? null : name;
    }

    /**
     * 书籍地址对应的本地密钥文件(密钥目录下 散列值.ktxt)的内容，没有时返回null
     */
    public static String getKey(String bookUrl) {
        if (bookUrl == null || PathUtil.getKeyDir() == null) {
            return null;
        }
        // The key directory is joined without a separator, so it must end with one.
        File file = new File(PathUtil.getKeyDir() + hash(bookUrl) + ".ktxt");
        if (!file.isFile() || file.length() == 0) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] b = new byte[(int) file.length()];
            int off = 0;
            // Reads until the buffer is full or the stream ends; off counts the bytes actually
            // read.
            for (int n; off < b.length && (n = in.read(b, off, b.length - off)) != -1; ) {
                off += n;
            }
            // Trimmed so a trailing newline is not part of the key. Any read error gives null, the
            // same as no key.
            return new String(b, 0, off, "UTF-8").trim();
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public static String getUrlKey(String bookUrl) {
        return getKey(bookUrl);
    }

    /**
     * 英文字母或数字：排版时不在其中断行
     */
    public static boolean isEnglishChar(char c) {
        // ASCII only, so full-width letters and digits return false.
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
    }

    /**
     * Closing punctuation in both full-width and ASCII forms.
     */
    private static final String NO_BREAK_CHARS = "，。、；：？！”’）》」』】〕〉…—,.;:?!)]}'\"%";

    /**
     * 不能出现在行首的标点
     */
    public static boolean isNoBreakChar(char c) {
        return NO_BREAK_CHARS.indexOf(c) >= 0;
    }
}
