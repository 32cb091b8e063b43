/*
 * Every display method passes its URL, view and context straight on to one library call and
 * differs only in the placeholder drawable and whether a loading listener goes along;
 * displayImageUser is the listener-free form of displayImageUserWithCb.
 */
package com.cynerix.app.util;

import android.content.Context;
import android.widget.ImageView;

import com.cynerix.app.R;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * The older screens' image helpers: each shows a URL through the library's ImageUtil (Universal
 * Image Loader), with its own placeholder for loading, empty and failed images.
 */
public class ImageUtil {
    private ImageUtil() {
    }

    /**
     * Passes a null listener, so the caller gets no callback when the white icon loads or fails.
     */
    public static void displayImageWhiteIcon(String url, ImageView imgView, Context context) {
        com.belrolio.util.ImageUtil.displayImageWithOptions(url, imgView, R.drawable.krmlib_icon_default_white_icon, null, context);
    }

    public static void displayImageWithCbBadgeIcon(String url, ImageView imgView, ImageLoadingListener listener, Context context) {
        com.belrolio.util.ImageUtil.displayImageWithOptions(url, imgView, R.drawable.krmlib_badge_default_img, listener, context);
    }

    /**
     * Shares the icon_user placeholder with displayImageUserWithCb by calling it with a null
     * listener.
     */
    public static void displayImageUser(String url, ImageView imgView, Context context) {
        displayImageUserWithCb(url, imgView, null, context);
    }

    public static void displayImageUserWithCb(String url, ImageView imgView, ImageLoadingListener listener, Context context) {
        com.belrolio.util.ImageUtil.displayImageWithOptions(url, imgView, R.drawable.icon_user, listener, context);
    }

    public static void clearCacheUrl(String url) {
        com.belrolio.util.ImageUtil.clearCacheUrl(url);
    }

    /**
     * The one method here whose placeholder drawable id the caller chooses.
     */
    public static void displayImageCustom(String url, ImageView imgView, int placeholderRes, Context context) {
        com.belrolio.util.ImageUtil.displayImageWithOptions(url, imgView, placeholderRes, null, context);
    }
}
