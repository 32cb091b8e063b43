/*
 * Returns a hard-coded last-updated label as a display string.
 */
package com.cynerix.app.util;

public class DebugDate {

    private DebugDate() {
    }

    public static String getLastUpdated() {
        return "July 6, 2018";
    }

}
