// Stand-in for the in-store scan SDK's beacon-entry notification: not rebuilt; OkNetworkTask only names the type.
package com.nortafen.m2m.internal.network;

public abstract class IBeaconNotifyNetTask extends OkNetworkTask {
}
