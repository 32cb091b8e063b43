// Stand-in for the in-store scan SDK's camera frame: image bytes in an ImageFormat, with their
// size.
package com.nortafen.m2mss.barcodeScanner;

public class SourceData {
    public final byte[] data;
    public final int imageFormat;
    public final int dataWidth;
    public final int dataHeight;

    public SourceData(byte[] data, int imageFormat, int dataWidth, int dataHeight) {
        this.data = data;
        this.imageFormat = imageFormat;
        this.dataWidth = dataWidth;
        this.dataHeight = dataHeight;
    }

    public byte[] getData() { return data; }
    public int getImageFormat() { return imageFormat; }
    public int getDataWidth() { return dataWidth; }
    public int getDataHeight() { return dataHeight; }
}
