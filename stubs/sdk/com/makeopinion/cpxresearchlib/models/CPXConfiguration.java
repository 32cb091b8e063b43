// Stand-in for the CPX Research SDK (not served by any registry): the built settings (unused).
package com.makeopinion.cpxresearchlib.models;

public final class CPXConfiguration {
    CPXConfiguration() {}
}
