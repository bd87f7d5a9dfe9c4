package anim;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * Switches a bar between its normal and its edit form: the shown bar slides up and fades out while the other
 * slides in from above and fades in; the listener runs when both have finished.
 */
public class EditModeAnimations {

    private static final long DURATION = 250;

    public static void enterEdit(View normalBar, View editBar, AnimationEndListener listener) {
        swap(normalBar, editBar, listener);
    }

    public static void exitEdit(View editBar, View normalBar, AnimationEndListener listener) {
        swap(editBar, normalBar, listener);
    }

    private static void swap(View out, View in, final AnimationEndListener listener) {
        // The incoming bar must be visible before its animation starts or it is not drawn. The
        // outgoing bar keeps its visibility and stays shifted and transparent through fill-after.
        in.setVisibility(View.VISIBLE);
        out.startAnimation(slide(0f, -1f, 1f, 0f));
        Animation inAnimation = slide(-1f, 0f, 0f, 1f);
        // Only the incoming animation reports its end. Both share one duration, so that end marks
        // both as done.
        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        in.startAnimation(inAnimation);
    }

    private static Animation slide(float fromY, float toY, float fromAlpha, float toAlpha) {
        AnimationSet set = new AnimationSet(true);
        // RELATIVE_TO_SELF values are multiples of the view's own height, so -1 is one full height
        // above.
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY));
        set.addAnimation(new AlphaAnimation(fromAlpha, toAlpha));
        set.setDuration(DURATION);
        // Holds the final offset and alpha after the animation ends.
        set.setFillAfter(true);
        return set;
    }
}
