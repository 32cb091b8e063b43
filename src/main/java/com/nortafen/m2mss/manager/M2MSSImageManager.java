/*
 * Loads images into ImageViews by checking three places in turn: a memory cache of soft references
 * keyed by URL, files in the app cache directory named by MD5, and then the network. displayImage
 * shows a memory hit at once. Otherwise it shows the default image and queues an ImageRef. A
 * single background thread, started lazily, pops the newest request and runs loadBitmap, which
 * checks the disk, revalidates with Last-Modified, downloads and saves. The thread then stores the
 * bitmap in memory and posts a BitmapDisplayer to the main looper. viewUrls, written by
 * displayImage, lets that posted task drop a result for a view that has since asked for another
 * URL.
 */
package com.nortafen.m2mss.manager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.nortafen.m2m.internal.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Stack;
import java.util.WeakHashMap;

public class M2MSSImageManager {
    public static final String TAG = "inmarket." + M2MSSImageManager.class.getSimpleName();
    /**
     * Maps each URL to a SoftReference of its Bitmap. Every access synchronizes on the map itself
     * because both the main thread and the queue thread use it, and soft values let the runtime
     * reclaim bitmaps when memory runs low.
     */
    public HashMap bitmapCache = new HashMap();
    // Latest URL requested for each view; read and written on the main thread.
    private final WeakHashMap<ImageView, String> viewUrls = new WeakHashMap<ImageView, String>();
    public ImageQueue imageQueue = new ImageQueue();
    /**
     * One worker thread serves the whole instance; the first enqueue starts it, not the
     * constructor.
     */
    public Thread imageQueueThread = new Thread(new ImageQueueManager());
    public File cacheDir;
    public DateFormat dateFormat;
    public Context context;
    /**
     * Milliseconds a disk copy is served without asking the server. A value of 0 turns that window
     * off, so every disk hit is revalidated.
     */
    public long cacheMaxAge;

