package app.content;

/**
 * EBK2文件的数值字段是小端序
 */
public class ReadDateFileImpl implements ReadDateFile {

    @Override
    public int bytesToInt(byte[] b) {
        int value = 0;
        int n = Math.min(b.length, 4);
        // Little-endian: {0x01, 0x02} gives 0x0201 = 513. Bytes past the fourth are ignored, and
        // four bytes with the top bit set give a negative value.
        for (int i = n - 1; i >= 0; i--) {
            value = (value << 8) | (b[i] & 0xff);
        }
        return value;
    }
}
