/*
 * Checks the format of RequestUtil.generateReqId: "req_", then a random part in base 28, then the
 * current time in seconds as base-24 digits, each part parsed back with
 * MyMathUtil.convertFromBaseToBase.
 */
package com.belrolio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RequestUtilTest {

    @Test
    public void requestIdIsRandomPartInBase28ThenSecondsInBase24() {
        // The random part's bounds, 13824 and 331775, take three and four base-28 digits, hence
        // {3,4} in the pattern. Digits run 0-9 then a-r in base 28, and 0-9 then a-n in base 24.
        assertEquals("hhk", MyMathUtil.convertFromBaseToBase("13824", 10, 28));
        assertEquals("f353", MyMathUtil.convertFromBaseToBase("331775", 10, 28));

        String reqId = RequestUtil.generateReqId();
        assertTrue(reqId, reqId.matches("req_[0-9a-r]{3,4}[0-9a-n]{7}"));
        // the last 7 characters are the current time in seconds (7 base-24 digits until 2116)
        String timePart = reqId.substring(reqId.length() - 7);
        long seconds = Long.parseLong(MyMathUtil.convertFromBaseToBase(timePart, 24, 10));
        // Allows two seconds between the id's creation and this reading of the clock.
        assertTrue(Math.abs(seconds - TimeUtil.getCurrentTimeMs() / 1000) <= 2);
        // Starts at 4 to skip the four characters of "req_".
        String randomPart = reqId.substring(4, reqId.length() - 7);
        long random = Long.parseLong(MyMathUtil.convertFromBaseToBase(randomPart, 28, 10));
        assertTrue(random >= 13824 && random <= 331775);
    }
}
