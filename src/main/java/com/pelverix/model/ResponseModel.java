package com.pelverix.model;

import java.io.Serializable;
import java.util.Map;

/**
 * The envelope of the newer endpoints: status 200 is success, 304 means the data did not change
 * since the sign the client sent; code and msg carry endpoint-specific errors.
 */
public class ResponseModel<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private int status;

    private int code;

    private String message;

    private String msg;

    private T data;

    private String sign;

    private Map<String, String> extendInfo;

    /**
     * The server's time of the answer.
     */
    private String t;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Falls back to msg only when message is null. An empty message still wins over msg.
     */
    public String getMessage() {
        return message != null ? message : msg;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Same fallback in reverse order: msg first, then message.
     */
    public String getMsg() {
        return msg != null ? msg : message;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * t has no setter here, so it holds only what deserialization put in.
     */
    public String getT() {
        return t;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public Map<String, String> getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(Map<String, String> extendInfo) {
        this.extendInfo = extendInfo;
    }
}
