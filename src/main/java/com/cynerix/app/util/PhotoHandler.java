/*
 * Lets a fragment pick a photo from the gallery or take one with the camera, and hands the result
 * to an ImageChooserManager. showUpdateImageDialog shows the two options. PhotoOptionListener
 * creates a manager for the chosen type, stores it on the handler and starts the activity for
 * result. The fragment must then pass the result to onActivityResult. That method submits it to
 * the stored manager, or rebuilds one from the request code and saved file path when none is
 * stored.
 */
package com.cynerix.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.DialogInterface;
import android.provider.MediaStore;

import com.cynerix.app.R;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;

public class PhotoHandler {
    private ImageChooserManager imageChooserManager;
    private Activity activity;
    private String filePath;
    private PrivateMarker marker = null;

    /**
     * Stores fragment.getActivity() before building the dialog, so the fragment must be attached
     * when this is called.
     */
    public void showUpdateImageDialog(final Fragment fragment) {
        activity = fragment.getActivity();
        String choosePhotoStr = activity.getString(R.string.setting_spinner_photo_option1);
        String takePhotoStr = activity.getString(R.string.setting_spinner_photo_option2);

        // Prepare list of photo options
        final CharSequence[] dialogList = {choosePhotoStr, takePhotoStr};

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setItems(dialogList, new PhotoOptionListener(this, fragment));

        AlertDialog alert = builder.show();

        ViewUtil.initCancelOnOutside(alert);

    }

    /**
     * When the manager must be rebuilt, the request code doubles as the chooser type, matching the
     * code PhotoOptionListener started the activity with. reinitialize then restores the saved
     * filePath before submit.
     */
    public void onActivityResult(int requestCode, Intent data, Activity activity) {
        if (imageChooserManager == null) {
            int chooserType = requestCode;
            imageChooserManager = new ImageChooserManager(activity, chooserType, "thumbs", true);
            imageChooserManager.setImageChooserListener(imageChooserListener);
            imageChooserManager.reinitialize(filePath);
        }
        imageChooserManager.submit(requestCode, data);
    }

    public static ImageChooserListener getImageChooserListener(PhotoHandler p) {
        return p.imageChooserListener;
    }

    public static ImageChooserManager setImageChooserManager(PhotoHandler p, ImageChooserManager val) {
        return p.imageChooserManager = val;
    }

    public static String setFilePath(PhotoHandler p, String val) {
        return p.filePath = val;
    }

    public static ImageChooserManager getImageChooserManager(PhotoHandler p) {
        return p.imageChooserManager;
    }

    private ImageChooserListener imageChooserListener;

    final static class PrivateMarker {
        private PrivateMarker() {}
    }

    /**
     * Choose photo (0) opens the gallery, take photo (1) the camera, for a result under the
     * chooser type (291, 294) that the fragment hands back to onActivityResult.
     */
    private static class PhotoOptionListener implements DialogInterface.OnClickListener {
        private final PhotoHandler handler;
        private final Fragment fragment;

        PhotoOptionListener(PhotoHandler handler, Fragment fragment) {
            this.handler = handler;
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            int chooserType = which == 0 ? 291 : 294;
            ImageChooserManager manager = new ImageChooserManager(fragment.getActivity(), chooserType, "thumbs", true);
            manager.setImageChooserListener(getImageChooserListener(handler));
            setImageChooserManager(handler, manager);
            // Clearing filePath on each new pick means a later rebuild in onActivityResult carries
            // no path from an earlier pick.
            setFilePath(handler, null);
            Intent intent = which == 0
                    ? new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    : new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            fragment.startActivityForResult(intent, chooserType);
        }
    }
}
