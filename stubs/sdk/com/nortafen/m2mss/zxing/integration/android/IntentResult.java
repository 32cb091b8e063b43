// Stand-in for the in-store scan SDK's copy of the ZXing scan-intent result: the scanned text.
package com.nortafen.m2mss.zxing.integration.android;

public class IntentResult {
    public final String contents;

    public IntentResult(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }
}
