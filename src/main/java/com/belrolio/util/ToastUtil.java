package com.belrolio.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private ToastUtil() { }

    /**
     * A null or empty message shows nothing. Callers on a worker thread are posted to the main
     * thread, because a toast needs a looper.
     */
    public static void showToast(final String msg, final Context context) {
        show(msg, Toast.LENGTH_SHORT, context);
    }

    /**
     * Used for countdown texts, so the toast stays long enough to be read.
     */
    public static void showToastTimer(final String msg, final Context context) {
        show(msg, Toast.LENGTH_LONG, context);
    }

    private static void show(final String msg, final int duration, final Context context) {
        if (msg == null || msg.isEmpty() || context == null) {
            return;
        }

        MyThreadUtil.runOnMainThread(new MyThreadUtil.IThreadResponse() {
            @Override
            public void onBegin() {
                Toast.makeText(context.getApplicationContext(), msg, duration).show();
            }
        });
    }
}
