package com.belrolio.widget;

import android.os.Handler;
import android.os.Looper;

import com.belrolio.util.TimeUtil;

/**
 * Repeating timer on the main thread. Every interval it reports the time elapsed since
 * startTimerLoop, until disableTimerLoop.
 */
public class TimerLoop {
  public Handler handler = new Handler(Looper.getMainLooper());
  public long tStart;
  public int milliEllapsed;
  public boolean enabled = false;
  public Runnable runnable;

  /**
   * Replaces any loop this object already runs. The first tick comes one interval after the start.
   */
  public void startTimerLoop(final long intervalMs, final IResponseTimer listener) {
    disableTimerLoop();
    tStart = TimeUtil.getCurrentTimeMs();
    milliEllapsed = 0;
    enabled = true;
    runnable = new Runnable() {
      @Override
      public void run() {
        if (!enabled) {
          return;
        }
        milliEllapsed = (int) (TimeUtil.getCurrentTimeMs() - tStart);
        // Posted again before the callback, so the listener may disable the loop from inside it.
        handler.postDelayed(this, intervalMs);
        listener.onTimerResponse(milliEllapsed);
      }
    };
    handler.postDelayed(runnable, intervalMs);
  }

  public void disableTimerLoop() {
    if (runnable != null) {
      handler.removeCallbacks(runnable);
    }
    if (enabled) {
      milliEllapsed = (int) (TimeUtil.getCurrentTimeMs() - tStart);
    }
    enabled = false;
  }

  /**
   * Time since startTimerLoop while the loop runs; after disableTimerLoop, the time it ran.
   */
  public int getMilliEllapsed() {
    if (enabled) {
      return (int) (TimeUtil.getCurrentTimeMs() - tStart);
    }
    return milliEllapsed;
  }

  public static interface IResponseTimer {
    /**
     * @param totalElapsed ms since startTimerLoop.
     */
    void onTimerResponse(int totalElapsed);
  }
}
