package com.pelverix.xsmfyd.model;

import java.io.Serializable;

/**
 * 服务器新建的邀请码
 */
public class InvitationCodeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Filled from the server's JSON by Gson; there is no setter.
     */
    private String code;

    public String getCode() {
        return code;
    }
}
