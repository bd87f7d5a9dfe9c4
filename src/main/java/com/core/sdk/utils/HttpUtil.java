package com.core.sdk.utils;

import java.io.OutputStream;

/**
 * HTTP相关的常量与工具
 */
public class HttpUtil {

    /**
     * 请求方式
     */
    public enum Method {
        GET, POST
    }

    /**
     * 参数发送方式：text为表单字段，byteArray为请求体字节
     */
    public enum ParamSendType {
        text, byteArray
    }

    public static void closeFileOutPutStream(OutputStream os) {
        // Null is ignored, and a close failure is only printed, never thrown.
        if (os != null) {
            try {
                os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
