// Stand-in for the in-store scan SDK's scan manager: the "action" extra that opens the scanner for
// a location and a product.
package com.nortafen.m2mss.manager;

public class M2MScanManager {
    public static final int START_SCANSENSE = 1;
}
