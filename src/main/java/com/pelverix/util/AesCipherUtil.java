/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using a key and IV fixed
 * in the class, and carries the ciphertext as Base64 text. encrypt and decrypt each build a fresh
 * key spec, IV spec and Cipher on every call, so they share no mutable state and can be called in
 * any order. decryptFile reads a whole file and hands its trimmed text to decrypt. runSelfTest
 * drives both directions over sample ciphertexts and logs the results.
 */
package com.pelverix.util;

import android.util.Base64;

import com.core.sdk.core.LogUtil;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密算法
 *
 */
public class AesCipherUtil {

    /**
     * Its UTF-8 bytes form the AES key; AES accepts only 16, 24 or 32 key bytes, and any other
     * length makes cipher.init throw.
     */
    static final String KEY = "LrPp7eEOfWnksfip";
    /**
     * CBC needs an IV of exactly 16 bytes; because it never changes, equal plaintexts always give
     * equal ciphertexts.
     */
    static final String IV = "XA1FNFpzmzy198Gi";
    static final String CHARSET_NAME = "UTF-8";

    private static final String LOG_TAG = "AESCipher";

    /**
     * 加密
     *
     * @param content 明文
     * @return Base64编码的密文
     * @throws Exception
     */
    public static String encrypt(String content) throws Exception {
        // Text is encoded as UTF-8 here and decoded with the same charset in decrypt, so non-ASCII
        // characters survive the round trip.
        byte[] byteContent = content.getBytes(CHARSET_NAME);

        byte[] enCodeFormat = KEY.getBytes(CHARSET_NAME);
        SecretKeySpec key = new SecretKeySpec(enCodeFormat, "AES");

        byte[] initParam = IV.getBytes();
        IvParameterSpec ivParameterSpec = new IvParameterSpec(initParam);

        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key, ivParameterSpec);
        // PKCS5 padding always adds 1 to 16 bytes, so a 20-byte input becomes 32 bytes of
        // ciphertext and an empty string becomes 16.
        byte[] result = cipher.doFinal(byteContent);

