package com.pelverix.activity.sign;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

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

    /**
     * Hides a shown root: at once without a hide animator, else once the animator, run on target, ends.
     */
    static void hide(final View root, View target, Animator hideAnimator) {
        // A missing root, or one that is not visible, is left alone, so a second call on a hidden
        // root does nothing.
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return;
        }
        if (hideAnimator == null) {
            root.setVisibility(View.GONE);
            return;
        }
        hideAnimator.setTarget(target);
        // The root goes GONE only when the animation ends, which also happens on cancel. The
        // listener removes itself first, so a reused animator will not hide this root again.
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeListener(this);
                root.setVisibility(View.GONE);
            }
        });
        hideAnimator.start();
    }
}
