/*
 * Draws a horseshoe-shaped progress gauge made of short radial ticks spaced evenly along an arc,
 * filling ticks from the start of the arc according to a progress value from 0 to 1. Attributes
 * are read once at construction into the public fields, and the two paints are built from them.
 * onDraw recomputes all geometry from the fields on every pass, so most setters only store a value
 * and invalidate; colour and thickness setters also update the paints that cache them. Progress
 * changes are animated, with the animator writing the progress field on each frame.
 */
package com.belrolio.home.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.belrolio.R;

public class SegmentedHorseshoeProgressView extends View {

    public int segmentCount = 30;
    /**
     * Angle left empty between consecutive tick slots; onDraw also subtracts the total of these
     * gaps from the sweep to size each slot.
     */
    public float gapAngle = 3f; // degrees

    public float arcStartAngle = 150f; // degrees, clockwise from 3 o'clock
    public float arcSweepAngle = 240f; // degrees
    /**
     * Radial length of each tick in pixels, from its inner end to its outer end.
     */
    public float segmentLength = 40f;
    public float segmentThickness = 12f;
    public float progress = 0.1f; // 0.0 to 1.0

    public int filledColor = Color.CYAN;
    public int emptyColor = Color.LTGRAY;

    public Paint filledPaint;
    public Paint emptyPaint;

    /**
     * Kept so that a new setProgress call can cancel an animation that is still writing progress.
     */
    public ValueAnimator animator;

    public SegmentedHorseshoeProgressView(Context context) {
        super(context);
        applyAttributes(null);
    }

    public SegmentedHorseshoeProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public SegmentedHorseshoeProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    /**
     * Start and sweep angle fall back to literal defaults that match the field initialisers, while
     * the other attributes fall back to the current field values. The paints are created after the
     * attributes are read so they pick up the final colours and thickness. They must exist before
     * setFilledColor, setEmptyColor or setSegmentThickness is called.
     */
    public final void applyAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SegmentedHorseshoeProgressView);

            arcStartAngle = typedArray.getFloat(R.styleable.SegmentedHorseshoeProgressView_arcStartAngle, 150f);
            arcSweepAngle = typedArray.getFloat(R.styleable.SegmentedHorseshoeProgressView_arcSweepAngle, 240f);

            segmentCount = typedArray.getInt(R.styleable.SegmentedHorseshoeProgressView_segmentCount, segmentCount);
            gapAngle = typedArray.getFloat(R.styleable.SegmentedHorseshoeProgressView_gapAngle, gapAngle);
            segmentLength = typedArray.getDimension(R.styleable.SegmentedHorseshoeProgressView_segmentLength, segmentLength);
            segmentThickness = typedArray.getDimension(R.styleable.SegmentedHorseshoeProgressView_segmentThickness, segmentThickness);
            filledColor = typedArray.getColor(R.styleable.SegmentedHorseshoeProgressView_filledColor, filledColor);
            emptyColor = typedArray.getColor(R.styleable.SegmentedHorseshoeProgressView_emptyColor, emptyColor);

            typedArray.recycle();
        }
        filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        filledPaint.setColor(filledColor);
        filledPaint.setStrokeWidth(segmentThickness);
        filledPaint.setStrokeCap(Paint.Cap.ROUND);

        emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        emptyPaint.setColor(emptyColor);
        emptyPaint.setStrokeWidth(segmentThickness);
        emptyPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Pulls the ticks' centre circle in by half a tick, so each outer end lands on the smaller
        // half-dimension. For example, a 400x300 view with length 40 gives radius 130, inner ends
        // at 110 and outer ends at 150.
        float radius = Math.min(cx, cy) - segmentLength / 2f;

        float totalGap = gapAngle * (segmentCount - 1);
        // Angle given to each slot once all gaps are removed. With the defaults (30 segments, 3°
        // gaps, 240° sweep) the gaps total 87°, each slot gets 5.1°, and ticks start 8.1° apart.
        float segmentTotalAngle = (arcSweepAngle - totalGap) / segmentCount;

        // Calculate how many segments should be filled
        int filledCount = (int) ((progress * segmentCount) + 0.5f); // Rounded to nearest
        // At least one tick is always filled, even at progress 0. With 30 segments, progress 0.1
        // gives 3.5, truncated to 3, and progress 0 gives 0, raised to 1.
        if (filledCount < 1) filledCount = 1;

        for (int i = 0; i < segmentCount; i++) {
            // Each tick is drawn at the start angle of its slot, so with the defaults the last
            // tick sits at 150 + 29 × 8.1 = 384.9°. Angles grow clockwise because the canvas y
            // axis points down.
            double startAngleRad = Math.toRadians(arcStartAngle +
                    i * (segmentTotalAngle + gapAngle));

            float innerX = cx + (float) Math.cos(startAngleRad) * (radius - segmentLength / 2f);
            float innerY = cy + (float) Math.sin(startAngleRad) * (radius - segmentLength / 2f);
            float outerX = cx + (float) Math.cos(startAngleRad) * (radius + segmentLength / 2f);
            float outerY = cy + (float) Math.sin(startAngleRad) * (radius + segmentLength / 2f);

            Paint paintToUse;
            if (i < filledCount) {
                // Filled
                paintToUse = filledPaint;
            } else {
                paintToUse = emptyPaint;
            }

            // Drawn as a straight line along the radius; the round caps extend each end by half
            // the thickness.
            canvas.drawLine(innerX, innerY, outerX, outerY, paintToUse);
        }
    }

    /**
     * Geometry setters only invalidate, because onDraw reads these fields directly.
     */
    public void setArcStartAngle(float angle) {
        arcStartAngle = angle;
        invalidate();
    }

    public void setArcSweepAngle(float angle) {
        arcSweepAngle = angle;
        invalidate();
    }

    /**
     * The colour is cached in the paint, so the paint is updated as well as the field.
     */
    public void setEmptyColor(int emptyColor) {
        this.emptyColor = emptyColor;
        emptyPaint.setColor(emptyColor);
        invalidate();
    }

    public void setFilledColor(int filledColor) {
        this.filledColor = filledColor;
        filledPaint.setColor(filledColor);
        invalidate();
    }

    public void setGapAngle(float gapAngle) {
        this.gapAngle = gapAngle;
        invalidate();
    }

    public void setProgress(float progress) {
        // Input is clamped to the range 0 to 1 before use; for example, 1.4 becomes 1.
        float clampedProgress = Math.max(0f, Math.min(1f, progress));

        // Cancelling first stops the old listener from overwriting progress. oldProgress is then
        // the last value actually drawn, so the new animation starts from where the gauge
        // currently is.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        float oldProgress = this.progress;
        // Holds the target only until the first animation frame resets it to oldProgress; later
        // frames move it to the target over 800 ms.
        this.progress = clampedProgress;

        animator = ValueAnimator.ofFloat(oldProgress, clampedProgress);
        animator.setDuration(800); // 800 ms
        animator.addUpdateListener(animation -> {
            this.progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void setSegmentCount(int segmentCount) {
        this.segmentCount = segmentCount;
        invalidate();
    }

    public void setSegmentLength(float segmentLength) {
        this.segmentLength = segmentLength;
        invalidate();
    }

    /**
     * Thickness is cached in both paints, so both are updated.
     */
    public void setSegmentThickness(float segmentThickness) {
        this.segmentThickness = segmentThickness;
        filledPaint.setStrokeWidth(segmentThickness);
        emptyPaint.setStrokeWidth(segmentThickness);
        invalidate();
    }
}
