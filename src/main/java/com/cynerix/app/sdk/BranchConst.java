/*
 * Metadata keys for Branch links: BranchLinkUtil writes the referrer name, points and UTM values
 * under them, and BranchUtil reads them back from the referring parameters.
 */
package com.cynerix.app.sdk;

public class BranchConst {
    public final static String SEND_REFERRER_CODE_NAME = "branchlink_send_referrer_code_name";
    public final static String SEND_REFERRER_CODE_POINTS = "branchlink_send_referrer_code_points";

    public final static String SEND_UTM_SOURCE = "utm_source";
    public final static String SEND_UTM_CAMPAIGN = "utm_campaign";
    public final static String SEND_UTM_MEDIUM = "utm_medium";
    public final static String SEND_UTM_PUBLISHER = "utm_publisher";
}
