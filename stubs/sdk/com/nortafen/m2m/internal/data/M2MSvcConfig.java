// Stand-in for the in-store scan SDK's service config: the app uuid, the publisher user id and the
// instance id that M2MServiceUtil.doInit makes, kept for the process.
package com.nortafen.m2m.internal.data;

import android.content.Context;

public class M2MSvcConfig {
    public static final M2MSvcConfig instance = new M2MSvcConfig();

    public String appUuid;
    public String publisherUserId;
    public String instanceId;
    public String instanceIdSignature;
    /**
     * Seconds ScanSense waits for a fresh location fix before it falls back to the last known one.
     */
    public int refreshLocationTimeout = 10;
    /**
     * Geofencing is not rebuilt.
     */
    public boolean optedInForGeofencing = false;

    public static M2MSvcConfig instance() {
        return instance;
    }

    public static M2MSvcConfig instance(Context context) {
        return instance;
    }

    public String getAppUuid() { return appUuid; }
    public void setAppUuid(String appUuid) { this.appUuid = appUuid; }
    public String getPublisherUserId() { return publisherUserId; }
    public void setPublisherUserId(String publisherUserId) { this.publisherUserId = publisherUserId; }
    public String getInstanceId() { return instanceId; }
    public void setInstanceId(String instanceId) { this.instanceId = instanceId; }
    public String getInstanceIdSignature() { return instanceIdSignature; }
    public int getRefreshLocationTimeout() { return refreshLocationTimeout; }
    public boolean isOptedInForGeofencing() { return optedInForGeofencing; }
}
