// Stand-in for the Fyber SDK (not served by any registry): consent goes nowhere.
package com.fyber.user;

import android.content.Context;

public final class User {
    private User() {}

    public static void setGdprConsent(boolean consent, Context context) {}
}
