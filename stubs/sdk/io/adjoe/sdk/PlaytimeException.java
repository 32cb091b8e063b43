// Stand-in for the Adjoe Playtime SDK (not served by any registry): SDK error.
package io.adjoe.sdk;

public class PlaytimeException extends Exception {
    public PlaytimeException(String message) {
        super(message);
    }
}
