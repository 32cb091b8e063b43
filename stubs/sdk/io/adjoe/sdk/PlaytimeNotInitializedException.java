// Stand-in for the Adjoe Playtime SDK (not served by any registry): used before init finished.
package io.adjoe.sdk;

public class PlaytimeNotInitializedException extends PlaytimeException {
    public PlaytimeNotInitializedException(String message) {
        super(message);
    }
}
