/*
 * Animates a root view between a rotating square that grows from zero size and a wide rounded
 * badge behind a TextView. ValueAnimators rewrite the root's RelativeLayout params, rotation and
 * background on every frame. Expand runs three phases in order and collapse runs the reverse in
 * two, each chained in an AnimatorSet; both notify the optional callback when the set ends. Sizes
 * come from initRoot and the target's current width, while the duration argument only sets corner
 * radius and stroke width.
 */
package com.pelverix.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewTransitionAnimator {

    /**
     * root must carry RelativeLayout.LayoutParams, and target must already be laid out, because
     * its width is read once here to fix the final badge width. Phase one rotates root from 0 to
     * 90 degrees while its side grows from 0 to initRoot/2. Phase two resets the rotation, widens
     * root to the target's width and doubles its height, with a stroked, unfilled background.
     * Phase three fades and slides the text in while the fill fades up.
     */
    public static void animateExpand(final View root, final TextView target, float initRoot, int duration ,
                                     final AnimEndCallback animEndCallback) {
        final float initSize = initRoot/2;
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) root.getLayoutParams();

        ValueAnimator animRoot = ValueAnimator.ofFloat(0, 90.0f);
        animRoot.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                float cos = (float) animation.getAnimatedValue();
                root.setRotation(cos);
                float k = Math.abs(cos / 90);
                float dimen = k * initSize;
                params.width = Math.round(dimen);
                params.height = Math.round(dimen);
                root.setLayoutParams(params);
            }
        });

        // These come from duration but are not times: duration 200 gives a 50 px corner radius and
        // a 10 px stroke.
        final int mRadius = duration/4;
        final int mStrokeWidth = duration/20;
        final int strokeColor = Color.parseColor("#ffae00");
        final float initTargetWidth = initSize;
        final int targetWidth = Math.round(target.getWidth() - initTargetWidth);
        ValueAnimator animRoot1 = ValueAnimator.ofFloat(0, 1);
        animRoot1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                root.setRotation(0);
                float k = (float) animation.getAnimatedValue();
                params.height = Math.round(initSize + k * initSize);
                // Example: initRoot 100 and a 250 px target give initSize 50 and targetWidth 200,
                // so at k 0.5 the root is 150 wide and 75 high, ending at 250 by 100.
                params.width = Math.round(targetWidth * k + initTargetWidth);
                root.setLayoutParams(params);
                float radius = mRadius * k;
                // A solid colour of 0 leaves the fill fully transparent, so only the stroke shows
                // while the corners round.
                root.setBackgroundDrawable(createRoundedBackground(radius, 0, strokeColor, mStrokeWidth));
            }
        });

        final float transDistance = initRoot/2;
        ValueAnimator animTarget = ValueAnimator.ofFloat(0, 1);
        animTarget.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                float k = (float) animation.getAnimatedValue();

                if (target.getVisibility() == View.INVISIBLE) {
                    target.setVisibility(View.VISIBLE);
                }

                // The text starts initRoot/2 below its place and ends at translation 0 as its
                // alpha reaches 1.
                float trans = transDistance - transDistance * k;
                target.setTranslationY(trans);

                target.setAlpha(k);

                int alpha = Math.round(255.0f * k);
                int color = Color
                        .argb(alpha, Color.red(strokeColor), Color.green(strokeColor),
                              Color.blue(strokeColor));
                root.setBackgroundDrawable(createRoundedBackground(mRadius, color, strokeColor, mStrokeWidth));
            }
        });

        AnimatorSet animSet = new AnimatorSet();
        animSet.play(animRoot);
        animSet.play(animRoot1).after(animRoot);
        animSet.play(animTarget).after(animRoot1);
        // Applied to every child, so each phase lasts 300 ms and expand takes about 900 ms
        // regardless of duration.
        animSet.setDuration(300);
        animSet.start();
        animSet.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {

            }

            @Override public void onAnimationEnd(Animator animation) {
                if(animEndCallback != null){
                    animEndCallback.animEnd();
                }
            }

            @Override public void onAnimationCancel(Animator animation) {

            }

            @Override public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Parameter order differs from animateExpand: duration comes before initRoot. Phase one fades
     * the text and slides it down while the fill alpha, corner radius and badge size shrink to a
     * square of about initRoot/2. Phase two rotates root to -90 degrees and shrinks the square to
     * zero.
     */
    public static void animateCollapse(final View root, final TextView target,final int duration,float initRoot,
                                        final AnimEndCallback animEndCallback) {
        final float initSize = initRoot/2;
        final int mRadius = duration/4;
        final float transDistance = initRoot/2;
        final float initTargetWidth = initSize;
        final int targetWidth = Math.round(target.getWidth() - initTargetWidth);
        final int mStrokeWidth = duration/20;
        final int strokeColor = Color.parseColor("#ffae00");

        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) root.getLayoutParams();

        ValueAnimator animTarget = ValueAnimator.ofFloat(1, 0);
        animTarget.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                float k = (float) animation.getAnimatedValue();
                target.setAlpha(k);

                float trans = transDistance - transDistance * k;
                target.setTranslationY(trans);

                float radius = mRadius * k;
                int alpha = Math.round(255f * k);
                int color = Color
                        .argb(alpha, Color.red(strokeColor), Color.green(strokeColor),
                              Color.blue(strokeColor));
                root.setBackgroundDrawable(createRoundedBackground(radius, color, strokeColor, mStrokeWidth));

                // At k 0 both sides equal initRoot/2 rounded, which is the size the rotation phase
                // starts from.
                float width = k * targetWidth + Math.round(transDistance);
                float height = k * transDistance + Math.round(transDistance);
                params.width = Math.round(width);
                params.height = Math.round(height);
                root.setLayoutParams(params);
            }
        });

        ValueAnimator animRoot = ValueAnimator.ofFloat(0, -90);
        animRoot.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                float cos = (float) animation.getAnimatedValue();
                root.setRotation(cos);
                float k = Math.abs(cos / 90);
                // The side shrinks linearly with the angle: at -45 degrees it is half of initSize.
                float dimen = initSize - k * initSize;
                params.width = Math.round(dimen);
                params.height = Math.round(dimen);
                root.setLayoutParams(params);
            }
        });

        AnimatorSet animSet = new AnimatorSet();
        animSet.play(animTarget);
        animSet.play(animRoot).after(animTarget);
        animSet.setDuration(300);
        animSet.start();
        animSet.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {

            }

            @Override public void onAnimationEnd(Animator animation) {
                if (animEndCallback != null) {
                    animEndCallback.animEnd();
                }
            }

            @Override public void onAnimationCancel(Animator animation) {

            }

            @Override public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Returns a new GradientDrawable on each call, so each frame replaces the root's background
     * rather than changing one instance.
     */
    private static Drawable createRoundedBackground(float radiusDimen, int solidColor, int strokeColor,int mStrokeWidth) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radiusDimen);
        drawable.setColor(solidColor);
        drawable.setStroke(mStrokeWidth,strokeColor);
        return drawable;
    }
}
