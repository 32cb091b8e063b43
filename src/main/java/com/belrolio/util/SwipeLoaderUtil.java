package com.belrolio.util;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Safe to call with a null layout (a page whose view is already gone) and from any thread; the
 * change runs on the main thread.
 */
public class SwipeLoaderUtil {
    private SwipeLoaderUtil() { }

    public static void safeShowLoader(final SwipeRefreshLayout swipeRefreshLayout) {
        setRefreshing(swipeRefreshLayout, true);
    }

    /**
     * Also ends the spinner the user started by pulling the list down.
     */
    public static void safeHideLoader(final SwipeRefreshLayout swipeRefreshLayout) {
        setRefreshing(swipeRefreshLayout, false);
    }

    private static void setRefreshing(final SwipeRefreshLayout swipeRefreshLayout, final boolean refreshing) {
        if (swipeRefreshLayout == null) {
            return;
        }

        MyThreadUtil.runOnMainThread(new MyThreadUtil.IThreadResponse() {
            @Override
            public void onBegin() {
                swipeRefreshLayout.setRefreshing(refreshing);
            }
        });
    }
}
