package com.pelverix.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.core.sdk.utils.ImageUtil;
import com.pelverix.base.BaseTask;

import java.io.ByteArrayOutputStream;

/**
 * Turns a picture the user picked for an H5 page ("protocol://getfilecode#") into the code the page's
 * filecodecallback takes: the picture, scaled down to at most MAX_SIDE pixels wide and JPEG
 * compressed, as one-line Base64.
 */
public class FileCodeTask extends BaseTask {

    private static final int MAX_SIDE = 720;

    private final String filePath;

    public FileCodeTask(Context context, String filePath) {
        super(context);
        this.filePath = filePath;
    }

    @Override
    protected Object run() throws Exception {
        Bitmap bitmap = ImageUtil.getBitmap(filePath, MAX_SIDE, 0);
        if (bitmap == null) {
            // A picture that cannot be read fails the task instead of yielding empty code.
            throw new Exception("读取图片失败");
        }
        if (bitmap.getWidth() > MAX_SIDE) {
            // The height keeps the aspect ratio: 1440x1080 becomes 720x540.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, MAX_SIDE,
                    bitmap.getHeight() * MAX_SIDE / bitmap.getWidth(), true);
            // The original is recycled once the scaled copy exists, freeing its pixels early.
            bitmap.recycle();
            bitmap = scaled;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        bitmap.recycle();
        // NO_WRAP keeps the code on one line for the page callback.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
