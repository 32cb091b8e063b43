// Stand-in for the in-store scan SDK's check-in locations request: not rebuilt; OkNetworkTask only names the type.
package com.nortafen.m2m.internal.network;

public abstract class GetCheckInLocationNetTask extends OkNetworkTask {
}
