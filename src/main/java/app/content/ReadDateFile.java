package app.content;

/**
 * 读取书籍文件中的数值字段
 */
public interface ReadDateFile {

    /**
     * 把1到4个字节转成整数
     */
    int bytesToInt(byte[] b);
}
