package cn.miverix.mlecture.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

/**
 * Factories for view animations. Durations are in milliseconds. Overloads without a duration use
 * DEFAULT_DURATION, and overloads without a listener pass null.
 */
public final class AnimationHelper {
    private AnimationHelper() {
        // Throwing, and not only hiding the constructor, also blocks instantiation through
        // reflection.
        throw new Error("Do not need instantiate!");
    }

    /**
     * 400 ms, shared by every overload that takes no duration.
     */
    public static final long DEFAULT_DURATION = 400;

    /**
     * create a new alpha animation
     * 
     * @param fromAlpha
     *            the starting alpha of the animation.
     * @param toAlpha
     *            the ending alpha of the animation.
     */
    public static AlphaAnimation createAlpha(float fromAlpha, float toAlpha) {
        return createAlphaAnimation(fromAlpha, toAlpha, DEFAULT_DURATION, null);
    }

    /**
     * 
     * @param fromAlpha
     *            the starting alpha of the animation.
     * @param toAlpha
     *            the ending alpha of the animation.
     * @param duration
     *            How long this animation should last in ms.
     */
    public static AlphaAnimation createAlphaWithDuration(float fromAlpha, float toAlpha, long duration) {
        return createAlphaAnimation(fromAlpha, toAlpha, duration, null);
    }

    /**
     * 
     * @param fromAlpha
     *            the starting alpha of the animation.
     * @param toAlpha
     *            the ending alpha of the animation.
     * @param duration
     *            How long this animation should last in ms.
     * @param listener
     *            The animation listener to be notified of animation events
     */
    public static AlphaAnimation createAlphaAnimation(float fromAlpha, float toAlpha, long duration, AnimationListener listener) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnimation.setDuration(duration);
        // A null listener is not attached, which lets the shorter overloads pass null.
        if (listener != null) {
            alphaAnimation.setAnimationListener(listener);
        }

        return alphaAnimation;
    }

    /**
     * create a new alpha animation with animationListener
     * 
     * @param fromAlpha
     *            the starting alpha of the animation.
     * @param toAlpha
     *            the ending alpha of the animation.
     * @param animationListener
     *            The animation listener to be notified of animation events
     */
    public static AlphaAnimation createAlphaWithListener(float fromAlpha, float toAlpha, AnimationListener animationListener) {
        return createAlphaAnimation(fromAlpha, toAlpha, DEFAULT_DURATION, animationListener);
    }

    public static RotateAnimation createRotate() {
        return createRotateWithDurationAndListener(DEFAULT_DURATION, null);
    }

    public static RotateAnimation createRotateAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue,
            int pivotYType, float pivotYValue, long duration, AnimationListener listener) {
        RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
        rotateAnimation.setDuration(duration);
        if (listener != null) {
            rotateAnimation.setAnimationListener(listener);
        }

        return rotateAnimation;
    }

    public static RotateAnimation createRotateWithDuration(long duration) {
        return createRotateWithDurationAndListener(duration, null);
    }

    public static RotateAnimation createRotateWithDurationAndListener(long duration, AnimationListener listener) {
        // Sweeps from 0 to 359 degrees, one degree short of a full turn, around the view's centre:
        // 0.5f of its own width and height under RELATIVE_TO_SELF.
        return createRotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, duration, listener);
    }

    public static RotateAnimation createRotateWithListener(AnimationListener listener) {
        return createRotateWithDurationAndListener(DEFAULT_DURATION, listener);
    }

    public static AlphaAnimation createFadeOut() {
        return createFadeOutAnimation(DEFAULT_DURATION, null);
    }

    public static AlphaAnimation createFadeOutWithDuration(long duration) {
        return createFadeOutAnimation(duration, null);
    }

    public static AlphaAnimation createFadeOutAnimation(long duration, AnimationListener listener) {
        // Fade-out runs alpha from 1 to 0. The fade-in factories call createAlphaAnimation
        // directly with 0 to 1.
        return createAlphaAnimation(1, 0, duration, listener);
    }

    public static AlphaAnimation createFadeOutWithListener(AnimationListener listener) {
        return createFadeOutAnimation(DEFAULT_DURATION, listener);
    }

    public static AlphaAnimation createFadeIn() {
        return createAlphaAnimation(0, 1, DEFAULT_DURATION, null);
    }

    public static AlphaAnimation createFadeInWithDuration(long duration) {
        return createAlphaAnimation(0, 1, duration, null);
    }

    public static AlphaAnimation createFadeInAnimation(long duration, AnimationListener listener) {
        return createAlphaAnimation(0, 1, duration, listener);
    }

    public static AlphaAnimation createFadeInWithListener(AnimationListener listener) {
        return createAlphaAnimation(0, 1, DEFAULT_DURATION, listener);
    }

    public static ScaleAnimation createShrink(long duration) {
        return createShrinkAnimation(duration, null);
    }

    public static ScaleAnimation createShrinkAnimation(long duration, AnimationListener listener) {
        // Scales both axes from 1 to 0. The last two arguments are an absolute pivot in pixels, so
        // the view collapses toward the point (1, 1) near its top-left corner, not toward its
        // centre.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, 1, 1);
        scaleAnimation.setDuration(duration);
        // Unlike the alpha and rotate factories, this sets the listener even when it is null.
        scaleAnimation.setAnimationListener(listener);

        return scaleAnimation;
    }

    public static ScaleAnimation createShrinkWithListener(AnimationListener listener) {
        return createShrinkAnimation(DEFAULT_DURATION, listener);
    }

    public static ScaleAnimation createGrow(long duration) {
        return createGrowAnimation(duration, null);
    }

    public static ScaleAnimation createGrowAnimation(long duration, AnimationListener listener) {
        // Mirror of the shrink: scales from 0 to 1 about the same pixel pivot (1, 1).
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, 1, 1);
        scaleAnimation.setDuration(duration);
        scaleAnimation.setAnimationListener(listener);

        return scaleAnimation;
    }

    public static ScaleAnimation createGrowWithListener(AnimationListener listener) {
        return createGrowAnimation(DEFAULT_DURATION, listener);
    }
}
