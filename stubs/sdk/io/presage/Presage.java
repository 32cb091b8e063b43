// Stand-in for the Ogury Presage ad SDK (not served by any registry): starting it is done at
// once; no ad is ever available (see PresageOptinVideo).
package io.presage;

import android.content.Context;

public final class Presage {
    private static final Presage INSTANCE = new Presage();

    private Presage() {}

    public static Presage getInstance() {
        return INSTANCE;
    }

    public void start(String apiKey, Context context) {}
}
