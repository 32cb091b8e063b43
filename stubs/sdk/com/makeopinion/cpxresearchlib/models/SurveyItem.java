// Stand-in for the CPX Research SDK (not served by any registry): one survey of its list.
package com.makeopinion.cpxresearchlib.models;

public final class SurveyItem {
    private final String id;
    private final int loi;
    private final String payout;

    public SurveyItem(String id, int loi, String payout) {
        this.id = id;
        this.loi = loi;
        this.payout = payout;
    }

    public String getId() {
        return id;
    }

    public int getLoi() {
        return loi;
    }

    public String getPayout() {
        return payout;
    }
}
