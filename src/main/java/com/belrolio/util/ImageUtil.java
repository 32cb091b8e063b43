/*
 * Wraps the ImageLoader singleton to load URLs into ImageViews, preload images and clear caches.
 * It also writes bitmaps to a PNG in the app cache so they can be shared through a FileProvider
 * URI. Display calls go through displayImageWithOptions, which initialises the loader on first use
 * and reuses one DisplayImageOptions per placeholder resource id from the static optionsCache.
 * Methods that take no Context (clearCacheUrl, preloadImage1, loadImage) call the singleton
 * directly, so a Context-taking method must have initialised the loader first. A separate helper
 * greys out an ImageView by setting its saturation to zero.
 */
package com.belrolio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class ImageUtil
{
    public static final String         logTag       = "ImageUtil";
    /**
     * Raw map shared by all display calls, from a placeholder id written as a decimal string to
     * the DisplayImageOptions built for that id.
     */
    public static final HashMap        optionsCache = createOptionsMap();

    private ImageUtil()
    {
    }

    public static String getLogTag()
    {
        return logTag;
    }

    public static HashMap createOptionsMap()
    {
        return new HashMap();
    }

    /**
     * Callback for displayImage2, called only when a load completes, with the image URI and the
     * view it was shown in.
     */
    public interface IResponse
    {
        void onLoadDone(String strUrl, View view);
    }

    /**
     * Writes bmp as a PNG to images/strFilename under the app cache dir, creating the folder if
     * needed and overwriting a file with the same name. Returns that File, or null if opening,
     * writing or closing the stream throws IOException; a failed mkdirs surfaces the same way.
     */
    public static File saveBitmapToCache(String strFilename, Bitmap bmp, Context ctxt)
    {
        try
        {
            File imagesDir = new File(ctxt.getCacheDir(), "images");
            FileOutputStream out = null;
            imagesDir.mkdirs();
            out  = new FileOutputStream(imagesDir + "/" + strFilename);
            // PNG is lossless, so the quality argument 90 does not change the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            return new File(imagesDir, strFilename);
        }
        catch (IOException e)
        {
            return null;
        }
    }

    /**
     * Builds options that show rpcDefault while loading, rpcEmptyUri for an empty URI and rpcFail
     * on error. They cache in memory and on disk, honour EXIF orientation and decode as RGB_565,
     * which uses 2 bytes per pixel and has no alpha.
     */
    public static DisplayImageOptions createDisplayOptions(int rpcDefault, int rpcEmptyUri, int rpcFail)
    {
        return new DisplayImageOptions.Builder().showImageOnLoading(rpcDefault)
                .showImageForEmptyUri(rpcEmptyUri).showImageOnFail(rpcFail).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Initialising first lets this run before any image has been shown; it then empties both the
     * memory and the disk cache of the shared loader.
     */
    public static void clearCacheAll(Context ctxt)
    {
        initImageLoader(ctxt);
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }

    /**
     * Drops one URL's entries from both caches so the next display fetches it again; the loader
     * must already be initialised.
     */
    public static void clearCacheUrl(String strUrl)
    {
        MemoryCacheUtils.removeFromCache(strUrl, ImageLoader.getInstance().getMemoryCache());
        DiskCacheUtils.removeFromCache(strUrl, ImageLoader.getInstance().getDiskCache());
    }

    /**
     * Saves the bitmap to the cache folder and wraps it in a content URI from the FileProvider
     * registered under strAuthority; returns null when saving failed. That provider's configured
     * paths must cover the cache images folder, or getUriForFile throws.
     */
    public static Uri createUriFromBmp(String strFilename, Bitmap bmp, String strAuthority, Context ctxt)
    {
        Uri uri = null;
        File file = ImageUtil.saveBitmapToCache(strFilename, bmp, ctxt);
        if (file != null)
        {
            uri = FileProvider.getUriForFile(ctxt, strAuthority, file);
        }
        return uri;
    }

    // Display options are cached per placeholder resource id
    public static void displayImageWithOptions(String strUrl, ImageView imgView, int rpcStandardHolder,
                                               ImageLoadingListener listener, Context ctxt)
    {
        initImageLoader(ctxt);
        try
        {
            DisplayImageOptions optionsTmp = null;
            // The same id serves as loading, empty-URI and failure image, so one options object
            // per id is enough. The first request for an id builds and stores its options, and
            // later requests reuse the stored object.
            String              strKey     = Integer.toString(rpcStandardHolder);
            if (optionsCache.get(strKey) == null)
            {
                optionsTmp = createDisplayOptions(rpcStandardHolder, rpcStandardHolder, rpcStandardHolder);
                optionsCache.put(strKey, optionsTmp);
            } else
            {
                optionsTmp = (DisplayImageOptions) optionsCache.get(strKey);
            }
            // listener may be null. Loading is asynchronous, and any exception raised up to this
            // point is caught below and the call simply ends.
            ImageLoader.getInstance().displayImage(strUrl, imgView, optionsTmp, listener);
        } catch (Exception e)
        {
        }
    }

    /**
     * Shows strUrl with resDefault as its placeholder and with no listener.
     */
    public static void displayImage1(String strUrl, ImageView imgView, int resDefault, Context ctxt)
    {
        displayImageWithOptions(strUrl, imgView, resDefault, null, ctxt);
    }

    /**
     * Forwards only a successful completion to response; start, failure and cancel are ignored, so
     * response is never told about a failed load.
     */
    public static void displayImage2(String strUrl, ImageView imgView, int rpcStandardHolder, Context ctxt,
                                     IResponse response)
    {
        displayImageWithOptions(strUrl, imgView, rpcStandardHolder, new ImageLoadingListener()
        {
            @Override
            public void onLoadingComplete(String strImageUri, View view, Bitmap loadedImage)
            {
                response.onLoadDone(strImageUri, view);
            }

            @Override
            public void onLoadingStarted(String s, View view)
            {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason)
            {
            }

            @Override
            public void onLoadingCancelled(String s, View view)
            {
            }
        }, ctxt);
    }

    /**
     * Active clears any color filter; inactive applies a zero-saturation color matrix, which
     * renders the image in greys.
     */
    public static void setImgAppearanceActiveInactive(ImageView imgView, boolean isActive)
    {
        if (isActive)
        {
            imgView.clearColorFilter();
        } else
        {
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0);
            ColorMatrixColorFilter cmColorFilter = new ColorMatrixColorFilter(colorMatrix);
            imgView.setColorFilter(cmColorFilter);
        }
    }

    /**
     * Initialises the singleton only once; later calls change nothing. The application context is
     * passed so the long-lived loader does not hold the caller's context, and 15 percent of app
     * memory goes to the memory cache.
     */
    public static void initImageLoader(Context ctxt)
    {
        if (!ImageLoader.getInstance().isInited())
        {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctxt.getApplicationContext())
                    .memoryCacheSizePercentage(15).build();
            ImageLoader.getInstance().init(config);
        }
    }

    /**
     * Loads strUrl with no target view and logs each lifecycle event under logTag. It uses the
     * loader's default options rather than the cached ones, and the loader must already be
     * initialised.
     */
    public static void preloadImage1(String strUrl)
    {
        ImageLoader.getInstance().loadImage(strUrl, new ImageLoadingListener()
        {
            @Override
            public void onLoadingComplete(String s, View view, Bitmap loadedImage)
            {
                Log.d(getLogTag(), "onLoadingComplete " + s);
            }

            @Override
            public void onLoadingStarted(String s, View view)
            {
                Log.d(getLogTag(), "onLoadingStarted " + s);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason)
            {
                Log.d(getLogTag(), "onLoadingFailed " + s);
            }

            @Override
            public void onLoadingCancelled(String s, View view)
            {
                Log.d(getLogTag(), "onLoadingCancelled " + s);
            }
        });
    }

    public interface IResponseImageLoad
    {
        void onCompleted(Bitmap bmp);
    }

    /**
     * Loads strUrl with no view and passes the decoded bitmap to response only on completion;
     * failures produce no callback.
     */
    public static void loadImage(String strUrl, IResponseImageLoad response)
    {
        ImageLoader.getInstance().loadImage(strUrl, new SimpleImageLoadingListener()
        {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
            {
                super.onLoadingComplete(imageUri, view, loadedImage);
                response.onCompleted(loadedImage);
            }
        });
    }

    /**
     * Hides imgView, then loads strUrl into it with placeholder id 0, which shares options key "0"
     * with other calls that use holder 0.
     */
    public static void preloadImage2(String strUrl, ImageView imgView, Context ctxt)
    {
        imgView.setVisibility(View.GONE);
        displayImageWithOptions(strUrl, imgView, 0, null, ctxt);
    }
}
