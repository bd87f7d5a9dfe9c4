/*
 * Serializable event payload of two strings, a big-tag type marker and a URL, set and read through
 * plain accessors with no checks.
 */
package com.pelverix.model;

import java.io.Serializable;

public class JXEventData implements Serializable{

    private static final long serialVersionUID = 1L;

    private String bigTagType;// 大分类传"BigTagType"，具体分类传"tagid"


    private String url;


    public String getBigTagType() {
        return bigTagType;
    }

    public void setBigTagType(String bigTagType) {
        this.bigTagType = bigTagType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
