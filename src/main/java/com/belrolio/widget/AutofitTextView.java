package com.belrolio.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrolio.R;

/**
 * View that automatically resizes text to fill its layout bounds.
 * @attr ref app:minTextSize
 * @attr ref app:precision
 */
public class AutofitTextView extends TextView {

  public Paint paint;

  public float rawTextSize;
  public float minTextSize;
  public float precision;

  public AutofitTextView(@NonNull final Context context) {
    super(context);
    init(context, null, 0);
  }

  public AutofitTextView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs, 0);
  }

  public AutofitTextView(@NonNull final Context context, @Nullable final AttributeSet attrs,
      final int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs, defStyle);
  }

  public final void init(@NonNull final Context context, @Nullable final AttributeSet attrs,
      final int defStyle) {
    // Defaults are a minimum size derived from the scaled density and a precision of 0.5 px.
    // Styled attributes override either one.
    int minTextSize = (int)
        context.getResources().getDisplayMetrics().scaledDensity * 8;
    float precision = 0.5F;
    if (attrs != null) {
      final TypedArray a = context.obtainStyledAttributes(
          attrs, 
          R.styleable.AutofitTextView,
          defStyle, 
          0);
      minTextSize = a.getDimensionPixelSize(R.styleable.AutofitTextView_minTextSize, minTextSize);
      precision = a.getFloat(R.styleable.AutofitTextView_precision, precision);
      a.recycle();
    }

    // This paint is created before the setters below, because each setter may call resizeText,
    // which copies the view's paint into it.
    this.paint = new Paint();
    // super.getTextSize is used because the override returns rawTextSize, which is still 0 at this
    // point.
    setRawTextSize(super.getTextSize());
    setMinTextSize(minTextSize);
    setPrecision(precision);
    // The text is measured as one unbroken line. Anything still too wide at the minimum size is
    // cut off with an ellipsis.
    setMaxLines(1);
    setEllipsize(TextUtils.TruncateAt.END);
  }

  /**
   * Resize the text size with respect to this view's specified width minus padding.
   */
  public final void resizeText() {
    float currentTextSize;
    float newTextSize;
    final String text = getText().toString();
    // Before layout the width is 0, so nothing is resized. onSizeChanged runs this again once a
    // width exists.
    final int width = getWidth() - getPaddingLeft() - getPaddingRight();
    if (width <= 0) {
      return;
    }
    final Context context = getContext();
    final Resources r = context != null ? context.getResources() : Resources.getSystem();
    // Each pass starts from the requested size rather than the displayed one, so text that was
    // shrunk can grow back when it gets shorter.
    currentTextSize = rawTextSize;
    newTextSize = currentTextSize;
    paint.set(getPaint());
    paint.setTextSize(currentTextSize);
    // If the text is too large, shrink it.
    if (paint.measureText(text) > width) {
      newTextSize = findFittingTextSize(
          r,
          text,
          width,
          0.0f,
          currentTextSize, 
          getPrecision(),
          paint);
      // The minimum wins over the fit, so text can remain wider than the area and be ellipsized.
      if (newTextSize < getMinTextSize()) {
        newTextSize = getMinTextSize();
      }
    }
    // Set the text size to the newly calculated re-size.
    super.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
  }

  /**
   * Finds the largest size between the low and high values that causes the text to fit the area.
   * @param r         Resources used to get the display metrics and apply units
   * @param text      text to resize
   * @param areaWidth the width of the display area to fill with text.
   * @param low       lowest possible text size
   * @param high      largest possible text size
   * @param precision finds text sizes within this distance even if the text still fits
   * @return the text size that fits within the area
   */
  public static float findFittingTextSize(final Resources r, final String text,
      final float areaWidth, final float low, final float high, final float precision,
      final Paint paint) {
    // This is a bisection. With low 0, high 40 and precision 0.5, the range halves 7 times (40
    // down to 0.3125) before the lower bound is returned.
    final float middle = (low + high) / 2.0f;
    // applyDimension with COMPLEX_UNIT_PX returns middle unchanged.
    paint.setTextSize(TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_PX,
        middle, 
        r.getDisplayMetrics()));
    final float textWidth = paint.measureText(text);
    if ((high - low) < precision) {
      return low;
    }
    if (textWidth > areaWidth) {
      return findFittingTextSize(r, text, areaWidth, low, middle, precision, paint);
    } else if (textWidth < areaWidth) {
      return findFittingTextSize(r, text, areaWidth, middle, high, precision, paint);
    }
    return middle;
  }

  public float getMinTextSize() {
    return minTextSize;
  }

  public float getPrecision() {
    return precision;
  }

  /**
   * This returns the requested size, not the shrunk size currently drawn.
   */
  @Override
  public float getTextSize() {
    return rawTextSize;
  }

  @Override
  public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Only the width affects the fit, so height-only changes are ignored.
    if (w != oldw) {
      resizeText();
    }
  }

  @Override
  public void onTextChanged(final CharSequence text, final int start, 
      final int before, final int after) {
    super.onTextChanged(text, start, before, after);
    resizeText();
  }

  public void setMinTextSize(final int minTextSize) {
    final float min = minTextSize;
    if (min != this.minTextSize) {
      this.minTextSize = min;
      resizeText();
    }
  }

  public void setPrecision(final float precision) {
    if (precision != this.precision) {
      this.precision = precision;
      resizeText();
    }
  }

  private void setRawTextSize(final float size) {
    if (size != this.rawTextSize) {
      this.rawTextSize = size;
      resizeText();
    }
  }

  /**
   * The value is converted to pixels and kept as the requested size. The drawn size is then chosen
   * by resizeText.
   */
  @Override
  public void setTextSize(final int unit, final float size) {
    final Context c = getContext();
    final Resources r = c != null ? c.getResources() : Resources.getSystem();
    setRawTextSize(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
  }
}
