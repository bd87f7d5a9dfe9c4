/*
 * Serializable holder for a single boolean that is false until setShowReadPoint is called. It
 * declares no serial version, so Java computes one from the class structure.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 *赚钱任务的额外信息
 */
public class TaskItemExtraInfo implements Serializable {

    /**
     * 是否显示阅读红点
     * */
    private boolean showReadPoint;

    public boolean isShowReadPoint() {
        return showReadPoint;
    }

    public void setShowReadPoint(boolean showReadPoint) {
        this.showReadPoint = showReadPoint;
    }
}
