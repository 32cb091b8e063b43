// Stand-in for the Adjoe Playtime SDK (not served by any registry): init listener.
package io.adjoe.sdk;

public interface PlaytimeInitialisationListener {
    void onInitialisationFinished();

    void onInitialisationError(Exception exception);
}
