// Stand-in for the in-store scan SDK's advertiser decision request: not rebuilt; OkNetworkTask only names the type.
package com.nortafen.m2m.internal.network;

public abstract class AdvertiserDecisionNetTask extends OkNetworkTask {
}
