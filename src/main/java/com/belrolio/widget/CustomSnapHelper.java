package com.belrolio.widget;

import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/**
 * Snaps the item whose centre is nearest the centre of the list. The second-to-last item gets an
 * extra shift so the last item can be scrolled fully into view.
 */
public class CustomSnapHelper extends SnapHelper {

  // Orientation helpers are lazily created per LayoutManager.
  public OrientationHelper verticalHelper;
  public OrientationHelper horizontalHelper;

  public RecyclerView recyclerView = null;
  /**
   * Width of the last item, cached the first time it is seen. -1 means not yet measured. Nothing
   * here resets it.
   */
  public int lastItemSize = -1;

  @Override
  public void attachToRecyclerView(@Nullable final RecyclerView recyclerView)
      throws IllegalStateException {
    super.attachToRecyclerView(recyclerView);
    this.recyclerView = recyclerView;
  }

  @Nullable
  @Override
  public int[] calculateDistanceToFinalSnap(
      @NonNull final RecyclerView.LayoutManager layoutManager,
      @NonNull final View targetView) {
    final int[] out = new int[2];
    if (layoutManager.canScrollHorizontally()) {
      final int centre = distanceToCenter(layoutManager, targetView, getHorizontalHelper(layoutManager));
      final int position = layoutManager.getPosition(targetView);
      final int last = layoutManager.getItemCount();
      // For example, with 10 items this applies at position 8. The last item's width is added to
      // the centring distance. If that view is not laid out and nothing is cached, 0 is added.
      if (position == last - 2) {
        //If it is the second last item then adding the size of last element so it can go till the last item
        final View lastView = layoutManager.findViewByPosition(last - 1);
        int lastSize = lastItemSize;
        if (lastSize == -1) {
          if (lastView != null) {
            lastSize = lastView.getWidth();
            lastItemSize = lastSize;
          } else {
            lastSize = 0;
          }
        }
        out[0] = centre + lastSize;
      } else {
        out[0] = centre;
      }
    } else {
      out[0] = 0;
    }
    if (layoutManager.canScrollVertically()) {
      out[1] = distanceToCenter(layoutManager, targetView, getVerticalHelper(layoutManager));
    } else {
      out[1] = 0;
    }
    return out;
  }

