// Stand-in for com.lg.qrcode.sample.CaptureActivity (a QR scanner sample, not served). The scanner screen is plain:
// there is no camera here, so it ends at once with RESULT_CANCELED. encodeQrCode does the real work with zxing.
package com.lg.qrcode.sample;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {

    public static Intent createIntent(Context context) {
        return new Intent(context, CaptureActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * A size x size QR code of content: dark modules in color on white, high error correction so a logo (drawn in
     * the middle fifth when given) still leaves it readable.
     */
    public static Bitmap encodeQrCode(String content, int size, Bitmap logo, int color) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                pixels[y * size + x] = matrix.get(x, y) ? color : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        if (logo != null) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            int side = size / 5;
            int left = (size - side) / 2;
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, left, left + side, left + side), null);
        }
        return bitmap;
    }
}
