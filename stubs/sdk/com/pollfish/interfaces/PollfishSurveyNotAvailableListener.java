// Stand-in for the Pollfish survey SDK (not served by any registry): no survey after init.
package com.pollfish.interfaces;

public interface PollfishSurveyNotAvailableListener {
    void onPollfishSurveyNotAvailable();
}
