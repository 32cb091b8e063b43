package com.belrolio.util;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtil {

    private ExceptionUtil() {}

    public static String getFullStringFromException(Exception ex) {
        StringWriter errors = new StringWriter();
        ex.printStackTrace(new PrintWriter(errors));
        return errors.toString();
    }

    /**
     * The first numLines lines of the stack trace, joined with newlines.
     */
    public static String getStringFromException2(Exception ex, int numLines) {
        String[] lines = getFullStringFromException(ex).split("\n");
        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < lines.length && i < numLines; i++) {
            if (i > 0) {
                ret.append("\n");
            }
            ret.append(lines[i]);
        }
        return ret.toString();
    }

    /**
     * Short form for logs: the first line of the trace plus up to two lines from the first frame
     * of this library or of the app (context's package) onward.
     */
    public static String getStringFromException(Exception ex, Context context) {
        String appPackage = context != null ? context.getPackageName() : null;
        String[] lines = getFullStringFromException(ex).split("\n");
        StringBuilder ret = new StringBuilder(lines[0]);
        int added = 0;
        boolean foundOwnFrame = false;
        for (int i = 1; i < lines.length && added < 2; i++) {
            String line = lines[i];
            if (!foundOwnFrame) {
                foundOwnFrame = line.contains("com.belrolio") || (appPackage != null && line.contains(appPackage));
            }
            if (foundOwnFrame) {
                ret.append("\n").append(line);
                added++;
            }
        }
        return ret.toString();
    }
}
