package com.belrolio.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class StoragePermissionUtil {
    private StoragePermissionUtil() { }

    /**
     * The request code MissingRewardsFragment.onPermissionsResult handles.
     */
    public static final int STORAGE_PERMISSION_REQUEST_CODE = 23;

    /**
     * Photos are read with READ_MEDIA_IMAGES from Android 13 and READ_EXTERNAL_STORAGE before.
     */
    public static String getStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return Manifest.permission.READ_MEDIA_IMAGES;
        }
        return Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    /**
     * Asks for the storage permission when it is missing. When it is already granted the photo
     * could still not be read, so the photo picker opens again through photoLauncher, or, without
     * a launcher, the app's settings page opens where access can be changed.
     */
    public static void requestPermission(Activity activity, ActivityResultLauncher photoLauncher) {
        String permission = getStoragePermission();

        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, STORAGE_PERMISSION_REQUEST_CODE);
        } else if (photoLauncher != null) {
            PhotoAccessUtil.launchPhotoBrowser(photoLauncher, activity);
        } else {
            LibUtil.gotoDetailSettings(activity);
        }
    }
}
