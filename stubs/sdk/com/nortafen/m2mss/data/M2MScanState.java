// Stand-in for the in-store scan SDK's ScanSense state: its listener manager and config.
package com.nortafen.m2mss.data;

import com.nortafen.m2mss.data.models.M2MSSConfig;
import com.nortafen.m2mss.manager.M2MScanListenerManager;

public class M2MScanState {
    public static final M2MScanState instance = new M2MScanState();

    public final M2MScanListenerManager listenerManager = new M2MScanListenerManager();
    public final M2MSSConfig config = new M2MSSConfig();

    public static M2MScanState singleton() {
        return instance;
    }

    public M2MScanListenerManager getListenerManager() {
        return listenerManager;
    }

    public M2MSSConfig getConfig() {
        return config;
    }
}
