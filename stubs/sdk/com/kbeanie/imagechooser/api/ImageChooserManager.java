// Stand-in for the kbeanie image chooser library (not served by any registry): a submitted
// result never yields an image; the listener hears "no image chosen" on the main looper.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class ImageChooserManager {
    private ImageChooserListener listener;

    public ImageChooserManager(Activity activity, int chooserType, String folderName,
            boolean shouldCreateThumbnails) {}

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    public void reinitialize(String filePath) {}

    public void submit(int requestCode, Intent data) {
        ImageChooserListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onError("No image chosen"));
        }
    }
}
