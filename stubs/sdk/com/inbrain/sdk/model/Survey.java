// Stand-in for the InBrain SDK (not served by any registry): a native survey (none are listed).
package com.inbrain.sdk.model;

public class Survey {
    public String id;
    public String searchId;
    public long time;
    public float value;
}
