/*
 * Loads the native library "lz77" when the class is first used and exposes its native entry
 * points. decA1 passes the string from a1 through AesCipherUtil.decrypt. If the native call or the
 * decryption throws, it decrypts a built-in ciphertext instead, and it returns an empty string if
 * that also fails.
 */
package com.sytaria.lz77;

import com.pelverix.util.AesCipherUtil;

import java.io.Serializable;

/**
 * LZ77 算法
 */
public class LZ77 implements Serializable {
  private static final long serialVersionUID = 1L;

  static{
    // Runs once when the class is initialised, before any native method can be called.
    System.loadLibrary("lz77");
  }

  /**
   * decode 解码
   * @param input 压缩过的数据
   * @param length 数据的大小
   * @return String 解码后的数据
   */
  public static native String deocde(byte[] input,int length);

  public static native String a();

  public static native String b();

  public static native String c();

  public static native String  k1();

  public static native String  k2();

  public static native String  k3();

  public static native String  k4();

  public static native String  k5();

  public static native String  k6();

  public static native String a1(int i);

  /**
   * 解密 native 提供的数据,失败时改用内置的默认数据
   */
  public static String decA1(int k){
    String key = "";
    try{
      String item = a1(k);
      key =  AesCipherUtil.decrypt(item);
    }catch (Exception e){
      try {
        key = AesCipherUtil.decrypt("53MExBJU6AnqSy+3ZR2vk83UGh2k8iafQOPblYw8Ih/W/Vo3FQ95jQroh5qk4J/7");
      } catch (Exception e1) {
        e1.printStackTrace();
      }
    }

    return key;
  }

}
