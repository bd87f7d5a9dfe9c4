package com.core.sdk.extra.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import roboguice.util.RoboAsyncTask;

/**
 * Loads a bitmap for url with savePath as the local cache file, on the RoboGuice async task
 * pool; the download and decoding are those of {@link ImgLoadTask}. Callers override
 * onSuccess(Bitmap) (UI thread) and may tag the task with a uuid to check, when it finishes,
 * that the view still shows the same item.
 */
public class ImageLoadTask extends RoboAsyncTask<Bitmap> {

    private final String url;
    private final String savePath;
    private String uuid = null;
    private int imageWidth = 0;
    private Bitmap bmp = null;

    /**
     * 显示结果的图片控件(可选)
     */
    protected ImageView iv = null;

    public ImageLoadTask(Context context, String url, String savePath) {
        super(context);
        this.url = url;
        this.savePath = savePath;
    }

    @Override
    public Bitmap call() throws Exception {
        ImgLoadTask loader = new ImgLoadTask(url, savePath);
        // setImgWidth is called only for a positive width; 0 or less leaves the loader as
        // constructed.
        if (imageWidth > 0) {
            loader.setImgWidth(imageWidth);
        }
        // Runs on a pool thread with a new loader each time; the result is also kept for getBmp.
        bmp = loader.doInBackground();
        return bmp;
    }

    /**
     * 加载到的图片(未加载完或失败时为null)
     */
    public Bitmap getBmp() {
        return bmp;
    }

    /**
     * 按此宽度缩小采样解码
     */
    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public ImageLoadTask setIv(ImageView iv) {
        this.iv = iv;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
