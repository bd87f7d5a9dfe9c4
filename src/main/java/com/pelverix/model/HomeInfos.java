/*
 * Serializable container for a list of strings, a string-to-string map and a map from strings to
 * Book lists, plus a creation time.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class HomeInfos implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * All three collections start null and are replaced wholesale by their setters; the getters
     * return the stored objects themselves.
     */
    private List<String> orderList;
    private Map<String, String> keyNameMap;
    private Map<String, List<Book>> bookListMap;
    private long createTime;

    public HomeInfos() {
        super();
        // createTime stays -1 until setCreateTime is called.
        this.createTime = -1;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public List<String> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<String> orderList) {
        this.orderList = orderList;
    }

    public Map<String, String> getKeyNameMap() {
        return keyNameMap;
    }

    public void setKeyNameMap(Map<String, String> keyNameMap) {
        this.keyNameMap = keyNameMap;
    }

    public Map<String, List<Book>> getBookListMap() {
        return bookListMap;
    }

    public void setBookListMap(Map<String, List<Book>> bookListMap) {
        this.bookListMap = bookListMap;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

}
