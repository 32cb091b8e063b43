// Stand-in for the in-store scan SDK's barcode result: the decoded text and the camera frame it
// came from.
package com.nortafen.m2mss.barcodeScanner;

public class BarcodeResult {
    public final String text;
    public final SourceData sourceData;

    public BarcodeResult(String text, SourceData sourceData) {
        this.text = text;
        this.sourceData = sourceData;
    }

    public String getText() { return text; }
    public SourceData getSourceData() { return sourceData; }
}
