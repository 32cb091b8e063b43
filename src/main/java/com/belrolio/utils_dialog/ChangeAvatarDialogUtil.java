/*
 * Builds a four-column grid of 64 dp thumbnails inside a scroll view, one thumbnail per URL. The
 * user's pick is kept in a one-element array that the click listeners and the Save button share.
 * Each tap updates that array and refades every grid child so that only the tapped one is opaque.
 * Save compares the pick with the current URL before calling the response. Cancel and Back drop
 * the pick.
 */
package com.belrolio.utils_dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.belrolio.R;
import com.belrolio.util.ImageUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ToastUtil;

import java.util.ArrayList;

/**
 * Lets the user pick a new avatar from the photo URLs of the profile response. The chosen image is
 * shown fully opaque, the others faded. Save hands a new choice to the response; keeping the
 * current avatar saves nothing.
 */
public class ChangeAvatarDialogUtil {

    public interface IResponse {
        void onSave(String photoUrl);
    }

    private ChangeAvatarDialogUtil() {
    }

    /**
     * photoUrlChoices is null until the profile has been fetched; with no choices the user is asked
     * to reopen the page instead.
     */
    public static void showChangeAvatar(final String currentPhotoUrl, ArrayList photoUrlChoices, Context context,
                                        final IResponse response) {
        // Returns before any view is built, so the response is never called in this case.
        if (photoUrlChoices == null || photoUrlChoices.isEmpty()) {
            ToastUtil.showToast(LocStringUtil.getLocString(R.string.profile_reopen_page_msg, context), context);
            return;
        }

        final GridLayout grid = new GridLayout(context);
        grid.setColumnCount(4);
        int size = LibUtil.convertDpToPixels(64, context);
        int margin = LibUtil.convertDpToPixels(6, context);
        // It is an array because lambdas capture only effectively final locals. It starts at the
        // current URL, so pressing Save without tapping anything calls nothing.
        final String[] selectedUrl = {currentPhotoUrl};

        for (Object choice : photoUrlChoices) {
            // The list is raw, so each element is cast here, and a non-String element throws
            // ClassCastException.
            final String url = (String) choice;
            ImageView imageView = new ImageView(context);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Alpha 1 marks the current avatar. If no URL equals it, every thumbnail starts faded
            // at 0.4.
            imageView.setAlpha(url.equals(currentPhotoUrl) ? 1f : 0.4f);
            ImageUtil.displayImage1(url, imageView, R.drawable.img_profile_default, context);
            imageView.setOnClickListener(v -> {
                selectedUrl[0] = url;
                // Every child is reset by view identity rather than by tracking the previous pick.
                // After any tap, exactly one thumbnail is opaque.
                for (int i = 0; i < grid.getChildCount(); i++) {
                    grid.getChildAt(i).setAlpha(grid.getChildAt(i) == v ? 1f : 0.4f);
                }
            });
            grid.addView(imageView);
        }
        ScrollView scrollView = new ScrollView(context);
        int padding = LibUtil.convertDpToPixels(16, context);
        scrollView.setPadding(padding, padding, padding, 0);
        scrollView.addView(grid);

        AlertDialog.Builder builder = AlertDialogUtil.createAlertDialogBuilder(context);
        builder.setView(scrollView);
        builder.setPositiveButton(LocStringUtil.getLocString(R.string.button_save, context), (d, which) -> {
            // selectedUrl starts as currentPhotoUrl, which may be null. The null check keeps a
            // null pick from reaching the response, and equals skips saving the unchanged avatar.
            if (selectedUrl[0] != null && !selectedUrl[0].equals(currentPhotoUrl)) {
                response.onSave(selectedUrl[0]);
            }
        });
        // A null listener makes Cancel only close the dialog.
        builder.setNegativeButton(LocStringUtil.getLocString(R.string.button_cancel, context), null);
        AlertDialogUtil.showAlertDialog(builder.create());
    }
}
