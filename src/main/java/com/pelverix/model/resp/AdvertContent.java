/*
 * Wraps a single JXTitle2 under ad, with a plain getter and setter and no other logic.
 */
package com.pelverix.model.resp;

import com.pelverix.model.JXTitle2;

import java.io.Serializable;

public class AdvertContent implements Serializable {
    private static final long serialVersionUID = 1L;
    private JXTitle2 ad;

    public JXTitle2 getAd() {
        return ad;
    }

    public void setAd(JXTitle2 ad) {
        this.ad = ad;
    }
}
