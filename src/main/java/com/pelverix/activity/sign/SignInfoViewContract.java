package com.pelverix.activity.sign;

import android.animation.Animator;

/**
 * 签到信息View接口定义
 */
public interface SignInfoViewContract {

    /**
     * @param showAnimator 显示动画
     * @param hideAnimator 隐藏动画
     */
    public void setAnimators(Animator showAnimator, Animator hideAnimator);

    /**
     * 绑定签到器
     */
    public void bindSigner(Signer signer);

    /**
     * 显示view
     */
    public void show();

    /**
     * 隐藏view
     */
    public void hide();

    /**
     * 释放资源
     */
    public void release();
}
