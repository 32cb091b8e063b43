package com.belrolio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.belrolio.R;
import com.belrolio.util.BitmapUtil;
import com.belrolio.util.ResourceUtil;

/*
 * A view covered with a gradient and an overlay image that the user can
 * scratch away by touch.  The revealed area stays revealed; use mask()
 * to cover the view again and reveal() to clear it completely.
 */

public class ScratchView extends View {
  public static final String TAG = "ScratchView";

  public Context context;
  public AttributeSet attrs;
  public int defStyle;

  // the amount of tasks that are checking to see if the view has been
  // fully scratched
  public int pendingTasks = 0;
  // set when a check was skipped, so the next finished check starts one for the latest mask
  public boolean checkSkipped = false;

  // destination bitmap
  public Bitmap maskBitmap;

  // drawing canvas
  public Canvas maskCanvas;

  // source bitmap
  public Bitmap coverBitmap;

  // the scratch path
  public Path scratchPath;

  public Path cursorPath;

  // the gradient
  public Paint gradientPaint;

  public Paint erasePaint;

  // the drawing paint
  public Paint bitmapPaint;

  // the coordinates of the touch event
  public float mX, mY;

  // the cover
  public BitmapDrawable coverDrawable;

  // the fraction of the cover that has been scratched away
  public float revealPercent;
  public boolean revealed;
  public IRevealListener mListener;
  public int overlayImageId;

  // Listener interface
  public interface IRevealListener {
    void onRevealPercentChangedListener(ScratchView sv, float percent);
  }

  public ScratchView(Context context) {
    super(context);
    this.context = context;
    init();
  }

