// Stand-in for the in-store scan SDK's camera barcode view. Camera scanning is a device: the code
// comes from deliverCode(text), which hands it, with a blank frame, to the decodeContinuous
// callback while the view is resumed.
package com.nortafen.m2mss.barcodeScanner;

import android.content.Context;
import android.graphics.ImageFormat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DecoratedBarcodeView extends FrameLayout {
    public static final int FRAME_SIZE = 16;

    public BarcodeCallback callback;
    public boolean resumed = false;

    public DecoratedBarcodeView(Context context) {
        super(context);
    }

    public DecoratedBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void decodeContinuous(BarcodeCallback callback) {
        this.callback = callback;
    }

    public void resume() {
        resumed = true;
    }

    public void pause() {
        resumed = false;
    }

    /**
     * Returns false when the code was not taken: no callback, or capture paused.
     */
    public boolean deliverCode(String text) {
        if (callback == null || !resumed) return false;
        byte[] nv21 = new byte[FRAME_SIZE * FRAME_SIZE * 3 / 2];
        callback.barcodeResult(new BarcodeResult(text, new SourceData(nv21, ImageFormat.NV21, FRAME_SIZE, FRAME_SIZE)));
        return true;
    }
}
