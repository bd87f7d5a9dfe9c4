package com.core.sdk.utils;

/**
 * 文本文件存取
 */
public class FileUtil {

    /**
     * 读取文件文本，文件不存在返回null
     */
    public static String getTextByFilePath(String path) {
        // Also null when reading fails.
        return IOUtil.getFileForText(path);
    }

    /**
     * 保存文本到文件，父目录不存在时自动创建
     */
    public static boolean saveTextToFilePath(String path, String text) {
        // False for a null path or text, or on a write error.
        return IOUtil.saveFileForText(path, text);
    }
}
