// Stand-in for the in-store scan SDK's constants: the one the given classes read.
package com.nortafen.m2m.internal.data;

import android.os.Build;

public class M2mConstants {
    public static final boolean GTE_HONEYCOMB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
}
