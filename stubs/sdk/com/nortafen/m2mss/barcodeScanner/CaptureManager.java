// Stand-in for the in-store scan SDK's capture manager: runs the barcode view's capture while the
// activity is resumed.
package com.nortafen.m2mss.barcodeScanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureManager {
    public final Activity activity;
    public final DecoratedBarcodeView barcodeView;

    public CaptureManager(Activity activity, DecoratedBarcodeView barcodeView) {
        this.activity = activity;
        this.barcodeView = barcodeView;
    }

    public void initializeFromIntent(Intent intent, Bundle savedInstanceState) {
    }

    public void onResume() {
        barcodeView.resume();
    }

    public void onPause() {
        barcodeView.pause();
    }

    public void onDestroy() {
        barcodeView.pause();
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
