// Stand-in for the in-store scan SDK's barcode callback (camera scanning is a device; see
// DecoratedBarcodeView).
package com.nortafen.m2mss.barcodeScanner;

import com.google.zxing.ResultPoint;

import java.util.List;

public interface BarcodeCallback {
    void barcodeResult(BarcodeResult result);
    void possibleResultPoints(List<ResultPoint> resultPoints);
}
