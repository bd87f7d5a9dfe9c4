package anim;

/**
 * Called when an animation has finished.
 */
public interface AnimationEndListener {
    /**
     * Runs once, when the incoming bar's animation ends.
     */
    void onAnimationEnd();
}
