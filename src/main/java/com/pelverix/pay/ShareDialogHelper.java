package com.pelverix.pay;

import android.util.Base64;

/**
 * 签名用的Base64编解码(无换行)
 */
public class ShareDialogHelper {

    /**
     * DEFAULT decoding also accepts input with line breaks, while encoding uses NO_WRAP so the
     * output stays on one line.
     */
    public static byte[] decode(String s) {
        return Base64.decode(s, Base64.DEFAULT);
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
