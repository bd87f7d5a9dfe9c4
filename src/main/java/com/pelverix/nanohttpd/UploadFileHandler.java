package com.pelverix.nanohttpd;

/**
 * 接收WiFi传书/传字体上传的文件的页面
 */
public interface UploadFileHandler {

    /**
     * 文件已上传并保存到本地
     *
     * @param fileName      上传时的文件名
     * @param localFileName 保存后的本地路径
     */
    void onFileUploaded(String fileName, String localFileName);

    /**
     * 网页上删除了该文件
     */
    boolean deleteFile(String fileName);

    /**
     * 网页下载该文件时用的本地路径，没有时返回null
     */
    String getFilePath(String fileName);

    /**
     * 网页上列出的已有文件(json数组，每项有name和size)，没有时返回null
     */
    default String getBookListJson() {
        // When a page returns null, serve answers /files with "[]".
        return null;
    }
}
