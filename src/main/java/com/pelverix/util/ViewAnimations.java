package com.pelverix.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Short view animations used by the screens: fades, vertical slides of panels and a shake. The
 * animators leave the view's visibility alone; listeners do what should follow.
 */
public class ViewAnimations {

    /**
     * Default length, in milliseconds, of the fades and slides.
     */
    private static final long DURATION = 300;

    public static void fadeIn(View view, Animator.AnimatorListener listener) {
        fadeInWithDuration(view, listener, DURATION);
    }

    public static void fadeOut(View view, Animator.AnimatorListener listener) {
        fadeOutWithDuration(view, listener, DURATION);
    }

    public static void fadeInWithDuration(View view, Animator.AnimatorListener listener, long duration) {
        // Alpha jumps to 0 first, whatever it was; the view must already be visible for the fade
        // to show.
        start(ObjectAnimator.ofFloat(view, "alpha", 0f, 1f), listener, duration);
    }

    public static void fadeOutWithDuration(View view, Animator.AnimatorListener listener, long duration) {
        // The view keeps alpha 0 afterwards and stays laid out and touchable until a listener
        // hides it.
        start(ObjectAnimator.ofFloat(view, "alpha", 1f, 0f), listener, duration);
    }

    /**
     * Slides a bottom panel of the given height up into place.
     */
    public static void slideIn(View view, int height, Animator.AnimatorListener listener) {
        // Height is in pixels; the panel starts that far below its layout position and ends on it.
        start(ObjectAnimator.ofFloat(view, "translationY", height, 0f), listener, DURATION);
    }

    /**
     * Slides a bottom panel of the given height down out of sight.
     */
    public static void slideOut(View view, int height, Animator.AnimatorListener listener) {
        // The panel stays shifted down by height afterwards.
        start(ObjectAnimator.ofFloat(view, "translationY", 0f, height), listener, DURATION);
    }

    public static void slideInY(View view, int height, Animator.AnimatorListener listener) {
        slideIn(view, height, listener);
    }

    public static void slideOutY(View view, int height, Animator.AnimatorListener listener) {
        slideOut(view, height, listener);
    }

    /**
     * A short horizontal shake that draws the eye to the view.
     */
    public static void shake(View view) {
        // Amplitude of 6 dp in pixels: 18 px at density 3.
        float d = view.getResources().getDisplayMetrics().density * 6;
        // The swings halve before settling back at 0, over 600 ms.
        start(ObjectAnimator.ofFloat(view, "translationX", 0f, -d, d, -d, d, -d / 2, d / 2, 0f), null, 600);
    }

    /**
     * A view-animation fade in (AlphaAnimation) of the given length.
     */
    public static void fadeInAnimation(View view, Animation.AnimationListener listener, long duration) {
        startAlpha(view, 0f, 1f, listener, duration);
    }

    public static void fadeOutAnimation(View view, Animation.AnimationListener listener, long duration) {
        startAlpha(view, 1f, 0f, listener, duration);
    }

    private static void startAlpha(View view, float from, float to, Animation.AnimationListener listener, long duration) {
        // A view animation only changes drawing: the view's alpha property is untouched, and the
        // view is drawn fully opaque again when it ends.
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(duration);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    private static void start(ObjectAnimator animator, Animator.AnimatorListener listener, long duration) {
        animator.setDuration(duration);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }
}
