package com.belrolio.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.belrolio.R;

public class InviteUtil {
    private InviteUtil() { }

    public static final String TAG = "InviteUtil";
    public static final String SHARE_IMAGE_NAME = "invite_share.png";

    /**
     * Authority of the app's FileProvider; its paths must cover the cache "images" directory.
     */
    public static String getFileProviderAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    /**
     * Shares the invite subject and body together with a picture of imageContainer, the hidden
     * QR card the invite screen fills in. When the picture cannot be made, only the text is
     * shared.
     */
    public static void handleClickShare(String subject, String body, RelativeLayout imageContainer, Context context) {
        Uri imageUri = null;
        try {
            Bitmap bitmap = renderView(imageContainer);
            if (bitmap != null) {
                imageUri = ImageUtil.createUriFromBmp(SHARE_IMAGE_NAME, bitmap, getFileProviderAuthority(context), context);
            }
        } catch (Exception e) {
            Log.w(TAG, "invite image not shared: " + e.getMessage());
        }

        if (imageUri == null) {
            LibUtil.startShareMessage(subject, body, context);
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/png");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, body);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(shareIntent, context.getResources().getText(R.string.offer_menu_share)));
    }

    /**
     * The container is INVISIBLE, not GONE, so it has been laid out and keeps its size while not
     * drawn. Returns null when it has no size yet.
     */
    public static Bitmap renderView(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw() paints the view and its children even while the view itself is INVISIBLE.
        view.draw(canvas);
        return bitmap;
    }
}
