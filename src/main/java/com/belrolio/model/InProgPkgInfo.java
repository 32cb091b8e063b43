package com.belrolio.model;

/**
 * Package name of an in-progress offer whose on-device state is to be reported, with the
 * offer's click_misc_str.
 */
public class InProgPkgInfo {
    public final String pkgName;
    public final String clickMiscStr;

    public InProgPkgInfo(String pkgName, String clickMiscStr) {
        this.pkgName = pkgName;
        this.clickMiscStr = clickMiscStr;
    }
}
