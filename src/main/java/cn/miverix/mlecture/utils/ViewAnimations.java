/*
 * Static helpers that run translate (shake) and alpha (fade) animations on a view. Every overload
 * leads to one of four full methods and fills in defaults: 700 ms for shakes, 400 ms for fades, no
 * click lock and no listener. With lockClick set, the view is made unclickable when the animation
 * starts and clickable again when it ends. The fade methods set the final visibility before
 * animating, so a second call for the same target visibility does nothing.
 */
package cn.miverix.mlecture.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * 描述: 提供视图动画的常用方法。
 */
public final class ViewAnimations
{
    /**
     * Throws so the class can only be used through its static methods.
     */
    private ViewAnimations()
    {
        throw new Error("Do not need instantiate!");
    }

    public static void shake(View view, float cycles)
    {
        // Default shake: 700 ms with clicks left alone.
        shake(view, cycles, 700, false);
    }

    public static void shake(View view, float cycles, long duration)
    {
        shake(view, cycles, duration, false);
    }

    public static void shake(View view, float cycles, boolean lockClick)
    {
        shake(view, cycles, 700, lockClick);
    }

    public static void shake(View view, float cycles, long duration, boolean lockClick)
    {
        // Moves along X with 0 and 10 px as the end points; the cycle interpolator's output runs
        // from -1 to 1, so the view actually swings between -10 and +10 px.
        translate(view, 0f, 10f, 0f, 0f, cycles, duration, lockClick);
    }

    public static void shakeX(View view, float fromX, float toX, float cycles, long duration)
    {
        shakeX(view, fromX, toX, cycles, duration, false);
    }

    public static void shakeX(View view, float fromX, float toX, float cycles, long duration, boolean lockClick)
    {
        // Horizontal only; fromX and toX are pixel offsets from the view's laid-out position.
        translate(view, fromX, toX, 0f, 0f, cycles, duration, lockClick);
    }

    public static void translate(View view, float fromX, float toX, float fromY, float toY, float cycles, long duration)
    {
        translate(view, fromX, toX, fromY, toY, cycles, duration, false);
    }

    public static void translate(final View view, float fromX, float toX, float fromY, float toY,
                                 float cycles, long duration, final boolean lockClick)
    {
        // Offsets are absolute pixel deltas; fillAfter is left at its default, so the view is
        // drawn back at its layout position when the animation ends.
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setDuration(duration);
        // With cycles of zero or less, the default interpolator is kept and the view slides once
        // from the start offset to the end offset.
        if (cycles > 0f)
        {
            // CycleInterpolator maps progress t to sin(2π·cycles·t), so a whole number of cycles
            // ends back at the start; 7 cycles over 700 ms gives 100 ms per swing.
            animation.setInterpolator(new CycleInterpolator(cycles));
        }
        animation.setAnimationListener(new AnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Re-enables clicks when the animation finishes; the clickable value from before
                // the animation is not saved.
                if (lockClick)
                {
                    view.setClickable(true);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationStart(Animation animation)
            {
                if (lockClick)
                {
                    view.setClickable(false);
                }
            }
        });

        // startAnimation replaces any animation already running on the view.
        view.startAnimation(animation);
    }

    public static void fadeOut(View view)
    {
        // Defaults: 400 ms, no click lock, no listener.
        fadeOut(view, 400, false, null);
    }

    public static void fadeOut(View view, AnimationListener listener)
    {
        fadeOut(view, 400, false, listener);
    }

    public static void fadeOut(View view, boolean lockClick)
    {
        fadeOut(view, 400, lockClick, null);
    }

    public static void fadeOut(View view, boolean lockClick, AnimationListener listener)
    {
        fadeOut(view, 400, lockClick, listener);
    }

    public static void fadeOut(View view, long duration)
    {
        fadeOut(view, duration, false, null);
    }

    public static void fadeOut(View view, long duration, AnimationListener listener)
    {
        fadeOut(view, duration, false, listener);
    }

    public static void fadeOut(View view, long duration, boolean lockClick)
    {
        fadeOut(view, duration, lockClick, null);
    }

    public static void fadeOut(final View view, long duration, final boolean lockClick,
                               final AnimationListener listener)
    {
        // If the view is already invisible, nothing is animated and the listener is never called,
        // so callers cannot count on its callbacks firing.
        if (view.getVisibility() == View.INVISIBLE)
        {
            return;
        }

        // Visibility changes before the animation starts; the fade is still drawn while it runs,
        // and afterwards the view stays invisible but keeps its layout space.
        view.setVisibility(View.INVISIBLE);
        // AnimationHelper supplies the alpha animation for the given duration.
        AlphaAnimation fadeOutAnimation = AnimationHelper.createFadeOutWithDuration(duration);
        fadeOutAnimation.setAnimationListener(new AnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The click state is restored before the caller's listener runs, so the view is
                // already clickable when its onAnimationEnd is reached.
                if (lockClick)
                {
                    view.setClickable(true);
                }
                if (listener != null)
                {
                    listener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
                // Repeat events are only passed on; the click state does not change.
                if (listener != null)
                {
                    listener.onAnimationRepeat(animation);
                }
            }

            @Override
            public void onAnimationStart(Animation animation)
            {
                // Clicks are locked before the caller sees the start event.
                if (lockClick)
                {
                    view.setClickable(false);
                }
                if (listener != null)
                {
                    listener.onAnimationStart(animation);
                }
            }
        });

