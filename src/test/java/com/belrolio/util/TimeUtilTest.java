/*
 * Checks TimeUtil's age test for stored time stamps and its hours, minutes and seconds text for a
 * millisecond duration.
 */
package com.belrolio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimeUtilTest {

    @Test
    public void timeStampExpiry() {
        long now = TimeUtil.getCurrentTimeMs();
        // A stamp exactly as old as the limit already counts as outdated.
        assertTrue(TimeUtil.timeStampIsOutdated(60000, now - 60000));
        assertFalse(TimeUtil.timeStampIsOutdated(60000, now - 50000));
        assertTrue("a future stamp is stale", TimeUtil.timeStampIsOutdated(60000, now + 50000));
        assertTrue("never fetched", TimeUtil.timeStampIsOutdated(1800000L, 0));
    }

    @Test
    public void countdownText() {
        // 3723000 ms is 1 h, 2 min and 3 s.
        assertEquals("01:02:03", TimeUtil.determinieDurationStr(3723000, "%02d:%02d:%02d"));
        // Hours run past 24, and the spare 999 ms are dropped, not rounded up.
        assertEquals("Ready in 26:00:00", TimeUtil.determinieDurationStr(26 * 3600000L + 999, "Ready in %02d:%02d:%02d"));
        // A negative duration shows as zero.
        assertEquals("00:00:00", TimeUtil.determinieDurationStr(-5000, "%02d:%02d:%02d"));
    }
}
