// Stand-in for the desugar runtime's ThrowableExtension (D8 ships it inside the app, no artifact):
// hands on to Throwable.printStackTrace.
package com.google.devtools.build.android.desugar.runtime;

import java.io.PrintWriter;

public final class ThrowableExtension {
    private ThrowableExtension() {}

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }

    public static void printStackTrace(Throwable throwable, PrintWriter writer) {
        throwable.printStackTrace(writer);
    }
}
