/*
 * Encodes text as a QR code with the ZXing writer and paints the matrix into an ARGB bitmap. When
 * a logo is given, it is overlaid at the centre, scaled to a fifth of the width. The result is
 * written as a JPEG at quality 100 to the given path. The method returns true only when compress
 * reports success, and encoding or I/O failures return false. Blank content throws
 * IllegalArgumentException to the caller. Both the generated bitmap and, once drawn, the supplied
 * logo are recycled.
 */
package com.pelverix.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.core.sdk.core.LogUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class QrCodeGenerator {

    private static final String LOG_TAG = "Generator";

    public static boolean generateQrCodeToFile(String content, int QRWidth, int QRHeight, Bitmap logo, String fileName,int argbColor, int mwimg) {

        try {
            // Null, empty or whitespace-only content throws here. The catch blocks below handle
            // only WriterException and IOException, so this exception reaches the caller.
            if (content == null || "".equals(content) || content.trim().length() == 0) {
                throw new IllegalArgumentException("Content is null");
            }
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H is the highest error correction level, which lets the code still decode when
            // a centre logo covers part of its modules.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // When mwimg is -1 no margin hint is set, and the writer's default margin applies.
            if(mwimg != -1) {
                hints.put(EncodeHintType.MARGIN, 2);
            }
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, QRWidth, QRHeight, hints);

            // Pixels are stored row-major, with i as row and j as column. For example, width 200,
            // row 3, column 5 gives index 605.
            int[] pixels = new int[QRWidth * QRHeight];
            for (int i = 0; i < QRHeight; i++) {
                for (int j = 0; j < QRWidth; j++) {
                    if (bitMatrix.get(j, i)) {
                        // An argbColor of -1 selects the default dark colour; any other value is
                        // used as given for dark modules. Light modules always get the fixed light
                        // value.
                        if(argbColor == -1) {
                            pixels[i * QRWidth + j] = 0xff000000;
                        }
                        else {
                            pixels[i * QRWidth + j] = argbColor;
                        }
                    } else {
                        pixels[i * QRWidth + j] = 0xffffffff;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(QRWidth, QRHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, QRWidth, 0, 0, QRWidth, QRHeight);
            if (logo != null) {
                bitmap = addLogoToBitmap(bitmap, logo);
            }
            // The bitmap is null only when adding the logo failed. No file is then written, and
            // false is returned.
            boolean saveOk = false;
            if (bitmap != null) {
                // The FileOutputStream is closed once the JPEG is written.
                FileOutputStream out = new FileOutputStream(fileName);
                try {
                    saveOk = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } finally {
                    out.close();
                }
            }
            // Recycled after the JPEG has been written, because nothing keeps this bitmap.
            if (bitmap != null && !bitmap.isRecycled()) {
                LogUtil.i(LOG_TAG, "bitmap is recycle()!");
                bitmap.recycle();
            }
            return saveOk;
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;

    }


    /**
     * Returns a new bitmap with the logo centred on a copy of source. It returns null for a
     * zero-sized source or on any exception. If the logo is null or zero-sized, source is returned
     * unchanged.
     */
    private static Bitmap addLogoToBitmap(Bitmap source, Bitmap logo) {
        if (source == null) {
            return null;
        }
        if (logo == null) {
            return source;
        }
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        if (srcWidth == 0 || srcHeight == 0) {
            return null;
        }
        if (logoWidth == 0 || logoHeight == 0) {
            return source;
        }

        // logo大小为二维码整体大小的1/5
        float scaleFactor = srcWidth * 1.0f / 5.0f / logoWidth;
        Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(source, 0, 0, null);
            // Source is recycled once it has been copied onto the new bitmap, so only the returned
            // bitmap remains usable.
            if (!source.isRecycled()) {
                LogUtil.i(LOG_TAG, "addLogo src is recycle!");
                source.recycle();
            }
            // The scale pivots on the centre, so the logo, drawn centred in unscaled coordinates,
            // stays centred. For example, a 500 px code with a 50 px logo gives 500/5/50 = 2, so
            // the logo is drawn 100 px wide.
            canvas.scale(scaleFactor, scaleFactor, srcWidth / 2, srcHeight / 2);
            canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2, (srcHeight - logoHeight) / 2, null);
            if (!logo.isRecycled()) {
                LogUtil.i(LOG_TAG, "addLogo logo is recycle!");
                logo.recycle();
            }
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        } catch (Exception e) {
            bitmap = null;
            e.getStackTrace();
        }

        return bitmap;
    }
}
