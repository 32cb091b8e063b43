// Stand-in for the in-store scan SDK's store location (a geofence target). Setters return this so
// they can be chained.
package com.nortafen.m2m.internal.data;

public class StoreLocation {
    public long locationId;
    public String chainName;
    public double latitude;
    public double longitude;
    public int radius;

    public long getLocationId() { return locationId; }
    public String getChainName() { return chainName; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public int getRadius() { return radius; }

    public StoreLocation setChainName(String chainName) { this.chainName = chainName; return this; }
    public StoreLocation setLatitude(double latitude) { this.latitude = latitude; return this; }
    public StoreLocation setLongitude(double longitude) { this.longitude = longitude; return this; }
    public StoreLocation setRadius(int radius) { this.radius = radius; return this; }

    @Override
    public String toString() {
        return chainName + "(" + locationId + ") " + latitude + "," + longitude + " r=" + radius;
    }
}
