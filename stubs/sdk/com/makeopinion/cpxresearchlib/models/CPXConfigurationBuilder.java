// Stand-in for the CPX Research SDK (not served by any registry): builds a CPXConfiguration.
package com.makeopinion.cpxresearchlib.models;

public final class CPXConfigurationBuilder {
    public CPXConfigurationBuilder(String appId, String userId, String secureHash,
            CPXStyleConfiguration style) {}

    public CPXConfiguration build() {
        return new CPXConfiguration();
    }
}
