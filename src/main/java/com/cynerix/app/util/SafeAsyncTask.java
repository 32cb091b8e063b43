package com.cynerix.app.util;

/**
 * RoboGuice 2.0's task (org.roboguice:roboguice:2.0, roboguice.util.SafeAsyncTask; it needs no
 * Guice at run time): execute() runs call() on a background thread, then onSuccess or
 * onException, then onFinally, on the main thread.
 */
public abstract class SafeAsyncTask<ResultT> extends roboguice.util.SafeAsyncTask<ResultT> {
}
