/*
 * Draws a fixed 240° arc track running clockwise from 150°, leaving the bottom open, and overlays
 * an indicator arc whose length follows a progress value on a 0–100 scale. Colours and thickness
 * come from XML attributes in the constructor, and initPaints bakes them into two stroke paints.
 * onDraw reuses one bounds rectangle and recomputes it on each pass. setProgress animates
 * displayProgress, which is the only progress value that onDraw reads.
 */
package com.belrolio.home.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.belrolio.R;

public class SemiCircularProgressView extends View {

    public Paint trackPaint;
    public Paint indicatorPaint;
    public RectF bounds;

    public ValueAnimator animator;
    /**
     * Records the last requested value; drawing follows displayProgress, which lags behind it
     * while an animation runs.
     */
    public float targetProgress = 0f;     // Real target value (0 - 100)
    public float displayProgress = 0f;    // Animated value being drawn

    public int indicatorColor = Color.BLUE;
    public int trackColor = Color.LTGRAY;
    public float trackThickness = 20f;

    public SemiCircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Read custom attributes
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SemiCircularProgressView);
            indicatorColor = ta.getColor(R.styleable.SemiCircularProgressView_indicatorColor, Color.BLUE);
            trackColor = ta.getColor(R.styleable.SemiCircularProgressView_trackColor, Color.LTGRAY);
            trackThickness = ta.getDimension(R.styleable.SemiCircularProgressView_trackThickness, 20f);
            ta.recycle();
        }

        initPaints();
    }

    /**
     * STROKE style makes drawArc outline the arc instead of filling a wedge. Both paints use the
     * same width, so the indicator lies exactly over the track.
     */
    public final void initPaints() {
        // Paint for track (background arc)
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(trackColor);
        trackPaint.setStrokeWidth(trackThickness);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);

        // Paint for indicator (colored path)
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(indicatorColor);
        indicatorPaint.setStrokeWidth(trackThickness);
        indicatorPaint.setStyle(Paint.Style.STROKE);
        indicatorPaint.setStrokeCap(Paint.Cap.ROUND);

        bounds = new RectF();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float startAngle = 150f;  // Degrees, clockwise from 3 o'clock
        float totalSweepAngle = 240f; // Total sweep 240 degrees

        // Calculate padding to prevent circular clipping
        float padding = Math.max(Math.max(getPaddingLeft(), getPaddingTop()), trackThickness / 2f);
        bounds.set(
                padding,
                padding,
                getWidth() - padding,
                getHeight() - padding
        );

        // Draw background track
        canvas.drawArc(bounds, startAngle, totalSweepAngle, false, trackPaint);

        // Draw progress indicator
        float fillSweep = (Math.max(displayProgress, 0.3f) / 100f) * totalSweepAngle;
        canvas.drawArc(bounds, startAngle, fillSweep, false, indicatorPaint);

        // The fill end is found from half the bounds width on both axes, so it lands on the end of
        // the indicator when bounds is square.
        if (displayProgress > 0){
            // Draw a dot in R.color.transparent at end of fill
            double endAngleRadians = Math.toRadians(startAngle + fillSweep);
            float cx = bounds.centerX();
            float cy = bounds.centerY();
            double halfWidth = bounds.width() / 2f;
            float dx = cx + (float) (Math.cos(endAngleRadians) * halfWidth);
            float dy = cy + (float) (halfWidth * Math.sin(endAngleRadians));
            Paint gapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            gapPaint.setColor(ContextCompat.getColor(getContext(), R.color.transparent));
            gapPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(dx, dy, trackThickness / 2f, gapPaint);
        }
    }

    /**
     * Values are not clamped. Anything under 0.3, including negative values, draws the floor
     * sweep, and values over 100 sweep past 240°.
     */
    public void setProgress(float progress) {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        // Read after cancelling, so an interrupted animation continues from the value currently on
        // screen.
        float currentProgress = displayProgress;
        targetProgress = progress;

        animator = ValueAnimator.ofFloat(currentProgress, progress);
        animator.setDuration(800);
        animator.addUpdateListener(valueAnimator -> {
            displayProgress = (float) valueAnimator.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }
}
