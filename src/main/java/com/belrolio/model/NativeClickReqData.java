package com.belrolio.model;

/**
 * What a native survey card sends with its click precheck. desc and
 * offerNativeJsonEncodedStr may be null and are then left out of the request.
 */
public class NativeClickReqData {
    public final String nativeSdkId;
    public final String title;
    public final String desc;
    public final String pointsStr;
    public final String offerNativeJsonEncodedStr;

    public NativeClickReqData(String nativeSdkId, String title, String desc, String pointsStr,
                              String offerNativeJsonEncodedStr) {
        this.nativeSdkId = nativeSdkId;
        this.title = title;
        this.desc = desc;
        this.pointsStr = pointsStr;
        this.offerNativeJsonEncodedStr = offerNativeJsonEncodedStr;
    }
}
