/*
 * Serializable recharge banner holding an image string, the button text and a MsgLandModel landing
 * target. It only stores these values and has no logic of its own.
 */
package com.pelverix.model.recharge;

import com.pelverix.model.MsgLandModel;

import java.io.Serializable;

public class RecBanner implements Serializable{

    private static final long serialVersionUID = 1L;

    private String img;

    private String btnWords;

    private MsgLandModel land;

    public String getBtnWords() {
        return btnWords;
    }

    public void setBtnWords(String btnWords) {
        this.btnWords = btnWords;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public MsgLandModel getLand() {
        return land;
    }

    public void setLand(MsgLandModel land) {
        this.land = land;
    }
}
