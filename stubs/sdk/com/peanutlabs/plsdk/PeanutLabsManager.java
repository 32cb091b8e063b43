// Stand-in for the Peanut Labs rewards center SDK (not served by any registry): setting it up
// is done at once; nothing here opens the rewards center.
package com.peanutlabs.plsdk;

public final class PeanutLabsManager {
    private static final PeanutLabsManager INSTANCE = new PeanutLabsManager();

    private PeanutLabsManager() {}

    public static PeanutLabsManager getInstance() {
        return INSTANCE;
    }

    public void setApplicationId(int applicationId) {}

    public void setApplicationKey(String applicationKey) {}

    public void setEndUserId(String endUserId) {}
}
