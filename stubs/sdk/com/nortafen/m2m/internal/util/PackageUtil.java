// Stand-in for the in-store scan SDK's package checks.
package com.nortafen.m2m.internal.util;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

public class PackageUtil {

    public static boolean isWebViewPackageInstalled(Context context) {
        return Build.VERSION.SDK_INT >= 26 && WebView.getCurrentWebViewPackage() != null;
    }
}