        view.startAnimation(fadeOutAnimation);
    }

    /**
     * Same as fadeOut, but the view ends as GONE, so it also gives up its layout space.
     */
    public static void fadeOutGone(View view)
    {
        fadeOutGone(view, 400, false, null);
    }

    public static void fadeOutGone(View view, AnimationListener listener)
    {
        fadeOutGone(view, 400, false, listener);
    }

    public static void fadeOutGone(View view, boolean lockClick)
    {
        fadeOutGone(view, 400, lockClick, null);
    }

    public static void fadeOutGone(View view, boolean lockClick, AnimationListener listener)
    {
        fadeOutGone(view, 400, lockClick, listener);
    }

    public static void fadeOutGone(View view, long duration)
    {
        fadeOutGone(view, duration, false, null);
    }

    public static void fadeOutGone(View view, long duration, AnimationListener listener)
    {
        fadeOutGone(view, duration, false, listener);
    }

    public static void fadeOutGone(View view, long duration, boolean lockClick)
    {
        fadeOutGone(view, duration, lockClick, null);
    }

    public static void fadeOutGone(final View view, long duration, final boolean lockClick,
                               final AnimationListener listener)
    {
        // Only a view that is already GONE is skipped; an invisible view is still faded and then
        // made gone.
        if (view.getVisibility() == View.GONE)
        {
            return;
        }

        view.setVisibility(View.GONE);
        AlphaAnimation fadeOutAnimation = AnimationHelper.createFadeOutWithDuration(duration);
        fadeOutAnimation.setAnimationListener(new AnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                if (lockClick)
                {
                    view.setClickable(true);
                }
                if (listener != null)
                {
                    listener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
                if (listener != null)
                {
                    listener.onAnimationRepeat(animation);
                }
            }

            @Override
            public void onAnimationStart(Animation animation)
            {
                if (lockClick)
                {
                    view.setClickable(false);
                }
                if (listener != null)
                {
                    listener.onAnimationStart(animation);
                }
            }
        });

        view.startAnimation(fadeOutAnimation);
    }

    /**
     * Defaults: 400 ms, no click lock, no listener.
     */
    public static void fadeIn(View view)
    {
        fadeIn(view, 400, false, null);
    }

    public static void fadeIn(View view, AnimationListener listener)
    {
        fadeIn(view, 400, false, listener);
    }

    public static void fadeIn(View view, boolean lockClick)
    {
        fadeIn(view, 400, lockClick, null);
    }

    public static void fadeIn(View view, boolean lockClick, AnimationListener listener)
    {
        fadeIn(view, 400, lockClick, listener);
    }

    public static void fadeIn(View view, long duration)
    {
        fadeIn(view, duration, false, null);
    }

    public static void fadeIn(View view, long duration, AnimationListener listener)
    {
        fadeIn(view, duration, false, listener);
    }

    public static void fadeIn(View view, long duration, boolean lockClick)
    {
        fadeIn(view, duration, lockClick, null);
    }

    public static void fadeIn(final View view, long duration, final boolean lockClick,
                              final AnimationListener listener)
    {
        // A view that fadeOut has just hidden is not skipped here, because its visibility is
        // already INVISIBLE; the new fade-in replaces the running fade-out through startAnimation.
        if (view.getVisibility() == View.VISIBLE)
        {
            return;
        }

        // The view is made visible first so the fade-in is drawn from its first frame.
        view.setVisibility(View.VISIBLE);
        AlphaAnimation fadeInAnimation = AnimationHelper.createFadeInWithDuration(duration);
        fadeInAnimation.setAnimationListener(new AnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                if (lockClick)
                {
                    view.setClickable(true);
                }
                if (listener != null)
                {
                    listener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
                if (listener != null)
                {
                    listener.onAnimationRepeat(animation);
                }
            }

            @Override
            public void onAnimationStart(Animation animation)
            {
                if (lockClick)
                {
                    view.setClickable(false);
                }
                if (listener != null)
                {
                    listener.onAnimationStart(animation);
                }
            }
        });

        view.startAnimation(fadeInAnimation);
    }

    /**
     * Fixed at 7 cycles: the view swings between -10 and +10 px seven times, and at the 700 ms
     * default each cycle takes 100 ms.
     */
    public static void shakeHard(View view)
    {
        translate(view, 0f, 10f, 0f, 0f, 7f, 700, false);
    }

    public static void shakeHard(View view, long duration)
    {
        // Same strong shake with a duration set by the caller; at 1400 ms each of the 7 cycles
        // takes 200 ms.
        translate(view, 0f, 10f, 0f, 0f, 7f, duration, false);
    }

    public static void shakeHard(View view, boolean lockClick)
    {
        translate(view, 0f, 10f, 0f, 0f, 7f, 700, lockClick);
    }

    public static void shakeHard(View view, long duration, boolean lockClick)
    {
        translate(view, 0f, 10f, 0f, 0f, 7f, duration, lockClick);
    }
}
