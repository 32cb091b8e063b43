// Stand-in for the InBrain SDK (not served by any registry): a native survey of its list.
package com.inbrain.sdk.model;

public class Survey {
    public String id;
    public String searchId;
    public long time;
    public float value;

    public Survey(String id, String searchId, long time, float value) {
        this.id = id;
        this.searchId = searchId;
        this.time = time;
        this.value = value;
    }
}
