/*
 * Runs a one-shot delayed callback on a Handler and reports the milliseconds elapsed since the
 * recorded start. tryPostDelay records the start, marks the timer busy and ignores further
 * requests until the callback fires or stopTimer runs. disableTimer blocks requests until
 * stopTimer re-enables them.
 */
package com.belrolio.widget;

import android.os.Handler;
import android.util.Log;

import com.belrolio.util.TimeUtil;

/**
 * Handy delay utility
 */
public class TimerDelay {
  public static final String TAG = "TimerDelay";

  public Handler handler = new Handler();
  public long tStart;
  public Runnable runnable;
  public boolean inProgress = false;
  public boolean enabled = true;
  public IResponseTimer listener;

  public void disableTimer() {
    handler.removeCallbacks(runnable);
    inProgress = false;
    tStart = 0;
    enabled = false;
  }
  public void stopTimer() {
    handler.removeCallbacks(runnable);
    inProgress = false;
    tStart = 0;
    enabled = true;
  }

  /**
   * Any pending callback is removed first, so only the latest request fires; elapsed is measured
   * from tStart, which this method does not set.
   */
  public final void postTimer(long ms, final IResponseTimer listener) {
    this.listener = listener;
    if (runnable != null) {
      handler.removeCallbacks(runnable);
    }
    runnable = new Runnable() {
      @Override
      public void run() {
        long tCurrent = TimeUtil.getCurrentTimeMs();
        int elapsed = (int) (tCurrent - tStart);
        TimerDelay.this.listener.onTimerResponse(elapsed);
      }

    };

    handler.postDelayed(runnable, ms);
    Log.d(TAG, "timer posting begin.");
  }

  public void tryPostDelay(final long ms, final IResponseTimer listener) {
    if (inProgress || !enabled) {
      Log.d(TAG, "timer inprogress already. ignore.");
      return;
    }
    tStart = TimeUtil.getCurrentTimeMs();
    inProgress = true;
    postTimer(ms, new IResponseTimer() {
      @Override
      public void onTimerResponse(int elapsed) {
        // The busy flag is cleared before the caller's listener runs, so that listener can start a
        // new delay.
        inProgress = false;
        listener.onTimerResponse(elapsed);
      }
    });
  }

  public static interface IResponseTimer {
    /**
     * Extension point.
     * @param elapsed elapsed time in ms.
     */
    void onTimerResponse(int elapsed);
  }
}
