// Stand-in for the Ogury Presage ad SDK (not served by any registry): an ad unit.
package io.presage.common;

public final class AdConfig {
    public AdConfig(String adUnitId) {}
}
