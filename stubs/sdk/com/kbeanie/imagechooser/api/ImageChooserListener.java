// Stand-in for the kbeanie image chooser library (not served by any registry): result listener.
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {
    void onError(String reason);
}
