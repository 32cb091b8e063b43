package com.belrolio.util;

import java.util.concurrent.ThreadLocalRandom;

public class MyMathUtil {

    private MyMathUtil() {}

    /**
     * Both ends are included: getRanomInt(0, 9) gives one of 0..9.
     */
    public static int getRanomInt(int min, int max) {
        return ThreadLocalRandom.current().nextInt(min, max + 1);
    }

    /**
     * Digits above 9 are the letters a-z, so bases run 2..36. For example "13824" from base 10 to
     * base 28 is "hhk" (17, 17, 20).
     */
    public static String convertFromBaseToBase(String str, int fromBase, int toBase) {
        return Long.toString(Long.parseLong(str, fromBase), toBase);
    }
}