  public ScratchView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    this.attrs = attrs;
    init();
  }

  public ScratchView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    this.attrs = attrs;
    this.defStyle = defStyle;
    init();
  }

  private int[] getViewBounds() {
    int[] out = new int[4];
    int x0 = 0;
    int y0 = 0;
    int x1 = getWidth();
    int y1 = getHeight();

    out[0] = x0;
    out[1] = y0;
    out[2] = x1;
    out[3] = y1;

    return out;
  }

  public void clearArea() {
    int[] viewBounds = getViewBounds();
    int x0 = viewBounds[0];
    int y0 = viewBounds[1];
    int x1 = viewBounds[2];
    int y1 = viewBounds[3];

    // Center the cleared rect on the view bounds.
    int width = x1 - x0;
    int height = y1 - y0;
    // The rect is centred with the view's own size, so it always covers the whole view. For
    // example, 300x200 clears (0,0)-(300,200).
    int x = width / 2;
    int y = height / 2;
    int nx0 = (x0 + x) - (width / 2);
    int ny0 = (y0 + y) - (height / 2);
    int nx1 = nx0 + width;
    int ny1 = ny0 + height;

    Paint p = new Paint();
    // CLEAR zeroes both alpha and colour, so whatever is behind the view shows through.
    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    maskCanvas.drawRect(nx0, ny0, nx1, ny1, p);
    invalidate();
  }

  public final void updateRevealPercent() {
    if (!revealed && mListener != null) {
      int[] viewBounds = getViewBounds();
      int x0 = viewBounds[0];
      int y0 = viewBounds[1];
      final int x1 = viewBounds[2] - x0;
      final int y1 = viewBounds[3] - y0;

      // Checks run only while fewer than two are pending, so at most two are in flight. The count
      // drops on the UI thread when a check finishes, and a skipped check runs then.
      if (pendingTasks > 1) {
        Log.d(TAG, "Count greater than 1");
        checkSkipped = true;
        return;
      }
      pendingTasks++;
      final Bitmap snapshot = maskBitmap.copy(maskBitmap.getConfig(), false);
      new AsyncTask<Integer, Void, Float>() {

        @Override
        protected Float doInBackground(Integer ... positions) {
            // It is important to generate the bitmap with
            // positions relative to the view itself rather than
            // to the screen.
            int x0 = positions[0];
            int y0 = positions[1];
            int x1 = positions[2];
            int y1 = positions[3];
            // The last two arguments are a width and a height. x1/y1 were computed relative to
            // x0/y0 so they fit that meaning.
            Bitmap b = Bitmap.createBitmap(snapshot, x0, y0, x1, y1);
            return BitmapUtil.getTransparentPixelPortion(b);
        }

        @Override
        protected void onPostExecute(Float result) {
          pendingTasks--;
          // revealed is checked again because reveal() may have run while the task was working.
          if (!revealed) {
            float prevPercent = revealPercent;
            revealPercent = result;
            // The listener hears only changes, not repeated equal values.
            if (prevPercent != result) {
              mListener.onRevealPercentChangedListener(ScratchView.this, result);
            }
          }
          if (checkSkipped) {
            checkSkipped = false;
            updateRevealPercent();
          }
        }
      }.execute(x0, y0, x1, y1);
    }
  }

  public int getColor() {
    return erasePaint.getColor();
  }

  public Paint getErasePaint() {
    return erasePaint;
  }

  public final void commitStroke() {
    // The segment is burned into the mask, then a new path starts at the current point, so each
    // drawn path stays short. Every commit starts a reveal check.
    scratchPath.lineTo(mX, mY);
    maskCanvas.drawPath(scratchPath, erasePaint);
    cursorPath.reset();
    scratchPath.reset();
    scratchPath.moveTo(mX, mY);
    updateRevealPercent();
  }

  public final void init() {
    cursorPath = new Path();
    erasePaint = new Paint();
    erasePaint.setAntiAlias(true);
    erasePaint.setDither(true);
    erasePaint.setColor(0xFFFF0000);
    erasePaint.setStyle(Paint.Style.STROKE);
    erasePaint.setStrokeJoin(Paint.Join.BEVEL);
    erasePaint.setStrokeCap(Paint.Cap.ROUND);
    // With CLEAR, the red colour has no effect on the mask. getColor still reports it.
    erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    // setStrokeWidth multiplies by 12, so this gives a 72 px stroke.
    setStrokeWidth(6);
    revealPercent = 0;
    revealed = false;

    gradientPaint = new Paint();

    scratchPath = new Path();
    bitmapPaint = new Paint(Paint.DITHER_FLAG);

    // overlay_image is required. Without it, construction throws.
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScratchView, defStyle, 0);
    int overlayResId = a.getResourceId(R.styleable.ScratchView_overlay_image, 0);
    a.recycle();
    if (overlayResId == 0) {
      throw new RuntimeException("ERROR: Missing parameter 'app:overlay_image' in xml. Example:  app:overlay_image=\"@drawable/scratcher_cover\" ");
    }
    overlayImageId = overlayResId;
  }

  public boolean isRevealed() {
    return revealed;
  }

  // extend the scratch path towards the touch point
  public final void drawStrokeTo(float x, float y) {
    float dx = Math.abs(x - mX);
    float dy = Math.abs(y - mY);
    // Moves under 4 px on both axes are not added to the stroke.
    if (dx >= 4 || dy >= 4) {
      // Curving to the midpoint of the last two points smooths the stroke.
      scratchPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
      mX = x;
      mY = y;
      commitStroke();
    }
    cursorPath.reset();
    cursorPath.addCircle(mX, mY, 30, Path.Direction.CW);
  }

  public final void startStroke(float x, float y) {
    scratchPath.reset();
    scratchPath.moveTo(x, y);
    mX = x;
    mY = y;
  }

  public final void finishStroke() {
    commitStroke();
  }

  // reset the scratch pad.
  public void mask() {
    clearArea();
    revealPercent = 0;
    revealed = false;
    // The gradient is redrawn first, then the cover bitmap over it, as in onSizeChanged.
    maskCanvas.drawRect(0, 0, getWidth(), getHeight(), gradientPaint);
    maskCanvas.drawBitmap(coverBitmap, 0, 0, bitmapPaint);
    invalidate();
  }

  // overrides from View
  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.drawBitmap(maskBitmap, 0, 0, bitmapPaint);
    // The uncommitted part of the stroke is also drawn with the erase paint.
    canvas.drawPath(scratchPath, erasePaint);
  }

  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    Context c = getContext();
    super.onSizeChanged(w, h, oldw, oldh);
    // The cover is decoded and scaled only once, at the first size. Each size change still builds
    // a fresh mask, so earlier scratches are lost.
    if (coverDrawable == null) {
      float coverWidth = 1f * getWidth();
      float coverHeight = 1f * getHeight();
      Bitmap overlayBitmap = BitmapFactory.decodeResource(this.getResources(), overlayImageId);
      coverBitmap = Bitmap.createScaledBitmap(overlayBitmap, (int) coverWidth, (int) coverHeight, false);
      coverDrawable = new BitmapDrawable(getResources(), coverBitmap);
      coverDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }
    maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
        Bitmap.Config.ARGB_8888);
    maskCanvas = new Canvas(maskBitmap);
    Rect r = new Rect(0, 0, getWidth(), getHeight());
    coverDrawable.setBounds(r);

    // Draw the gradient
    int start = ResourceUtil.getColor1(R.color.scratch_start_gradient, c);
    int end = ResourceUtil.getColor1(R.color.scratch_end_gradient, c);
    LinearGradient rectShader;
    rectShader = new LinearGradient(
        0.0f,
        0.0f,
        0.0f, 
        getHeight(),
        start,
        end,
        Shader.TileMode.MIRROR);
    gradientPaint.setShader(rectShader);
    maskCanvas.drawRect(r, gradientPaint);

    // The cover is drawn over the gradient, which shows through the cover's transparent pixels.
    coverDrawable.draw(maskCanvas);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    float x = event.getX();
    float y = event.getY();

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        startStroke(x, y);
        invalidate();
        break;
      case MotionEvent.ACTION_MOVE:
        drawStrokeTo(x, y);
        invalidate();
        break;
      case MotionEvent.ACTION_UP:
        finishStroke();
        invalidate();
        break;
    }
    // Every touch is consumed, so parent views never receive these gestures.
    return true;
  }

  public void reveal() {
    clearArea();
    revealPercent = 1;
    // Once revealed is true, no further reveal checks or listener calls happen.
    revealed = true;
  }

  public void setEraserMode() {
    getErasePaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
  }

  public void setOverlayImageId(int overlayImageId) {
    this.overlayImageId = overlayImageId;
  }

  public void setRevealListener(IRevealListener listener) {
    mListener = listener;
  }

  public void setStrokeWidth(int width) {
    erasePaint.setStrokeWidth(width * 12.0F);
  }

}
