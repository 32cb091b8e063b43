/*
 * Draws a notification badge as a filled circle with a thin white outline over the top-right
 * corner of an icon, used as one layer of a LayerDrawable. setBadgeCount finds the layer
 * registered under the "ic_badge" id and reuses its badge when the colour matches, or builds a new
 * one. It then applies the count and puts the badge back into that layer. The count alone decides
 * whether draw paints anything.
 */
package com.belrolio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.belrolio.util.ResourceUtil;

public class MyBadgeDrawable extends Drawable {
  public Paint fillPaint;
  public Paint strokePaint;

  public Rect bounds = new Rect();
  public String countText = "";
  public boolean visible = false;
  public boolean overflow = false;

  public int badgeColor;

  /**
   * The outline is 1 dp converted to pixels with the display density, so at a density of 3 it is 3
   * px wide.
   */
  public MyBadgeDrawable(Context context, int badgeColor) {
    this.fillPaint = new Paint();
    this.badgeColor = badgeColor;
    fillPaint.setColor(badgeColor);
    fillPaint.setAntiAlias(true);
    fillPaint.setStyle(Paint.Style.FILL);

    strokePaint = new Paint();
    strokePaint.setColor(Color.WHITE);
    strokePaint.setAntiAlias(true);
    strokePaint.setStyle(Paint.Style.STROKE);
    float strokeDp = 1;
    strokePaint.setStrokeWidth(strokeDp * context.getResources().getDisplayMetrics().density);
  }

  public static MyBadgeDrawable getOrCreateBadge(Context context, LayerDrawable layerDrawable, int badgeColor) {
    Drawable badge = layerDrawable.findDrawableByLayerId(ResourceUtil.getViewIdFromString("ic_badge", context));
    // A badge with a different colour is replaced by a new one rather than recoloured, because
    // fillPaint takes its colour only in the constructor.
    if (badge != null && badge instanceof MyBadgeDrawable) {
      MyBadgeDrawable myBadge = (MyBadgeDrawable) badge;
      if (myBadge.getBadgeColor() != badgeColor)
        myBadge = new MyBadgeDrawable(context, badgeColor);
      return myBadge;
    } else
      return new MyBadgeDrawable(context, badgeColor);
  }

  public static void setBadgeCount(Context context, LayerDrawable layerDrawable, int count, int badgeColor) {
    MyBadgeDrawable badge = getOrCreateBadge(context, layerDrawable, badgeColor);
    badge.setCount(count);
    // mutate runs before the layer is swapped, so the change stays with this LayerDrawable instead
    // of spreading to drawables that share its state.
    layerDrawable.mutate();
    layerDrawable.setDrawableByLayerId(ResourceUtil.getViewIdFromString("ic_badge", context), badge);
  }

  public final int getBadgeColor() {
    return badgeColor;
  }

  @Override
  public void draw(Canvas canvas) {
    if (!visible)
      return;
    Rect bounds = getBounds();
    float width = bounds.right - bounds.left;
    float height = bounds.bottom - bounds.top;

    // Center the badge on the top-right corner of the icon.
    float radius = Math.min(width, height) * 0.19f;
    // The centre is taken from the canvas origin, not from bounds.left or bounds.top, so part of
    // the circle lies outside the bounds; with 24 by 24 bounds the radius is 0.19 × 24 ≈ 4.56 px
    // around (24, 0).
    float centerX = width;
    float centerY = 0;

    // Draw badge circle.
    canvas.drawCircle(centerX, centerY, radius, fillPaint);
    canvas.drawCircle(centerX, centerY, radius, strokePaint);
  }

  @Override
  public void setAlpha(int alpha) {
    // do nothing
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
    // do nothing
  }

  @Override
  public int getOpacity() {
    return PixelFormat.UNKNOWN;
  }

  public void setCount(int count) {

    // Counts above 5 collapse to the text "5+", so 7 gives "5+" with overflow set, while 3 gives
    // "3".
    if (count > 5) {
      countText = "5+";
      overflow = true;
    } else {
      countText = Integer.toString(count);
      overflow = false;
    }

    // Zero or negative counts hide the badge, and draw returns without painting while visible is
    // false.
    visible = count > 0;

    invalidateSelf();
  }
}
