/*
 * Serializable holder for a single focus position.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * 额外信息，如选中导航、选中顶部图片位置
 */
public class JXExtraInfo implements Serializable{


    private static final long serialVersionUID = 1L;

    /**
     * Starts at -1, which stays distinct from any index of 0 or above until a position is set.
     */
    private int focusPosition=-1;//选中位置

    public int getFocusPosition() {
        return focusPosition;
    }

    public void setFocusPosition(int focusPosition) {
        this.focusPosition = focusPosition;
    }
}
