package com.core.sdk.utils;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 常用Intent的创建
 */
public class IntentUtil {

    /**
     * 从相册选图
     */
    public static Intent createPhotoPickerIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return intent;
    }

    /**
     * 拍照，照片写入outputPath
     */
    public static Intent createPhotoTakeIntent(String outputPath) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full photo to this file instead of returning it in the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outputPath)));
        return intent;
    }

    /**
     * 裁剪图片：读取srcPath，按outputX x outputY输出到outPath
     */
    public static Intent createPhotoCropIntent(String srcPath, String outPath, int outputX, int outputY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(srcPath)), "image/*");
        intent.putExtra("crop", "true");
        // Aspect equals the output size, so the crop box keeps the output's proportions; 200x100
        // gives a 2:1 box.
        intent.putExtra("aspectX", outputX);
        intent.putExtra("aspectY", outputY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // With return-data false, the cropped image is read from outPath rather than from the
        // result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outPath)));
        intent.putExtra("outputFormat", "JPEG");
        return intent;
    }

    public static Intent createBrowserIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Needed when the intent is started from a non-Activity context such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
