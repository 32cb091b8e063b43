// Stand-in for the Adjoe Playtime SDK (not served by any registry): init reports finished on the
// main looper; the catalog is never available, so getCatalogIntent throws. Nothing credits points.
package io.adjoe.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public final class Playtime {
    private static boolean initialized;

    private Playtime() {}

    public static void setUAParams(Context context, PlaytimeParams params) {}

    public static void init(Context context, String apiKey, PlaytimeOptions options,
            PlaytimeInitialisationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            listener.onInitialisationFinished();
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setCatalogListener(PlaytimeCatalogListener listener) {}

    public static Intent getCatalogIntent(Context context, PlaytimeParams params) throws PlaytimeException {
        if (!initialized) {
            throw new PlaytimeNotInitializedException("Playtime is not initialised");
        }
        throw new PlaytimeException("Catalog not available");
    }
}
