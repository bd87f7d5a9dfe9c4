/*
 * Groups two BSRecommendInfo values, info and shelfTag, with an integer status; all three are
 * plain properties with no logic.
 */
package com.pelverix.model.resp;

import java.io.Serializable;

public class BSAdvertBanner implements Serializable {
    private static final long serialVersionUID = 1L;
    private BSRecommendInfo info;
    /**
     * Stays 0 when the response never sets it.
     */
    private int status;
    private BSRecommendInfo shelfTag;
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public BSRecommendInfo getInfo() {
        return info;
    }

    public void setInfo(BSRecommendInfo info) {
        this.info = info;
    }

    public BSRecommendInfo getShelfTag() {
        return shelfTag;
    }

    public void setShelfTag(BSRecommendInfo shelfTag) {
        this.shelfTag = shelfTag;
    }
}
