package app.upload;

import java.io.File;

/**
 *	封装的上传进度回调接口
 */
public interface ProgressListener {
    /**
     * 上传回调
     */
    void onProgress(long mCurrentBytes, long mCountBytes, File file);

}
