// Stand-in for the in-store scan SDK's Dagger module of app-wide objects (the methods its
// generated factories call).
package com.nortafen.m2m.internal.di.modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;

import com.nortafen.m2m.internal.M2MServiceUtil;

public class AppModule {
    public final Context context;

    public AppModule(Context context) {
        this.context = context;
    }

    public Context appContext() {
        return context;
    }

    public SharedPreferences localData() {
        return M2MServiceUtil.getSharedPrefs(context);
    }

    public ConnectivityManager connectivityUtils() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Whether the app is a debuggable build.
     */
    public Boolean debugUtils() {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
