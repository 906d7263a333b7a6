package com.ZalteZa.Utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides a cart row's quantity editor in over its normal view and back out again.
 */
public class AnimationUtil {

    /**
     * Duration in milliseconds shared by all four animations, so a slide out and a slide in
     * started together also end together.
     */
    private static final long DURATION = 200;

    /** Slides the view out to the left; the other view keeps its place. */
    public static void animateOut(View view, View anchor) {
        // The distance is the anchor's width, not the view's own. An anchor not laid out yet has
        // width 0, and then nothing moves.
        Animation out = new TranslateAnimation(0, -anchor.getWidth(), 0, 0);
        out.setDuration(DURATION);
        view.startAnimation(out);
    }

    /** Slides the view in from the right over the anchor. */
    public static void animateIn(View view, View anchor) {
        Animation in = new TranslateAnimation(anchor.getWidth(), 0, 0, 0);
        in.setDuration(DURATION);
        view.startAnimation(in);
    }

    /** Slides a view that went out back in from the left. */
    public static void animateBackIn(View view) {
        Animation in = new TranslateAnimation(-view.getWidth(), 0, 0, 0);
        in.setDuration(DURATION);
        view.startAnimation(in);
    }

    /** Fades the editor out. */
    public static void animateBackOut(View view) {
        // No fill-after is set, so when the fade ends the view draws at full alpha again unless
        // the caller hides it.
        Animation out = new AlphaAnimation(1, 0);
        out.setDuration(DURATION);
        view.startAnimation(out);
    }
}
