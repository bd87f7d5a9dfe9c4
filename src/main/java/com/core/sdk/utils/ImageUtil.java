package com.core.sdk.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 图片工具类
 */
public class ImageUtil {

    /**
     * 以像素设置控件的宽和高(也可为MATCH_PARENT/WRAP_CONTENT)
     */
    public static void setLayoutParamsByPX(View view, int width, int height) {
        // When the view has no layout params yet, plain ViewGroup.LayoutParams are created with
        // the given size.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        // setLayoutParams is called even when the existing object was changed in place, because
        // that call is what requests a new layout.
        view.setLayoutParams(lp);
    }

    /**
     * 以dp设置图片控件的宽和高
     */
    public static void setLayoutParams(ImageView view, int widthDp, int heightDp) {
        Context context = view.getContext();
        setLayoutParamsByPX(view, ScreenUtil.dip2px(context, widthDp), ScreenUtil.dip2px(context, heightDp));
    }

    /**
     * Decodes at full size. Gives null for a missing file or when decoding runs out of memory.
     */
    public static Bitmap getBitmap(String path) {
        if (!IOUtil.fileExist(path)) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Largest power of two sample size that keeps both sides at or above the requested size.
     */
    static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // A size of 0 or less leaves that side unconstrained. With neither side set, the image is
        // decoded at full size.
        if (reqWidth <= 0 && reqHeight <= 0) {
            return 1;
        }
        // Example: 4000x3000 with reqWidth 1000 and reqHeight 0. Widths 2000 and 1000 still reach
        // 1000, but 500 does not, so the result is 4.
        while ((reqWidth <= 0 || width / (inSampleSize * 2) >= reqWidth)
                && (reqHeight <= 0 || height / (inSampleSize * 2) >= reqHeight)) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static Bitmap getBitmap(String path, int reqWidth, int reqHeight) {
        if (!IOUtil.fileExist(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only outWidth and outHeight and allocates no pixels. If it fails
        // they stay -1 and the sample size falls back to 1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        // Must be reset, or the second call would again return no bitmap.
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap getBitmap(byte[] data, int reqWidth, int reqHeight) {
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Same two-pass decode as the file version: bounds first, then pixels at the chosen sample
        // size.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * 按宽度缩小采样读取图片
     */
    public static Bitmap getBitmapFromFile(String path, int width) {
        // Height 0 leaves the width as the only limit.
        return getBitmap(path, width, 0);
    }

    /**
     * 压缩图片使JPEG数据不超过maxKb千字节(如分享缩略图的32K)，先降质量，再缩小尺寸
     */
    public static Bitmap compressImage(Bitmap image, int maxKb) {
        if (image == null) {
            return null;
        }
        Bitmap current = image;
        // Quality drops by 10 per pass from 90 down to 10. Only after that is the bitmap halved on
        // each pass.
        int quality = 90;
        byte[] data;
        while (true) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            current.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            data = baos.toByteArray();
            // Sizes are whole KB: with maxKb 32, 32767 bytes (31 KB) passes and 32768 does not.
            // The second test ends the loop at quality 10 once a side is 16 px or less, so a maxKb
            // of 0 or less still terminates.
            if (data.length / 1024 < maxKb || (quality <= 10 && (current.getWidth() <= 16 || current.getHeight() <= 16))) {
                break;
            }
            if (quality > 10) {
                quality -= 10;
            } else {
                current = Bitmap.createScaledBitmap(current, Math.max(1, current.getWidth() / 2),
                        Math.max(1, current.getHeight() / 2), true);
            }
        }
        // The result is decoded back from the last JPEG, so it carries the compression. If that
        // decode fails, the last in-memory bitmap is returned.
        Bitmap result = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
        return result != null ? result : current;
    }

    /**
     * 由选图返回的Uri得到本地文件路径：file:// 直接取路径，content:// 查询媒体库
     */
    public static String getLocalPathFromUri(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        // A URI with no scheme is treated as a plain file path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Only the MediaStore DATA column is read. Query failures are logged and give null,
            // and the cursor is closed on every path.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
