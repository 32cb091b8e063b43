// Stand-in for the Ogury Presage ad SDK (not served by any registry): an opt-in video's events.
package io.presage.interstitial.optinvideo;

public interface PresageOptinVideoCallback {
    void onAdNotAvailable();
}
