package com.lg.qrcode.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CaptureActivityTest {

    @Test
    public void encodeQrCodeDrawsModulesInColourOnWhite() throws Exception {
        int color = Color.parseColor("#A3702D");
        Bitmap qr = CaptureActivity.encodeQrCode("https://www.reader.example/ReadBook?bookId=1", 120, null, color);
        assertEquals(120, qr.getWidth());
        assertEquals(120, qr.getHeight());
        assertEquals(Color.WHITE, qr.getPixel(0, 0));
        int dark = 0;
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 120; x++) {
                int p = qr.getPixel(x, y);
                assertTrue(p == color || p == Color.WHITE);
                if (p == color) dark++;
            }
        }
        // a QR code is roughly half dark modules
        assertTrue(dark > 120 * 120 / 5);
    }
}
