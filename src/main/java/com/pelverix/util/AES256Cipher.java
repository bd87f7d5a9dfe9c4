package com.pelverix.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 加密(CBC/PKCS5，向量为密钥的前16字节)，结果Base64；密钥由调用者给出
 */
public class AES256Cipher {

    public static String AES_Encode(String text, String key) throws Exception {
        byte[] raw = key.getBytes("UTF-8");
        // Keys shorter than 32 UTF-8 bytes are padded with zero bytes and longer ones are cut to
        // 32.
        byte[] k = new byte[32];
        System.arraycopy(raw, 0, k, 0, Math.min(raw.length, 32));
        byte[] iv = new byte[16];
        System.arraycopy(k, 0, iv, 0, 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
        // NO_WRAP keeps the Base64 text on one line.
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
