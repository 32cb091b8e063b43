// Stand-in for the Adjoe Playtime SDK (not served by any registry): init options (unused).
package io.adjoe.sdk;

public class PlaytimeOptions {
    public PlaytimeOptions setUserId(String userId) {
        return this;
    }

    public PlaytimeOptions setUserProfile(PlaytimeUserProfile userProfile) {
        return this;
    }
}
