/*
 * Collects animators in a list and clears runningAnimator when that same animator ends, through
 * one listener shared by every tracked animator.
 */
package app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import java.util.ArrayList;

public final class AnimatorTracker {
    public final ArrayList<TrackedAnimator> animators = new ArrayList<>();

    public ValueAnimator runningAnimator = null;
    public final AnimatorListenerAdapter endListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animator) {
            // Compared by identity, so the end of any other tracked animator leaves
            // runningAnimator unchanged.
            if (runningAnimator == animator) {
                runningAnimator = null;
            }
        }
    };
    public static final class TrackedAnimator {

        public TrackedAnimator(int[] colors, ValueAnimator animator) {
        }
    }

    /**
     * Each call attaches the listener and appends an entry, so tracking one animator twice gives
     * two entries and two end callbacks.
     */
    public final void track(int[] colors, ValueAnimator animator) {
        TrackedAnimator tracked = new TrackedAnimator(colors, animator);
        animator.addListener(endListener);
        animators.add(tracked);
    }
}
