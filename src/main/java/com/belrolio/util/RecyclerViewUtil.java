/*
 * Configures RecyclerViews for three common shapes: a vertical list, a horizontal list with
 * optional page snapping, and a horizontal snapping grid. Each shape builds its layout manager and
 * passes it to setupRecyclerView. That method applies the optional layout animation, animation
 * listener and scroll listener, declares a fixed size, attaches the adapter, and installs an item
 * animator without change animations.
 */
package com.belrolio.util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.belrolio.widget.CustomSnapHelper;

public class RecyclerViewUtil {
    private RecyclerViewUtil(){}

    public static void attachSnapHelper(RecyclerView recyclerView, boolean useCustom) {
        // A RecyclerView holds one OnFlingListener, and SnapHelper.attachToRecyclerView throws
        // IllegalStateException if a different one is already set. A view that already has one is
        // therefore left as is, which also makes repeated calls a no-op.
        if (recyclerView.getOnFlingListener() == null) {
            SnapHelper snaphelper;
            if (useCustom) {
                snaphelper = new CustomSnapHelper();
            } else {
                snaphelper = new PagerSnapHelper();
            }
            snaphelper.attachToRecyclerView(recyclerView);
        }
    }

    public static void setupRecyclerView(
            RecyclerView recycleView,
            RecyclerView.Adapter adapter,
            RecyclerView.LayoutManager layoutManager,
            LayoutAnimationController controller,
            RecyclerView.OnScrollListener onScrollListener,
            Animation.AnimationListener animationListener
    ) {
        // The layout animation and its listener are set before the adapter, so they are in place
        // for the first layout pass.
        if (controller != null) {
            recycleView.setLayoutAnimation(controller);
        }

        if (animationListener != null) {
            recycleView.setLayoutAnimationListener(animationListener);
        }

        recycleView.setLayoutManager(layoutManager);
        // Declares that adapter changes never alter the view's own size, letting RecyclerView skip
        // a full relayout. A view whose size should follow its item count will not resize.
        recycleView.setHasFixedSize(true);
        recycleView.setAdapter(adapter);
        if (onScrollListener != null) {
            // addOnScrollListener adds rather than replaces, so running setup twice on one view
            // registers the listener twice.
            recycleView.addOnScrollListener(onScrollListener);
        }

        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Turns off the cross-fade on notifyItemChanged, so updated items redraw in place.
        animator.setSupportsChangeAnimations(false);
        recycleView.setItemAnimator(animator);
    }

    public static boolean canScrollVertically(RecyclerView recyclerView) {
        // The result is false only when all content fits, because the view can then move in
        // neither direction.
        boolean canScrollUp = recyclerView.canScrollVertically(-1); // -1 checks scrolling up
        boolean canScrollDown = recyclerView.canScrollVertically(1); // 1 checks scrolling down

        return canScrollUp || canScrollDown;
    }

    public static void initRecyclerView(
            RecyclerView recyclerView,
            RecyclerView.Adapter adapter,
            LayoutAnimationController controller,
            Context context,
            RecyclerView.OnScrollListener onScrollListener,
            Animation.AnimationListener animationListener
    ) {
        setupRecyclerView(recyclerView,
                adapter,
                new LinearLayoutManager(context, RecyclerView.VERTICAL, false),
                controller,
                onScrollListener,
                animationListener
        );
    }

    public static void initRecyclerViewHorizontal(boolean snap, RecyclerView recyclerView, RecyclerView.Adapter adapter,
                                           LayoutAnimationController controller, Context context,
                                           RecyclerView.OnScrollListener onScrollListener,
                                           Animation.AnimationListener animationListener
                                           ) {
        if (snap) {
            attachSnapHelper(recyclerView, false);
        }

        setupRecyclerView(recyclerView,
                adapter,
                new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false),
                controller,
                onScrollListener,
                animationListener
        );
    }

    public static void initRecyclerViewHorizontalSnapGrid(
            RecyclerView recyclerView,
            RecyclerView.Adapter adapter,
            int maxRows,
            int maxCols,
            LayoutAnimationController controller,
            Context context,
            RecyclerView.OnScrollListener onScrollListener,
            Animation.AnimationListener animationListener
    ) {

        // This grid always snaps with a PagerSnapHelper, unlike initRecyclerViewHorizontal, where
        // snapping is optional.
        attachSnapHelper(recyclerView, false);
        int gridRows = maxRows;
        // The span count, which is the number of rows for a horizontal grid, is the smaller of the
        // two limits: maxRows 3 and maxCols 2 give 2 rows. A result below 1 makes
        // GridLayoutManager throw IllegalArgumentException.
        if (maxCols < maxRows) {
            gridRows = maxCols;
        }

        setupRecyclerView(recyclerView,
                adapter,
                new GridLayoutManager(context, gridRows, RecyclerView.HORIZONTAL, false),
                controller,
                onScrollListener,
                animationListener
        );
    }
}
