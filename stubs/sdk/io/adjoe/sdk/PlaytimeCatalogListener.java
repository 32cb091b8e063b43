// Stand-in for the Adjoe Playtime SDK (not served by any registry): catalog open/close listener.
package io.adjoe.sdk;

public interface PlaytimeCatalogListener {
    void onCatalogOpened(String type);

    void onCatalogClosed(String type);
}