    public M2MSSImageManager(Context context, long cacheMaxAge) {
        this.context = context;
        this.cacheMaxAge = cacheMaxAge;
        // HTTP dates use English day and month names
        dateFormat = new SimpleDateFormat("EEE',' dd MMM yyyy HH:mm:ss zzz", Locale.US);
        // Runs image loading one step below normal thread priority.
        imageQueueThread.setPriority(Thread.NORM_PRIORITY - 1);

        //Find the dir to save cached images
        cacheDir = context.getCacheDir();
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * Turns a URL into a hex file name for the cache directory. If MD5 is unavailable it falls
     * back to the absolute String hash in decimal.
     */
    public static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Adding 0x100 forces three hex digits, so substring(1) always keeps exactly two
                // with any leading zero. Byte 0x0A gives 10+256=266, which is "10a" and becomes
                // "0a". Byte -1 is masked to 255, which gives "1ff" and becomes "ff".
                hexString.append(Integer.toString((messageDigest[i] & 0xFF) + 0x100, 16)
                        .substring(1));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
        }
        return Integer.toString(Math.abs(s.hashCode()));
    }

    public static boolean isFileInResources(Context context, String file) {
        // Obtaining Resources class object
        Resources res = context.getResources();

        // Getting the id
        // of the resource
        // with the help of file name
        int resId = res.getIdentifier(file, "drawable", context.getPackageName());
        return false;
    }

    /**
     * Called from the queue thread. Returns the disk copy, a refreshed copy or a downloaded
     * bitmap, or null on any exception.
     */
    public final Bitmap loadBitmap(String url) {
        Bitmap bitmap = null;
        InputStream is = null;
        URLConnection connection = null;
        try {
            // The same URL always maps to the same cache file, so a later download overwrites the
            // earlier one.
            String filename = md5(url);
            File bitmapFile = new File(cacheDir, filename);

            // decodeFile returns null for a missing or undecodable file, and that case skips
            // straight to the download.
            bitmap = BitmapFactory.decodeFile(bitmapFile.getPath());
            if (null != bitmap) {
                long currentTime = System.currentTimeMillis();
                long modified = bitmapFile.lastModified();

                // if cache is active and has not expired
                if (0 != this.cacheMaxAge && ((currentTime - modified) < this.cacheMaxAge)) {
                    return bitmap;
                }

                // we have cached copy. but maybe too old
                // do we have newer?
                connection = (URLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
                String lastModified = connection.getHeaderField("Last-Modified");
                if (lastModified == null) {
                    // no date to compare against, so keep the cached copy
                    return bitmap;
                }

                // we have newer? Delete old cache and replace
                Date lastModifiedDate = dateFormat.parse(lastModified);
                // When the server copy is newer than the file's timestamp, the stale file is
                // deleted and control falls through to the download, which writes a new one.
                if (lastModifiedDate.getTime() > modified) {
                    bitmapFile.delete();
                } else {
                    // update the file date so we can check the cache timeout elapsed
                    bitmapFile.setLastModified(new Date().getTime());
                    return bitmap;
                }
            }

            // fetch from the server
            connection = connection != null ? connection : (URLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            is = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);

            // save to cache
            saveBitmap(bitmap, bitmapFile);

        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, such as a malformed URL, a network error or an unparsable date, yields
            // null, and the view keeps its default image.
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception ex) {
            }
        }
        return bitmap;
    }

    /**
     * Must run on the main thread: it sets images directly and writes viewUrls, which the posted
     * display task reads on that thread.
     */
    public void displayImage(String url, ImageView imageView, int defaultImageId) {
        // Recorded before any early return, so a pending load of an older URL for this view is
        // discarded when it arrives.
        viewUrls.put(imageView, url);
        // Is the bitmap in our local memory cache?
        SoftReference cachedRef;
        synchronized (bitmapCache) {
            cachedRef = (SoftReference) bitmapCache.get(url);
        }
        // A cleared soft reference counts as a miss and goes on to the resource check and the
        // queue.
        Bitmap cachedBitmap = cachedRef != null ? (Bitmap) cachedRef.get() : null;
        if (cachedBitmap != null) {
            imageView.setImageBitmap(cachedBitmap);
        }
        else {
            try {
                // The last path segment is taken as the name of a possible drawable bundled with
                // the app.
                URI theURI = new URI(url);
                String path = theURI.getPath();
                String file = path.substring(path.lastIndexOf('/') + 1);
                // Look in the apk for the file
                if (isFileInResources(context, file)) {
                    imageView.setImageResource(context.getResources().getIdentifier(file, "drawable", context.getPackageName()));
                    return;
                }

                // Queued first; the placeholder then stays visible until the worker posts its
                // result.
                enqueue(url, imageView, defaultImageId);
                imageView.setImageResource(defaultImageId);
            }
            catch (URISyntaxException e) {
                Log.d(TAG, "displayImage(" + url + ",...) - URISyntaxException - " +
                        e.getMessage());
                // An unparsable URL is never queued; the view just shows the default image.
                imageView.setImageResource(defaultImageId);
            }
        }
    }

    public final void enqueue(String url, ImageView imageView, int defaultImageId) {
        // Drops pending requests for this view so that only its latest URL is fetched.
        imageQueue.cancel(imageView);
        ImageRef ref = new ImageRef(url, imageView, defaultImageId);
        synchronized (imageQueue.stack) {
            // The stack is last-in-first-out, so the image requested most recently loads first;
            // notifyAll wakes the worker blocked in wait.
            imageQueue.stack.push(ref);
            imageQueue.stack.notifyAll();
        }

        // Start thread if necessary
        if (imageQueueThread.getState() == Thread.State.NEW) {
            imageQueueThread.start();
        }
    }

    public final void saveBitmap(Bitmap bitmap, File filename) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(filename);
            // PNG is lossless, so the quality value 80 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    public class ImageQueue {
        /**
         * Holds pending ImageRef entries, guarded by its own monitor.
         */
        public Stack stack = new Stack();

        private ImageQueue() {}

        // Removes all instances of this ImageView
        public void cancel(ImageView imageView) {
            synchronized (stack) {
                for (int i = 0; i < stack.size(); i++) {
                    if (stack.size() > i) {
                        ImageRef ref = (ImageRef) stack.get(i);
                        if (ref.imageView == imageView) { // Meaning "the same instance"

                            stack.remove(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * Ties a URL to the view that asked for it and to that view's placeholder.
     */
    public class ImageRef {
        public String url;
        public ImageView imageView;
        public int defaultImageId;

        public ImageRef(String url, ImageView imageView, int defaultImageId) {
            this.url = url;
            this.imageView = imageView;
            this.defaultImageId = defaultImageId;
        }
    }

    public class ImageQueueManager implements Runnable {
        private ImageQueueManager() {}

        @Override
        public void run() {
            try {
                // Thread waits until there are images in the
                // queue to be retrieved
                while (true) {
                    // Sleeps only while the stack is empty; enqueue's notifyAll ends the wait.
                    synchronized (imageQueue.stack) {
                        if (imageQueue.stack.size() == 0) {
                            imageQueue.stack.wait();
                        }
                    }

                    // When we have images to be loaded
                    if (imageQueue.stack.size() != 0) {
                        ImageRef imageToLoad;

                        synchronized (imageQueue.stack) {
                            imageToLoad = (ImageRef) imageQueue.stack.pop();
                        }

                        // Runs on this thread, so the disk check, revalidation and download all
                        // stay off the main thread.
                        Bitmap bmp = loadBitmap(imageToLoad.url);
                        if (bmp != null) {
                            synchronized (bitmapCache) {
                                bitmapCache.put(imageToLoad.url, new SoftReference(bmp));
                            }
                            final BitmapDisplayer bitmapDisplayer =
                                    new BitmapDisplayer(bmp, imageToLoad.imageView, imageToLoad.defaultImageId);
                            final String loadedUrl = imageToLoad.url;
                            final ImageView loadedView = imageToLoad.imageView;
                            // The Handler is bound to the main looper of the view's context, so
                            // the view is touched only on the UI thread.
                            Handler h = new Handler(imageToLoad.imageView.getContext().getMainLooper());
                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Shows the image only if this URL is still the latest one
                                    // requested for the view; a reused view that has moved on
                                    // keeps its newer image.
                                    if (loadedUrl.equals(viewUrls.get(loadedView))) {
                                        bitmapDisplayer.run();
                                    }
                                }
                            });
                        }
                    }

                    // An interrupt ends the loop here, or through the InterruptedException below
                    // if it arrives during wait.
                    if (Thread.interrupted()) {
                        break;
                    }
                }
            } catch (InterruptedException e) {
            }
        }
    }

    // Used to display bitmap in the UI thread
    public class BitmapDisplayer implements Runnable {
        public Bitmap bitmap;
        public int defaultImageId;
        public ImageView imageView;

        public BitmapDisplayer(Bitmap bitmap,
                               ImageView imageView,
                               int defaultImageId) {
            this.bitmap = bitmap;
            this.imageView = imageView;
            this.defaultImageId = defaultImageId;
        }

        @Override
        public void run() {
            // A null bitmap falls back to the default image; requestLayout lets the view measure
            // again for the new image's size.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageResource(defaultImageId);
            }
            imageView.requestLayout();
        }
    }
}
