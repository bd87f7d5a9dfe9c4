/*
 * Downloads a URL to a local file as a resumable background task. createTask packs the URL, save
 * path and optional length into a TaskEvent naming this class and sends it; doInBackground reads
 * the same keys back from getParams(). doInBackground asks for a byte range when a partial temp
 * file exists. saveDataToFile then streams the body into that temp file, reports percentage
 * progress, checks the byte count and renames the temp file onto the target. downloadFile is a
 * separate synchronous path with no resume or progress; it shares only RENAME_LOCK.
 */
package com.core.sdk.extra.task;

import com.core.sdk.core.LogUtil;
import com.core.sdk.core.MessageSendListener;
import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.Task;
import com.core.sdk.task.TaskEvent;
import com.core.sdk.task.TaskService;
import com.core.sdk.utils.HttpUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.OKHttpUtil;
import com.core.sdk.utils.StringUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.concurrent.CancellationException;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.zeroturnaround.zip.commons.FileUtils;

/**
 * Description: 执行下载文件的任务类
 */
public class DownloadFileTask extends Task<String, Object> {

    /**
     * 日志标签
     */
    private static final String TAG = "DownloadFileTask";

    /**
     * Held in downloadFile while a temp file is chosen and again while it is renamed, so those
     * steps never run at the same time across calls.
     */
    public static final Object RENAME_LOCK = new Object();

    /**
     * Fallback total length from the data_len param. -1 means none; it is used only when the
     * response gives no length.
     */
    int dataLen = -1;

    @Override
    protected String doInBackground() throws Exception {

        String downloadUrl = (String) getParams().get("download_url");
        String savePath = (String) getParams().get("save_path");
        // createTask stores data_len with String.valueOf, so it arrives as a String. A non-numeric
        // value throws NumberFormatException.
        Object fLen = getParams().get("data_len");
        if (fLen != null && fLen instanceof String) {
            dataLen = Integer.parseInt(fLen.toString());
        }
        // 创建文件
        File saveFile = new File(savePath);
        File fileParent = saveFile.getParentFile();
        // Parent directories are made before any request is sent. If mkdirs fails, the task ends
        // with an IOException.
        if (fileParent != null && !fileParent.exists()) {
            boolean status = fileParent.mkdirs();
            if (!status) {
                throw new IOException("File created failed,Path=" + fileParent.getAbsolutePath());
            }
        }
        // 首先创建临时文件路径
        String tmpDataFilaPath = getTmpDataFileName(savePath);
        // 对应的请求头
        HashMap requestHeaders = new HashMap();
        requestHeaders.put("User-Agent", "Android_User_Agent");
        // The temp file is savePath plus _bak. A positive size means an earlier attempt left bytes
        // on disk, so the download resumes.
        long tmpFileSize = IOUtil.getFileSize(tmpDataFilaPath);
        // 如果文件存在,则断点续传
        if (tmpFileSize > 0) {
            // Open-ended range: 1000 bytes on disk gives bytes=1000-, so the server sends only the
            // rest.
            requestHeaders.put("Range", "bytes=" + tmpFileSize + "-");
        }
        // 构建请求,建立连接
        Response responses = (Response) OKHttpUtil.execute(
                OKHttpUtil.buildRequest(downloadUrl, HttpUtil.Method.GET, null, requestHeaders), null);
        // A null response from the HTTP helper fails this attempt.
        if (responses == null) {
            throw new Exception("response is null");
        }
        boolean isSuccess = saveDataToFile(responses, tmpDataFilaPath, savePath);

        if (!isSuccess) {
            throw new RuntimeException("Download the unfinished");
        }
        // The task's result is the final path, not the temp path.
        return savePath;
    }

    /**
     * Saves data from an OkHttp <code>Response</code> to a file.
     *
     * @param tmpFilePath The path to the temporary download file.
     * @param savePath The path to the destination file.
     *
     * @throws java.io.IOException If there are problems reading or writing to/from the stream.
     */
    private boolean saveDataToFile(Response responses, String tmpFilePath, String savePath) throws Exception {
        // Streams the body into the temp file, appending when the server honours the range, then
        // renames the temp file to savePath. It returns true early if savePath already holds a
        // file of the expected size. Every failure throws rather than returning false.
        boolean isSuccess = true;
        ResponseBody body = responses.body();
        {
            if (body == null)
                throw new IOException("saveDataToFile() HTTP body is null");
        }

        InputStream inputStream = body.byteStream();
        if (inputStream == null) {
            throw new IOException("saveDataToFile() HTTP InputStream may not be null");
        }
        // 获取文件大小
        long prePiexFileSize = IOUtil.getFileSize(tmpFilePath);
        int statusCode = responses.code();
        // Any code other than 200 or 206 deletes the partial temp file, so the next attempt starts
        // from zero.
        if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_PARTIAL_CONTENT) {// 如果服务器没有返回200代表获取失败
            IOUtil.delete(tmpFilePath);
            throw new IOException("Invalid ResponseCode for " + statusCode);
        }
        long run = 0;
        // Only a 206 means the server skipped the bytes already on disk, so the counter starts at
        // the temp size. After a 200, run stays 0 and the temp file is overwritten below.
        if (statusCode == HttpStatus.SC_PARTIAL_CONTENT) {
            run = prePiexFileSize;
        }

