package com.pelverix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

/**
 * The legacy server envelope: status "1" means success, the payload is in returnJSON.
 */
public class Result<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private String status;

    private String message;

    /**
     * The explicit name keeps the JSON key "returnJSON" even if the field is renamed.
     */
    @SerializedName("returnJSON")
    private T returnJSON;

    private Map<String, String> extendInfo;

    private String systemTime;

    private String ver;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getReturnJSON() {
        return returnJSON;
    }

    public void setReturnJSON(T returnJSON) {
        this.returnJSON = returnJSON;
    }

    public Map<String, String> getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(Map<String, String> extendInfo) {
        this.extendInfo = extendInfo;
    }

    public String getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(String systemTime) {
        this.systemTime = systemTime;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    /**
     * True when the status is "1", ignoring surrounding whitespace and line breaks.
     */
    public boolean isSuccess() {
        // trim() strips characters up to and including space, so "\n1\r" succeeds but non-ASCII
        // spaces remain. "01" fails, and a null status counts as failure.
        return status != null && "1".equals(status.trim());
    }
}
