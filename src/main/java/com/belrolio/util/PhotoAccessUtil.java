/*
 * Lets an activity pick one image through the AndroidX photo picker contract. initPhotoAccess
 * registers the result launcher and routes the chosen Uri to the caller's IResponse, and
 * launchPhotoBrowser later starts that launcher restricted to images.
 */
package com.belrolio.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

public class PhotoAccessUtil {
    public static final String TAG = "PhotoAccessUtil";

    private PhotoAccessUtil() {
    }

    /**
     * Must be called before the activity is started, as AndroidX requires for
     * registerForActivityResult; the callback receives null when the user closes the picker
     * without choosing.
     */
    public static ActivityResultLauncher<PickVisualMediaRequest> initPhotoAccess(AppCompatActivity activity, IResponse response) {

        return activity.registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), new ActivityResultCallback<Uri>() {
            @Override
            public void onActivityResult(Uri uri) {
                //when photo selected then handle callback here;
                response.onSelection(uri);
            }
        });
    }

    public static void launchPhotoBrowser(ActivityResultLauncher<PickVisualMediaRequest> photoLauncher, Context ctx) {
        // Availability is only logged; the request is launched either way and the contract decides
        // how to present it.
        boolean isPickerAvailable = ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(ctx);
        Log.d(TAG, "photopicker available: " + isPickerAvailable);

        PickVisualMediaRequest req = new PickVisualMediaRequest.Builder()
                .setMediaType((ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE))
                .build();
        photoLauncher.launch(req);
    }

    public interface IResponse {
        void onSelection(Uri uri);
    }
}
