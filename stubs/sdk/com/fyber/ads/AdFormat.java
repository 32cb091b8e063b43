// Stand-in for the Fyber SDK (not served by any registry): ad format.
package com.fyber.ads;

public enum AdFormat {
    OFFER_WALL
}
