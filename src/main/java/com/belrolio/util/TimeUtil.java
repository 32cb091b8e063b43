package com.belrolio.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {

    private TimeUtil() {}

    public static long getCurrentTimeMs() {
        return new Date().getTime();
    }

    /**
     * A future timestamp counts as stale, and equality with the criterion counts as stale too.
     * With a criterion of 60000, a stamp exactly 60000 ms old gives true and one 59999 ms old
     * gives false. A never-set stamp of 0 is always stale.
     */
    public static boolean timeStampIsOutdated(long stalenessCriterionInMs, long unixTimeStamp) {
        long deltaTimeInMs = getCurrentTimeMs() - unixTimeStamp;
        if (deltaTimeInMs < 0) {
            return true;
        }
        return deltaTimeInMs >= stalenessCriterionInMs;
    }

    public static double findTimeElapsed(long startTimeMs, long endTimeMs) {
        return (double) (endTimeMs - startTimeMs);
    }

    public static double convertToSeconds(double timeMs) {
        return timeMs / 1000.0;
    }

    /**
     * ISO-8601 in UTC, e.g. "2024-03-05T17:04:09Z".
     */
    public static String returnDateStringUTC(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /**
     * Fills a format with hours, minutes and seconds, in that order: 3723000 ms with
     * "%02d:%02d:%02d" gives "01:02:03". Hours are not capped at 24; a negative time counts as 0.
     */
    public static String determinieDurationStr(long millis, String format) {
        long totalSecs = Math.max(0, millis) / 1000;
        long hours = totalSecs / 3600;
        long minutes = (totalSecs % 3600) / 60;
        long seconds = totalSecs % 60;
        return String.format(Locale.US, format, hours, minutes, seconds);
    }
}
