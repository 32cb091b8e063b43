// Stand-in for the Adjoe Playtime SDK (not served by any registry): user gender.
package io.adjoe.sdk;

public enum PlaytimeGender {
    MALE, FEMALE, UNKNOWN
}