        // 用自带的Base64
         byte[] encodeByte = Base64.encode(result,Base64.DEFAULT);
        // Base64.DEFAULT inserts a line break every 76 output characters and a trailing newline,
        // so the result can span several lines; decrypt's DEFAULT decoding accepts that form.
        return new String(encodeByte, CHARSET_NAME);
    }

    /**
     * 解密
     *
     * @param encoded 密文
     * @return 明文
     * @throws Exception
     */
    public static String decrypt(String encoded) throws Exception {

        // 用自带的Base64
        byte[] byteContent = Base64.decode(encoded,Base64.DEFAULT);

        byte[] enCodeFormat = KEY.getBytes(CHARSET_NAME);
        SecretKeySpec key = new SecretKeySpec(enCodeFormat, "AES");
        byte[] initParam = IV.getBytes(CHARSET_NAME);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(initParam);
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key, ivParameterSpec);
        // doFinal checks and strips the padding; a wrong key or IV, or a truncated input,
        // typically throws here, and the exception propagates to the caller.
        byte[] result = cipher.doFinal(byteContent);

        return new String(result, CHARSET_NAME);
    }

    /**
     * 解密文件中保存的密文
     */
    public static String decryptFile(String path) throws Exception {
        // The whole file is read into memory at once; a missing or unreadable file throws from
        // here.
        byte[] data = java.nio.file.Files.readAllBytes(new java.io.File(path).toPath());
        // trim drops surrounding whitespace, such as a trailing newline in the file, before Base64
        // decoding.
        return decrypt(new String(data, CHARSET_NAME).trim());
    }


    /**
     * 解密示例密文后再加密，结果输出到日志
     */
    public static void runSelfTest() {
        try {

            System.err.println("key.length()=" + KEY.length()+",IV.length()="+IV.length());
            // 密文
            String encodeds_todecrypt[] = new String[]{
                    "ndjsQQrv2TU4PMUuZaPiYa7WrOFO40Ll1GAYZivLJcyXMmKusMWOAs43nfYJXheBC4zBIDYHLWICdueFUXwtmGdTq7FwamcMMQZGl0R3u+v+7KXHrwCK1YjIh8WE4oJBTxeeKgUPCG1ynpL4tUDNwg==",
                    "pRjEJvvw4z62FS1Fx/zoYpVunpRZ1alqukVB7dZgZu+nT0SWTnbYeZ46qqfNuLRfuARDq89cTFrqWMOKJcZot3J9YBYMCTpOPqUXC+d/+MUINtvzonPazDCsOZ7QsO89",
                    "GkYoAvBKZ+1Y99msElGwNYfn+C+fnU5MeJLYqrJeWok7reetCQoMH2YuFmgF8soCdJCODsEqNRHY7pAnZRWvmwp+2eJOcu9lIey/ILFwZUysN2CrfMMS9NBh2CgHuLwP00i6CtIAj9rZJP9Pgct8kuvfMjG37Zk3u4FN4iyuMqep7MMniisbj2kgk1ZCx3VUTNcdPODJZfoI12TW5xqJL1iPVcWHMYTuqoaB3GTjttXUS460TpkdnjLQc+ZH6DmBQoSdFOFInQTsSP0efQStdg==",
                    "GkYoAvBKZ+1Y99msElGwNYfn+C+fnU5MeJLYqrJeWok7reetCQoMH2YuFmgF8soCdJCODsEqNRHY7pAnZRWvmxOPA7SyVkB4/yv3BHq+PqfZAV3V6+q8woD4RElwmTAdo4iVvX8sD/buwAokl7b2AC4k7GEH4bIXkMxDfeKYRaIPI47Huyth8CffYJEqaX1dDLjerJ5FJZK7ADZmnN+XGDsePAB+NUmg9b026W3Q83FfYlbZ5f8ypQTc8HnnG0MpRfcou7QLrRqOZhL4pUBT3AVhwNMcyfiq6C7GjVh77ahj9lThw/w86bLsmcGfjYxecDsIstv/H3KMb1FqENfepm6RyBsrPiOaxOGZUen6lyvHBqkrRG/syldsLCOcLaOHWOZWQlsooHqVSxXoRTJQSgEn5ONB4RhoaTRV6Mba/vF4Yhw0pRyjCDghImQxQ8A/Ly+isEw5KfFQoEFIekwS4Qnfq/JMpakokrBmpP5amQAuoL25gQ52zA9wmgQDJPb0/nBPCkQuJF/TZtFcugB1HqAwpHdwcg3d7zrfLDqpz6czy4AHdQ/4HSM8R2F4bnT/7FgD5bhonspik7SFioLhbGZK0NldQCIwHzopu7m7u8jO6hEjZkpSlDzs50wCd2yhpMLeAHMkRxqjssVEDGpQO1El6tWh/ye/jvjB+74F1K4ZyYYJGhV9jCzmaBPSJ+vNDCcvo3rxTmH8/ZWZHlZrezN3clAMNL0lV66HDr+iQxFVcKzgUIJsyAZdoMXaziSGNIGkeF9SeqsGZsq/eb1b+sLV82Xa9nODgrf5y/QkbzD/+6GbmsCsr73xoblOGccQWp8lXHgl879tPAQ8s/72q9Vgzt5XCWMuQf9+6ef/hby/e3guCao+KQ7yj1IrmSRkUY52rOEYIwbzMNnW8B38SB9QjBZWnLOHeBG/1DHdH1EIeOGtwvKnimDmNNc7hqSb5CvvOx+ZeMDDnvpXzSlZU239+cmDuB+ZIP77njtJG7+ASZvMb2O81sLWonXcCCft0GsiLYHZhNZ+Ikfxc7QXswd8BAum2uBg+npAemiMQaDBEDA3mhyiAwpp5tr1FS1o3n4cBtlMHb17bJDXnZA2czLSt1dQOF2OT4lCFTWkPfmbuy9LCgdva/wVFl9NKepAuSgo8rH6SAEBEgAAoGm/HSqT+fM8u6eXS/gHAVSKyIBjIsPpcCeE9SAlVaJQiIULo4bVp71Ob2kvyDHi4vNPNQ=="
            };

            String[] decoded =  new String[encodeds_todecrypt.length];

            for (int j=0;j<encodeds_todecrypt.length;j++) {
                String encode = encodeds_todecrypt[j];
                // An exception on any sample ends the whole test, which skips the later samples
                // and the re-encryption pass.
                decoded[j] = AesCipherUtil.decrypt(encode);
                LogUtil.e(LOG_TAG, decoded[j]);

            }

            LogUtil.e(LOG_TAG, "==============================");

            // Because the key and IV are fixed, each re-encrypted line can be compared directly
            // with the matching input ciphertext, apart from the line breaks that encrypt adds.
            for (String decode : decoded) {
                LogUtil.e(LOG_TAG, AesCipherUtil.encrypt(decode));
            }
        } catch (Exception e) {
            // Failures are only printed; the caller gets no sign that the test failed.
            e.printStackTrace();
        }

    }
}
