// Stand-in for the AerServ SDK (not served by any registry): event listener; args holds the
// event's details (for AD_FAILED, the reason).
package com.aerserv.sdk;

import java.util.List;

public interface AerServEventListener {
    void onAerServEvent(AerServEvent event, List<Object> args);
}
