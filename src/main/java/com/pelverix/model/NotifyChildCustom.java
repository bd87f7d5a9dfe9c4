/*
 * Wraps a single MsgLandModel so it can be passed or serialized as one object.
 */
package com.pelverix.model;

import java.io.Serializable;

public class NotifyChildCustom implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until setLand is called.
     */
    private MsgLandModel land;

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public MsgLandModel getLand() {
        return land;
    }

    public void setLand(MsgLandModel land) {
        this.land = land;
    }

}
