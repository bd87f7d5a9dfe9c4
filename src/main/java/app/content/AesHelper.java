package app.content;

import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 书籍内容的AES加解密：按16字节分组原地处理，末尾不足一组的字节保持不变，
 * 所以分段加密的文件可以整体解密。
 */
public class AesHelper {

    private static final int BLOCK_SIZE = 16;

    /**
     * 分段读写时一次处理的最大字节数(分组长度的整数倍)
     */
    private static final int MAX_BUFFER = 8 * 1024 * 1024;

    public static int getBlockSize() {
        return BLOCK_SIZE;
    }

    /**
     * 文件不超过8M时一次读完整个文件，否则按8M分段
     */
    public static int getBufferSize(long fileLength) {
        // Zero or negative lengths give one block.
        if (fileLength <= 0) {
            return BLOCK_SIZE;
        }
        // For example, a 3 MB file is read whole and a 20 MB file in 8 MB chunks. A whole file may
        // not be a multiple of 16, in which case its tail stays plain.
        return fileLength > MAX_BUFFER ? MAX_BUFFER : (int) fileLength;
    }

    public static void encrypt(byte[] data, String key) throws Exception {
        crypt(Cipher.ENCRYPT_MODE, data, key);
    }

    public static void decrypt(byte[] data, String key) throws Exception {
        crypt(Cipher.DECRYPT_MODE, data, key);
    }

    private static void crypt(int mode, byte[] data, String key) throws Exception {
        if (data == null) {
            return;
        }
        // Rounded down to whole blocks, e.g. 37 bytes process 32 and leave 5. Arrays under 16
        // bytes are left untouched.
        int len = data.length - data.length % BLOCK_SIZE;
        if (len == 0) {
            return;
        }
        // ECB with no padding handles each block on its own and keeps the length, so chunks that
        // are multiples of 16 give the same result as the whole file.
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(keyBytes(key), "AES"));
        cipher.doFinal(data, 0, len, data, 0);
    }

    private static byte[] keyBytes(String key) {
        if (key == null || key.length() == 0) {
            throw new IllegalArgumentException("empty key");
        }
        byte[] raw = key.getBytes(Charset.forName("UTF-8"));
        byte[] k = new byte[BLOCK_SIZE];
        // The UTF-8 key bytes are cut or zero-padded to 16 bytes, giving AES-128; e.g. a 5-byte
        // key is followed by 11 zero bytes.
        System.arraycopy(raw, 0, k, 0, Math.min(raw.length, BLOCK_SIZE));
        return k;
    }

    /**
     * 书籍的存放目录，书籍没有自己的密钥时作为加密本地内容的密钥
     */
    public static String getBookPath(Book book) {
        if (book == null) {
            return null;
        }
        return PathUtil.getBookDir(book);
    }
}