        // The server ignored the Range header; the download restarts from byte 0.
        if (prePiexFileSize > 0 && statusCode != HttpStatus.SC_PARTIAL_CONTENT) {
            LogUtil.e(tag, "任务:[" + getName() + "]不支持断点续传!");
        }
        // The length comes from the body's contentLength, then the Content-Length header, then
        // data_len. If all are missing, total keeps the non-positive contentLength value, such as
        // -1.
        long total = body.contentLength();
        if (total <= 0) {
            String len = responses.header("Content-Length");
            if (len != null && len.trim().length() > 0) {
                total = Long.valueOf(len.trim());
            } else {
                if (dataLen > 0) {
                    total = dataLen;
                }
            }
        }
        // Checked before the resume offset is added. An unknown length is replaced by the received
        // count after the loop.
        boolean lengthKnown = total >= 0;
        // For a 206 the body length covers only the remainder, so adding the offset gives the
        // whole file: 1000 on disk plus 4000 remaining gives 5000.
        total = run + total;
        File localFile = new File(savePath);
        // A target that already has exactly the expected size counts as done, and the body is left
        // unread. Otherwise the target is deleted and run is reset to 0, so the temp file is
        // opened for overwrite.
        if (localFile != null && localFile.exists()) {
            if (localFile.length() == total) {
                return true;
            } else {
                run = 0;
                // 如果文件已经存在,但是文件长度不一致,则删除重新下载
                IOUtil.delete(savePath);
            }

        }
        BufferedOutputStream bos = null;
        // Append mode only when resuming, so new bytes land after the existing prefix; otherwise
        // the temp file is truncated.
        if (run > 0) {
            bos = new BufferedOutputStream(new FileOutputStream(tmpFilePath, true));
        } else {
            bos = new BufferedOutputStream(new FileOutputStream(tmpFilePath));
        }

        final int bytesBuf = 4096;
        byte[] bytes = new byte[bytesBuf];
        int read = 0;
        boolean isManulStop = false;
        try {
            // Reads 4096-byte chunks and flushes after each, so the file on disk matches run for a
            // later resume. The status is checked before each write, so a cancel stops at a chunk
            // boundary and the chunk just read is not written.
            while ((read = inputStream.read(bytes, 0, bytes.length)) != -1) {
                if (getStatus() == Status.CANCELED || getStatus() == Status.ERROR_STOPED) {// 如果任务被停止则结束本次下载
                    isManulStop = true;
                    break;
                }
                bos.write(bytes, 0, read);
                bos.flush();
                run += read;
                sendProgress(run, total);
            }
            sendProgress(run, total);
            // Nulling the stream after a clean close leaves the finally block nothing to close. If
            // an exception is thrown, finally closes the still-open stream.
            bos.close();
            bos = null;
        } finally {
            HttpUtil.closeFileOutPutStream(bos);
        }
        // With an unknown length, the received count becomes the total, so an uninterrupted stream
        // counts as complete.
        if (!lengthKnown && !isManulStop) {
            total = run;
        }
        if (isManulStop) {
            // A stop with bytes still missing throws CancellationException and keeps the temp file
            // for a later resume. A stop that lands exactly on the full length goes on to the
            // rename.
            if (run != total) {// 如果长度相同则表面数据已经传输完毕
                throw new CancellationException("任务" + getName() + "已取消。已下载:" + lastScale + "%");
            }
        }
        // 如果取消了则不用删除文件