  /**
   * Smooth scrolling when target view is detected after a fling (animated).
   * @param layoutManager  must implement {@link RecyclerView.SmoothScroller.ScrollVectorProvider}
   * @return {@link LinearSmoothScroller}, or null if the layout manager cannot provide scroll vectors
   */
  @Override
  public LinearSmoothScroller createSnapScroller(final RecyclerView.LayoutManager layoutManager) {
    if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
      return null;
    }
    // recyclerView is set in attachToRecyclerView, which must run before this.
    return new LinearSmoothScroller(recyclerView.getContext()) {

      @Override
      public float calculateSpeedPerPixel(final DisplayMetrics displayMetrics) {
        // This gives 100 ms per inch. At 420 dpi, that is about 0.24 ms per pixel.
        return 100f / (float) displayMetrics.densityDpi;
      }

      @Override
      public int calculateTimeForScrolling(final int dx) {
        // No snap animation lasts longer than 100 ms, however far it travels.
        return Math.min(100, super.calculateTimeForScrolling(dx));
      }

      @Override
      public void onTargetFound(final View targetView, final RecyclerView.State state,
          final Action action) {
        // The distance is recomputed when the target appears, so the last-item extra shift applies
        // here too.
        final int[] snapDistances = calculateDistanceToFinalSnap(
            CustomSnapHelper.this.recyclerView.getLayoutManager(), targetView);
        final int dx = snapDistances[0];
        final int dy = snapDistances[1];
        final int time = calculateTimeForDeceleration(Math.max(Math.abs(dx), Math.abs(dy)));
        // A zero time means there is no distance left to travel, so the action is left unchanged.
        if (time > 0) {
          action.update(dx, dy, time, mDecelerateInterpolator);
        }
      }
    };
  }

  /**
   * Method used to determine the distance to centre of a view.
   * @param layoutManager {@link RecyclerView.LayoutManager}
   * @param targetView    child view
   * @param childHelper   {@link OrientationHelper}
   * @return target view distance to center
   */
  public final int distanceToCenter(final RecyclerView.LayoutManager layoutManager, final View targetView,
      final OrientationHelper childHelper) {
    // Positive means the child's centre lies after the area's centre. For example, start 100, size
    // 200, padding 0 and space 1000 give 200 - 500 = -300. Halves use integer division.
    return childHelper.getDecoratedStart(targetView)
        + childHelper.getDecoratedMeasurement(targetView) / 2
        - childHelper.getStartAfterPadding() - childHelper.getTotalSpace() / 2;
  }

  @Nullable
  @Override
  public View findSnapView(final RecyclerView.LayoutManager layoutManager) {
    // Vertical is checked first, so a manager that scrolls both ways snaps by vertical centre
    // only.
    if (layoutManager.canScrollVertically()) {
      return findCenterView(layoutManager, getVerticalHelper(layoutManager));
    }
    if (layoutManager.canScrollHorizontally()) {
      return findCenterView(layoutManager, getHorizontalHelper(layoutManager));
    }
    return null;
  }

  /**
   * Finds the adapter position to snap to after a fling.
   * @param layoutManager {@link RecyclerView.LayoutManager}
   * @param velocityX     horizontal fling velocity
   * @param velocityY     vertical fling velocity
   * @return the target position, or {@link RecyclerView#NO_POSITION}
   */
  @Override
  public int findTargetSnapPosition(final RecyclerView.LayoutManager layoutManager, final int velocityX,
      final int velocityY) {
    final int itemCount = layoutManager.getItemCount();
    if (itemCount == 0) {
      return RecyclerView.NO_POSITION;
    }
    final OrientationHelper orientationHelper = getOrientationHelper(layoutManager);
    if (orientationHelper == null) {
      return RecyclerView.NO_POSITION;
    }
    View closestBefore = null;
    // Sentinels. Any real distance replaces them.
    int distanceBefore = Integer.MIN_VALUE;
    View closestAfter = null;
    int distanceAfter = Integer.MAX_VALUE;
    // Find the first view before the target view and the
    // first view after the target view.
    final int childCount = layoutManager.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View currentView = layoutManager.getChildAt(i);
      if (currentView == null) {
        continue;
      }
      final int currentDistance = distanceToCenter(layoutManager, currentView, orientationHelper);
      // A child exactly at the centre (distance 0) counts as both before and after.
      if (currentDistance <= 0 && currentDistance > distanceBefore) {
        // Child is before the target and closer than the previous
        // child.
        closestBefore = currentView;
        distanceBefore = currentDistance;
      }
      if (currentDistance >= 0 && currentDistance < distanceAfter) {
        // Child is after the target and closer than the previous
        // child.
        closestAfter = currentView;
        distanceAfter = currentDistance;
      }
    }
    final boolean isFlingForward = isForwardFling(layoutManager, velocityX, velocityY);
    if (isFlingForward && closestAfter != null) {
      // Flinging forward and a view exists to the right of the
      // target view; snap to that view.
      return layoutManager.getPosition(closestAfter);
    } else if (!isFlingForward && closestBefore != null) {
      // Flinging backward and a view exists to the left of the
      // target view; snap to that view.
      return layoutManager.getPosition(closestBefore);
    } else {
      // Otherwise step from the view on the other side of the
      // target; if there is none, don't snap to anything.
      final View closest = isFlingForward ? closestBefore : closestAfter;
      if (closest == null) {
        return RecyclerView.NO_POSITION;
      }
      final int closestPosition = layoutManager.getPosition(closest);
      final boolean layoutReversed = isLayoutReversed(layoutManager);
      // When there is no view on the fling side, the result steps one position from the other
      // side's view. Reversed layouts flip the direction. Stepping past 0 or past itemCount - 1
      // gives NO_POSITION.
      if (layoutReversed == isFlingForward) {
        final int position;
        if (closestPosition > 0) {
          position = closestPosition - 1;
        } else {
          position = RecyclerView.NO_POSITION;
        }
        return position;
      } else {
        //Based on the item count we limit the next scroll
        final int position;
        if (closestPosition < itemCount - 1) {
          position = closestPosition + 1;
        } else {
          position = RecyclerView.NO_POSITION;
        }
        return position;
      }
    }
  }

  // Returns the child whose center is closest to the center of the helper's area.
  private View findCenterView(final RecyclerView.LayoutManager layoutManager, final OrientationHelper helper) {
    final int childCount = layoutManager.getChildCount();
    if (childCount == 0) {
      return null;
    }
    View closestChild = null;
    final int center = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
    int absClosest = Integer.MAX_VALUE;
    for (int i = 0; i < childCount; i++) {
      final View child = layoutManager.getChildAt(i);
      final int childCenter = helper.getDecoratedStart(child)
          + helper.getDecoratedMeasurement(child) / 2;
      final int absDistance = Math.abs(childCenter - center);
      // Strict comparison, so on a tie the earlier child index is kept.
      if (absDistance < absClosest) {
        absClosest = absDistance;
        closestChild = child;
      }
    }
    return closestChild;
  }

  private OrientationHelper getOrientationHelper(final RecyclerView.LayoutManager layoutManager) {
    if (layoutManager.canScrollVertically()) {
      return getVerticalHelper(layoutManager);
    }
    if (layoutManager.canScrollHorizontally()) {
      return getHorizontalHelper(layoutManager);
    }
    return null;
  }

  private OrientationHelper getVerticalHelper(final RecyclerView.LayoutManager layoutManager) {
    // The helper is rebuilt whenever a different layout manager is passed in.
    if (verticalHelper == null || verticalHelper.getLayoutManager() != layoutManager) {
      verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
    }
    return verticalHelper;
  }

  private OrientationHelper getHorizontalHelper(final RecyclerView.LayoutManager layoutManager) {
    if (horizontalHelper == null || horizontalHelper.getLayoutManager() != layoutManager) {
      horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
    }
    return horizontalHelper;
  }

  private boolean isForwardFling(final RecyclerView.LayoutManager layoutManager, final int velocityX,
      final int velocityY) {
    if (layoutManager.canScrollHorizontally()) {
      // Horizontal takes precedence here, the opposite order from findSnapView.
      return velocityX > 0;
    } else {
      return velocityY > 0;
    }
  }

  // The layout is reversed if the scroll vector towards the last item points backwards.
  private boolean isLayoutReversed(final RecyclerView.LayoutManager layoutManager) {
    final int itemCount = layoutManager.getItemCount();
    if (layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider) {
      final PointF lastScrollVector = ((RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager)
          .computeScrollVectorForPosition(itemCount - 1);
      if (lastScrollVector != null) {
        // A negative component on either axis counts as reversed. A null vector, or a manager
        // without scroll vectors, counts as not reversed.
        return lastScrollVector.x < 0 || lastScrollVector.y < 0;
      }
    }
    return false;
  }
}
