package com.belrolio.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

public class ViewAnimUtil {
    private ViewAnimUtil() { }

    /**
     * Rows fade and slide in one after the other, 40 ms apart, with the step count capped so that
     * rows far down the list do not wait long.
     */
    public static final int ROW_ANIM_DURATION_MS = 300;
    public static final int ROW_ANIM_STEP_MS = 40;
    public static final int ROW_ANIM_MAX_STEPS = 10;

    public interface IAnimResponse {
        void onAnimEnd();
    }

    /**
     * Prepares a view that is later shown with playFadeIn: it starts fully transparent.
     */
    public static void initView(View view) {
        view.animate().cancel();
        view.setAlpha(0f);
    }

    /**
     * Fades from the current alpha to opaque. The caller makes the view visible first.
     */
    public static void playFadeIn(View view, int durationMs, IAnimResponse response) {
        playAlpha(view, 1f, durationMs, response);
    }

    /**
     * Fades to transparent. The view stays laid out; the caller hides it in onAnimEnd.
     */
    public static void playFadeOut(View view, int durationMs, IAnimResponse response) {
        playAlpha(view, 0f, durationMs, response);
    }

    /**
     * Plays the row entry animation for the row at position. firstAnimatedPos is the first
     * position that animates and starts the stagger; a negative value counts from 0. Nothing
     * plays while the list is being scrolled, since those rows come from scrolling, not from a
     * new list. An interrupted animation leaves the row fully shown.
     */
    public static void tryPlayRecyclerViewAnim(final View view, int position, int firstAnimatedPos, RecyclerView recyclerView) {
        if (recyclerView != null && recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }

        int step = position - Math.max(firstAnimatedPos, 0);
        if (step < 0) {
            return;
        }
        step = Math.min(step, ROW_ANIM_MAX_STEPS);

        view.animate().cancel();
        view.setAlpha(0f);
        view.setTranslationY(LibUtil.convertDpToPixels(24, view.getContext()));
        view.animate()
                .alpha(1f)
                .translationY(0f)
                .setStartDelay((long) step * ROW_ANIM_STEP_MS)
                .setDuration(ROW_ANIM_DURATION_MS)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        view.setAlpha(1f);
                        view.setTranslationY(0f);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The animator is shared by every animation of this view, so the listener
                        // is removed once this one is over.
                        view.animate().setListener(null);
                    }
                })
                .start();
    }

    private static void playAlpha(final View view, float targetAlpha, int durationMs, final IAnimResponse response) {
        view.animate().cancel();
        view.animate()
                .alpha(targetAlpha)
                .setStartDelay(0)
                .setDuration(durationMs)
                .setListener(new AnimatorListenerAdapter() {
                    private boolean canceled;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        canceled = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.animate().setListener(null);
                        // A fade replaced by a newer one does not report its end.
                        if (!canceled && response != null) {
                            response.onAnimEnd();
                        }
                    }
                })
                .start();
    }
}
