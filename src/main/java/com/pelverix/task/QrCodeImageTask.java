package com.pelverix.task;

import android.content.Context;
import android.graphics.Bitmap;

import com.core.sdk.utils.MD5Util;
import com.pelverix.base.BaseTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.QrCodeGenerator;

import java.io.File;

/**
 * Draws a QR code of the content into a JPEG file (QrCodeGenerator); after the run isSuccess()
 * tells whether the file was written and getFilePath() where. color -1 draws black modules,
 * margin -1 keeps the default quiet zone (QrCodeGenerator.generateQrCodeToFile).
 */
public class QrCodeImageTask extends BaseTask<Boolean> {

    private final String content;
    private final int width;
    private final int height;
    private final Bitmap logo;
    private final int color;
    private final int margin;

    private String filePath;

    private boolean success;

    public QrCodeImageTask(Context context, String content, int width, int height, Bitmap logo, int color, int margin) {
        super(context);
        this.content = content;
        this.width = width;
        this.height = height;
        this.logo = logo;
        this.color = color;
        this.margin = margin;
    }

    @Override
    protected Boolean run() throws Exception {
        File dir = new File(PathUtil.getCacheDir());
        if (!dir.exists()) {
            // The cache folder is created on first use.
            dir.mkdirs();
        }
        // The name is the MD5 of content, size and color, so a repeated request reuses and
        // overwrites one file. logo and margin are not part of the name.
        String path = new File(dir, "qr_" + MD5Util.toMd5(content + "_" + width + "x" + height + "_" + color) + ".jpg")
                .getAbsolutePath();
        success = QrCodeGenerator.generateQrCodeToFile(content, width, height, logo, path, color, margin);
        // filePath stays null after a failed write.
        if (success) {
            filePath = path;
        }
        return success;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getFilePath() {
        return filePath;
    }
}
