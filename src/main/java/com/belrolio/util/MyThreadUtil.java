/*
 * Small threading helpers: a check for whether the caller is on the main looper, a wrapper that
 * hands work to SafeAsyncTask, and a dispatcher that runs a callback on the main thread.
 */
package com.belrolio.util;

import android.os.Handler;
import android.os.Looper;

public class MyThreadUtil {
    private MyThreadUtil() {}

    public static boolean isUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * response.onCall runs inside SafeAsyncTask.call; the success, exception and finally hooks are
     * empty, so no completion or error is reported back to the caller.
     */
    public static void runOnAsync(IAsyncResponse response) {
        SafeAsyncTask mTask = new SafeAsyncTask<Boolean>() {
            @Override
            public Boolean call() {
                response.onCall();
                return Boolean.TRUE;
            }

            @Override
            public void onSuccess(Boolean success) {
                handleResult(success);
            }

            @Override
            public void onException(Exception e) {
            }

            @Override
            public void onFinally() {
            }

            private void handleResult(boolean success) {
            }
        };
        mTask.execute();
    }

    /**
     * When already on the main thread the callback runs inline before this method returns;
     * otherwise it is posted and runs later, after the current main-thread work.
     */
    public static void runOnMainThread(IThreadResponse response) {
        if (isUIThread()) {
            response.onBegin();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    response.onBegin();
                }
            });
        }
    }

    public interface IAsyncResponse {
        void onCall();
    }

    public interface IThreadResponse {
        void onBegin();
    }
}
