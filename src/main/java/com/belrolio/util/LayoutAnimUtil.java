/*
 * Builds a layout animation that fades children in one after another, for use on a list container.
 */
package com.belrolio.util;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;

public class LayoutAnimUtil
{
    private LayoutAnimUtil()
    {
    }

    public static LayoutAnimationController createRecyclerAnimationController(Context ctxt)
    {
        return createLayoutAnimation(ctxt);
    }

    /**
     * Each child fades from transparent to opaque over 300 ms with deceleration, in index order.
     * The 0.15 delay is a fraction of that duration, so children start 45 ms apart; for example,
     * child 2 starts at 90 ms.
     */
    public static LayoutAnimationController createLayoutAnimation(Context ctxt)
    {
        AnimationSet set = new AnimationSet(false);
        Animation    animation;
        animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setInterpolator(ctxt, android.R.anim.decelerate_interpolator);
        animation.setDuration(300);
        set.addAnimation(animation);
        LayoutAnimationController controller = new LayoutAnimationController(set);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        controller.setDelay(0.15f);
        return controller;
    }
}
