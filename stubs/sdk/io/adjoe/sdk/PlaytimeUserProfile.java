// Stand-in for the Adjoe Playtime SDK (not served by any registry): gender and birthday (unused).
package io.adjoe.sdk;

import java.util.Date;

public class PlaytimeUserProfile {
    public PlaytimeUserProfile(PlaytimeGender gender, Date birthday) {}
}