        if (run != total) {
            // A short or overlong stream deletes the temp file before failing, so the next attempt
            // starts fresh.
            IOUtil.delete(tmpFilePath);
            throw new Exception("下载失败,数据包不完整。receivedLength=" + run + ",total=" + total);
        } else {

            // If the rename fails, both files are deleted and the IOException is rethrown.
            try {
                FileUtils.moveFile(new File(tmpFilePath), new File(savePath));
            } catch (IOException e) {
                IOUtil.delete(savePath);
                IOUtil.delete(tmpFilePath);
                throw e;
            }
        }
        return isSuccess;
    }

    /**
     * The last percentage published through setProgress; it is also quoted in the cancellation
     * message.
     */
    int lastScale = 0;

    /**
     * Turns byte counts into a percentage and publishes it only when it changes: 2048 of 8192
     * gives 25, and later chunks that still give 25 are not sent. Counts are narrowed to int
     * first, and the division is done in double, so a zero total throws no ArithmeticException.
     */
    private void sendProgress(long run, long total) {
        Progress progess = new Progress();
        progess.setCurrent(Long.valueOf(run).intValue());
        progess.setTotal(Long.valueOf(total).intValue());
        int scale = (int) ((progess.getCurrent() * 100.00) / (progess.getTotal()));
        progess.setScale(scale);
        if (scale != lastScale) {
            lastScale = scale;
            this.setProgress(progess);
        }
    }

    /**
     * 创建下载任务
     *
     * @param listener 事件发送者
     * @param watcher 下载任务监听
     * @param url   文件下载URL地址
     * @param savePath 文件保存本地全路径
     * @param dataLen 可选的文件总长度
     */
    public static <T> void createTask(MessageSendListener listener, IWatcherCallback<T> watcher, String url,
            String savePath, int... dataLen) {
        // A missing listener, URL or path drops the request without sending an event.
        if (listener == null || url == null || url.trim().length() == 0 || savePath == null
                || savePath.trim().length() == 0) {
            return;
        }

        TaskEvent event = new TaskEvent(TaskService.LOCATION);
        // The task id is the MD5 of the URL, so two requests for the same URL share an id even
        // when their paths differ.
        event.setTaskId(MD5Util.toMd5(url));// 任务标识
        event.setTaskName(getFileName(savePath));
        event.setClazz(DownloadFileTask.class);
        event.setOperatorFlags(6);
        if (watcher != null) {
            event.setOperatorFlags(event.getOperatorFlags() | 0x10);// 注册观察者事件
            event.setWatcher(watcher);
        }
        event.setTaskFlags(4);// 设置为下载任务
        HashMap<String, Serializable> params = new HashMap<String, Serializable>();
        params.put("download_url", url);
        params.put("save_path", savePath);
        // Only the first varargs value is used. It is stored as a String and parsed back in
        // doInBackground.
        if (dataLen != null && dataLen.length > 0) {// 如果要设置任务的长度，则
            params.put("data_len", String.valueOf(dataLen[0]));
        }

        event.setParams(params);

        event.setMaxRetryCount(5);
        listener.sendEvent(event);
    }

    /**
     * Turns backslashes into slashes and keeps the text after the last slash, so C:\dl\a.apk gives
     * a.apk. A blank path gives the literal "null".
     */
    private static String getFileName(String savePath) {
        String fileGroup = "null";
        if (savePath != null && savePath.trim().length() != 0) {
            fileGroup = savePath.replaceAll("\\\\", "/");
            // 从保存路径中获取文件名称
            int pos = fileGroup.lastIndexOf("/");
            if (pos >= 0) {
                fileGroup = fileGroup.substring(pos + 1);
            }
        }
        return fileGroup;
    }

    /**
     * Makes sure the parent directory exists and returns savePath with _bak appended, so /sd/a.apk
     * gives /sd/a.apk_bak. Resuming needs this name to stay the same between runs.
     */
    private String getTmpDataFileName(String savePath) throws Exception {
        String realFileName = savePath;
        if (realFileName != null) {
            File tmpFile = new File(realFileName);
            File fileParent = tmpFile.getParentFile();
            if (fileParent != null && !fileParent.exists()) {
                boolean status = fileParent.mkdirs();
                if (!status) {
                    throw new Exception(fileParent.getAbsolutePath() + " can't created!");
                }
            }

        }
        String tmpDowlaodName = savePath + "_bak";
        return tmpDowlaodName;
    }

    /**
     * Synchronous download with no resume, progress or status-code check. An existing target
     * counts as success. Otherwise the body is saved to a temp file and renamed onto the target
     * under RENAME_LOCK. Any exception is printed and the method returns false.
     */
    @SuppressWarnings("resource")
    public static boolean downloadFile(String url, String localPathFile) {

        boolean success = false;
        ResponseBody responses = null;
        File localFile = null;
        try {
            if (StringUtil.isEmpty(localPathFile)) {
                return false;
            }
            Response respones = (Response) OKHttpUtil.execute(
                    OKHttpUtil.buildRequest(url, HttpUtil.Method.GET, null, null), null);
            localFile = new File(localPathFile);
            if (localFile.exists()) {
                return true;
            }
            File localTemp;
            synchronized (RENAME_LOCK) {
                localTemp = FileUtils.getTempFileFor(localFile);
            }
            responses = respones.body();
            boolean isSuccess = IOUtil.saveFileForInputStream(localTemp.getAbsolutePath(), responses.byteStream());
            // If the save does not return true, no rename happens and false is returned.
            if (isSuccess) {
                synchronized (RENAME_LOCK) {
                    try {
                        FileUtils.moveFile(localTemp, localFile);
                        success = true;
                    } catch (IOException e1) {
                        // When the rename fails, the temp file is deleted and success stays false.
                        FileUtils.forceDelete(localTemp);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the body releases the connection; an error from close is printed, not
            // thrown.
            if (responses != null) {
                try {
                    responses.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

}
