package com.belrolio.util;

import com.belrolio.core.LibDefines;

/**
 * Callbacks the app's main activity publishes so library screens can switch tabs, refresh the
 * main app bar and return to the main activity. MainActivity sets both in onCreate, so they are
 * null until it has been created once.
 */
public class LibResponseUtil {
    private LibResponseUtil() { }

    public static LibDefines.IResponseTabPage sResponseTabPage;
    public static LibDefines.IResponseMainActivity sResponseMainActivity;
}
