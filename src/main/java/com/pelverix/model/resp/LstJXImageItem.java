/*
 * Wraps a list of JXImageItem entries under banners; the static getSerialVersionUID only exposes
 * the constant and plays no part in Java serialization.
 */
package com.pelverix.model.resp;

import com.pelverix.model.JXImageItem;

import java.io.Serializable;
import java.util.List;

public class LstJXImageItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<JXImageItem> banners;

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public List<JXImageItem> getBanners() {
        return banners;
    }

    public void setBanners(List<JXImageItem> banners) {
        this.banners = banners;
    }
}
