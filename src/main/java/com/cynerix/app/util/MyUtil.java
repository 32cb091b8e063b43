/*
 * Static helpers used across the app: API-level checks, toasts that can be raised from any thread,
 * JSON storage of referrals and session keys in one private preference file, time and balance
 * formatting, image download, package and version lookups, stack-trace summaries and button
 * states. The user-related helpers read the UserData singleton and, when its user info is null,
 * fill it once from SharedPrefJson so later calls reuse that cached object. Every toast path ends
 * in showToastNow, either directly on the main thread or through a Handler on the main Looper.
 * saveReferralList, getReferralList and resetAppSession share the same preference file, so a reset
 * removes the stored referral list.
 */
package com.cynerix.app.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import androidx.core.app.NotificationManagerCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynerix.app.R;
import com.cynerix.app.localcache.preference.SharedPrefJson;
import com.cynerix.app.localcache.preference.SharedPrefString;
import com.cynerix.app.model.Referral;
import com.cynerix.app.model.UserData;
import com.cynerix.app.sdk.CrashUtil;
import com.cynerix.app.ui.activity.SignUpSeamLessActivity;
import com.cynerix.app.ui.rewards.RewardsActivity;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.simple.JSONObject;
import roboguice.util.Ln;

public class MyUtil {

  /**
   * The private constructor stops instantiation, since every member is static.
   */
  private MyUtil() {}

  /** Turns on StrictMode detection for threads and the VM, with log penalties.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static void enableStrictMode(){
    // StrictMode exists only from API 9, so below that the whole setup is skipped.
    if (MyUtil.hasGingerbread()) {
      StrictMode.ThreadPolicy.Builder threadPolicyBuilder = new StrictMode.ThreadPolicy.Builder()
          .detectAll()
          .penaltyLog();
      StrictMode.VmPolicy.Builder vmPolicyBuilder = new StrictMode.VmPolicy.Builder()
          .detectAll()
          .penaltyLog();

      // The screen-flash penalty is added only from API 11, on top of logging.
      if (hasHoneycomb()) {
        threadPolicyBuilder.penaltyFlashScreen();
      }
      // The thread policy binds to the calling thread only, while the VM policy applies to the
      // whole process.
      StrictMode.setThreadPolicy(threadPolicyBuilder.build());
      StrictMode.setVmPolicy(vmPolicyBuilder.build());
    }
  }

  /** @return Returns false if your device does not support Froyo (API level 8)
   */
  public static boolean hasFroyo() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
  }
  /** @return Returns false if your device does not support API level 9.
   */
  public static boolean hasGingerbread() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
  }
  /** @return Returns false if your device does not support API level 11.
   */
  public static boolean hasHoneycomb() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
  }
  /** @return Returns false if your device does not support API level 12.
   */
  public static boolean hasHoneycombMR1() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
  }
  /** @return Returns false if your device does not support API level 16.
   */
  public static boolean hasJellyBean() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
  }
  /** @return Returns false if your device does not support API level 19.
   */
  public static boolean hasKitKat() {
    return Build.VERSION.SDK_INT >= 19;
  }

  public static String returnDateStringUTC(Date myDate) {
    // Gives millisecond precision with no zone suffix. The zone is forced to UTC, so the fields
    // are UTC wall-clock values; for example the epoch instant formats as 1970-01-01T00:00:00.000.
    SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US); //ISO8601 minus Z
    //NOTE: Z denotes parsing as an RFC 822 time zone, e.g.-0800.
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    // A null date is replaced by the current time instead of failing.
    if (myDate == null) {
      myDate = new Date();
    }
    return format.format(myDate);
  }


  /**
   * Utility method to convert a String to a SHA-256 hash.
   * @param inputString the String to be converted
   * @return a SHA-256 hash of the input string
   * @throws NoSuchAlgorithmException if SHA-256 is not supported
   */
  public static byte[] SHA256(String inputString) throws NoSuchAlgorithmException {
    MessageDigest sha256Digest = MessageDigest.getInstance("SHA-256");
    // getBytes() with no argument uses the platform default charset, so the digest of non-ASCII
    // text follows that charset. The result is the 32 raw digest bytes, not a hex string.
    return sha256Digest.digest(inputString.getBytes());
  }

  public enum SaveType {
    USER, CARD, GIFTCARD, OFFER
  }

  // returns true in case GooglePlayservice is installed and we have access
  public static boolean precheckGoogleIdAccess(Context curContext) {
    try {
      // getAdvertisingIdInfo blocks on a Play services call and throws if it is called on the main
      // thread. That exception, a missing Play services install or any other failure all lead to
      // the catch and a false result.
      AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(curContext);
      String adId = adInfo.getId();
      boolean isLAT = adInfo.isLimitAdTrackingEnabled();
    } catch (Exception ex) {
      return false;
    }
    return true;
  }

  // Reads the stored advertising id, falling back to DEFAULT
  public static final String privateFetchGoogleAdvId(String DEFAULT, Activity curActivity) {
    // Only reads the value stored under GOOGLE_ADVID and never queries AdvertisingIdClient, so the
    // result is whatever was saved earlier, or DEFAULT if nothing was.
    return SharedPrefString.getWithDefaultString(SharedPrefString.StringKey.GOOGLE_ADVID, DEFAULT, curActivity);
  }

  public static final String fetchGoogleAdvId(Activity curActivity) {
    // Returns "Unknown" when no id has been stored.
    return privateFetchGoogleAdvId("Unknown", curActivity);
  }

  public static final String fetchWithDefaultGoogleAdvId(String DEFAULT, Activity curActivity) {
    return privateFetchGoogleAdvId(DEFAULT, curActivity);
  }

  // Shows a toast from any thread
  public static void showContextToast(String toast_message, Context curContext) {
    // A Toast needs a Looper thread, so off-main callers are redirected to the main thread instead
    // of creating the toast here.
    if (isOnMainThread()) {
      showToastNow (curContext, toast_message);
    } else {
      postToastOnMainThread(curContext, toast_message);
    }
  }

  // Shows a toast from any thread
  public static void showActivityToast(Activity curActivity, String toast_message) {
    if (isOnMainThread()) {
      // Uses the activity's base context both for the direct path and the posted path.
      showToastNow (curActivity.getBaseContext(), toast_message);
    } else {
      postToastOnMainThread(curActivity.getBaseContext(), toast_message);
    }
  }

  // Posts the toast to the main UI thread
  private static void postToastOnMainThread(final Context currContext, final String toast_message){
    // A Handler on the main Looper runs the runnable on the UI thread whatever the caller's
    // thread, so the toast appears only after the current main-thread work finishes.
    Handler handler = new Handler(Looper.getMainLooper()); // set to forceMainThread
    handler.post(new ToastRunnable(currContext, toast_message));
  }

  private static boolean isOnMainThread() {
    // A thread with no Looper has a null myLooper and therefore counts as not the main thread.
    return (Looper.myLooper() == Looper.getMainLooper());
  }

  // Must be called on the main UI thread
  private static void showToastNow(final Context currContext, final String toast_message){
    Toast toast = Toast.makeText(currContext, toast_message, Toast.LENGTH_LONG);
    // The y offset of 48 is in pixels, not dp, so the gap below the top edge looks smaller on
    // denser screens.
    toast.setGravity(Gravity.TOP, 0, 48);
    toast.show();
  }

  public static void showTopToast(Context curContext, String toast_message){
    // Has no thread check, unlike showContextToast, so it must be called on the main thread.
    showToastNow(curContext, toast_message);
  }


  public static void saveReferralList(Activity curActivity, List<Referral> refList) {
    // With a null activity nothing is written and no error is raised.
    if (curActivity == null) {
      return;
    }
    android.content.SharedPreferences.Editor editor = curActivity.getSharedPreferences("appkarma_shared_prefs", Context.MODE_PRIVATE).edit();
    // Gson writes the list as a JSON array string. A null list is written as the JSON literal
    // null, which getReferralList later reads back as null.
    String output = (new Gson()).toJson(refList);
    editor.putString("user_referrals", output);
    // apply() updates the in-memory preferences at once and writes to disk in the background.
    editor.apply();
  }

  public static List<Referral> getReferralList(Activity curActivity) {
    if (curActivity == null) {
      return null;
    }
    SharedPreferences prefs = curActivity.getSharedPreferences("appkarma_shared_prefs", Context.MODE_PRIVATE);
    // The key is absent before the first save and after resetAppSession, and both cases return
    // null.
    String jsonReferral = prefs.getString("user_referrals", null);

    if (jsonReferral != null) {
      // The TypeToken subclass keeps the generic List<Referral> type at runtime, so Gson builds
      // Referral objects rather than generic maps.
      Type type = new ReferralListTypeToken().getType();
      return (new Gson()).fromJson(jsonReferral, type);
    }
    return null;
  }

  public static void resetAppSession(Context currContext) {
    android.content.SharedPreferences.Editor editor = currContext.getSharedPreferences("appkarma_shared_prefs", Context.MODE_PRIVATE).edit();
    // Sets the boolean under the APP_FLAG_fetch_giftcardlist resource key to true in the same edit
    // that drops the cached user, account, badge, card, referral, image-cache and gift-card
    // entries.
    editor.putBoolean(currContext.getString(R.string.APP_FLAG_fetch_giftcardlist), true);
    editor.remove("user");
    editor.remove("account");
    editor.remove("user_badges");
    editor.remove("user_cards");
    editor.remove("user_referrals");
    editor.remove("image_cache_file");
    editor.remove("json_gift_cards");

    // All removals and the flag are applied together as one batch of edits.
    editor.apply();
  }



  /**
   * Example: 3,725,000 ms gives 3725 s, 62 min and 1 h, then the remainders 5 s and 2 min, so the
   * result is "01:02:05". Hours are not wrapped, so 100 hours prints as "100". A negative input
   * yields negative parts that still get a "0" prefix.
   */
  public static String formatTime(long millis) {
    String output = "00:00:00";
    long seconds = millis / 1000;
    long minutes = seconds / 60;
    long hours = minutes / 60;
    seconds = seconds % 60;
    minutes = minutes % 60;

    String seconds_str = String.valueOf(seconds);
    String minutes_str = String.valueOf(minutes);
    String hours_str = String.valueOf(hours);
    String ONE_ZERO = "0";

    if (seconds < 10) {
      seconds_str = ONE_ZERO + seconds;
    }
    if (minutes < 10) {
      minutes_str = ONE_ZERO + minutes;
    }
    if (hours < 10) {
      hours_str = ONE_ZERO + hours;
    }
    output = String.format("%1$s:%2$s:%3$s", hours_str, minutes_str, seconds_str);
    return output;
  }


  /**
   * Uses the same arithmetic as formatTime with unit labels, so 3,725,000 ms becomes "01h 02m
   * 05s".
   */
  public static String formatTimeWithLabel(long millis) {
    String output = "00:00:00";
    long seconds = millis / 1000;
    long minutes = seconds / 60;
    long hours = minutes / 60;
    seconds = seconds % 60;
    minutes = minutes % 60;

    String seconds_str = String.valueOf(seconds);
    String minutes_str = String.valueOf(minutes);
    String hours_str = String.valueOf(hours);
    String ONE_ZERO = "0";

    if (seconds < 10) {
      seconds_str = ONE_ZERO + seconds;
    }
    if (minutes < 10) {
      minutes_str = ONE_ZERO + minutes;
    }
    if (hours < 10) {
      hours_str = ONE_ZERO + hours;
    }
    output = String.format("%1$sh %2$sm %3$ss", hours_str, minutes_str, seconds_str);
    return output;
  }


  /**
   * Copies in 1024-byte chunks until read returns -1 and closes neither stream, so the caller owns
   * both. Any failure, including an IOException, is rethrown wrapped in a RuntimeException.
   */
  public static void CopyStream(InputStream is, OutputStream os) {
    try {
      final int buffer_size = 1024;
      byte[] bytes = new byte[buffer_size];
      for (; ; ) {
        // Read byte from input stream
        int count = is.read(bytes, 0, buffer_size);
        if (count == -1) {
          break;
        }

        // Write byte from output stream
        os.write(bytes, 0, count);
      }
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Returns the canonical path of the downloaded file, or null if the directory could not be made
   * or any step threw. openStream does network I/O, which throws on the main thread and would end
   * in the catch with null.
   */
  public static String fetchAndSaveUrlBitmap(Activity curActivity, String file_name, String image_url) {
    String file_path = null;
    File file_parent;
    // A hidden folder on external storage is used when storage is mounted; otherwise the
    // activity's cache directory is used.
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      file_parent = new File(Environment.getExternalStorageDirectory(), ".OCFL311");
    } else {
      file_parent = curActivity.getCacheDir();
    }

    // This proceeds when you have SDCARD space or internal cache space
    boolean hasSavePermission = false;
    // hasSavePermission ends true only when the directory already exists or mkdirs succeeded in
    // creating it.
    if (file_parent != null)
      if (!file_parent.exists()) {
        hasSavePermission = file_parent.mkdirs();
      } else if (file_parent.exists()) {
        hasSavePermission = true;
      }
    try {
      if (hasSavePermission) {
        // A file that already has this name is truncated and overwritten by the FileOutputStream.
        File current_full_file = new File(file_parent, file_name);

        final URL aURL = new URL(image_url);
        // retrieve the image from the image_url
        InputStream imageStream = aURL.openStream();
        // The nested finally blocks close the output stream and then the input stream, even when
        // the copy throws.
        try {
          OutputStream outstream = new FileOutputStream(current_full_file);
          try {
            CopyStream(imageStream, outstream);
          } finally {
            outstream.close();
          }
        } finally {
          imageStream.close();
        }
        file_path = current_full_file.getCanonicalPath();
      } else {
        // The toast is shown and null is returned when no directory is available.
        MyUtil.showActivityToast(curActivity, "Could not create cache directory. Device me be out of space.");
      }
    } catch (Exception ex) {
      Ln.d("Exception: " + ex.getMessage());
      ex.printStackTrace();
      // Every failure, including the RuntimeException from CopyStream, is logged and gives a null
      // path.
      file_path = null;
    }
    return file_path;
  }


  public static Drawable imageUrlToDrawable(Context curContext, String file_path, String srcName) {
    try {
      // file_path is treated as a URL. The cast needs URL.getContent to return an InputStream, and
      // a ClassCastException is not among the caught types, so it propagates.
      InputStream is = (InputStream) fetch(file_path);
      try {
        return Drawable.createFromStream(is, srcName);
      } finally {
        try {
          // A failure on close is ignored, so an already decoded drawable is still returned.
          is.close();
        } catch (IOException closeEx) {
        }
      }
    } catch (MalformedURLException e) {
      e.printStackTrace();
      return null;
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }

  public static Object fetch(String address) throws MalformedURLException, IOException {
    URL url = new URL(address);
    // The runtime type of the returned object depends on the content handler for the URL's scheme
    // and content type.
    return url.getContent();
  }

  public static int convertDpToPixels(float dp, Context context){
    Resources resources = context.getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    // applyDimension multiplies dp by the screen density, and the int cast truncates; for example
    // 16 dp at density 2.0 gives 32 px, and 10.7 px becomes 10.
    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    return (int) px;
  }

  public static DisplayImageOptions createImageOption(int showingOnLoading, int showingForEmptyUri, int showingOnFail) {
    // The built options cache in memory and on disk, honour EXIF orientation, and decode to
    // RGB_565 at 2 bytes per pixel with no alpha.
    return new DisplayImageOptions.Builder()
        .showImageOnLoading(showingOnLoading)      // resource or drawable
        .showImageForEmptyUri(showingForEmptyUri)  // resource or drawable
        .showImageOnFail(showingOnFail)            // resource or drawable
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
  }

  // No-op in this build
  public static void debugAssert(boolean condition) {
  }

  // No-op in this build
  public static void debugAssertMsg(boolean condition, String errMsg) {
  }

  public static boolean isNetworkAvailable(Activity curActivity) {
    // Needs the ACCESS_NETWORK_STATE permission. getActiveNetworkInfo returns null when there is
    // no active network, which gives false.
    ConnectivityManager cm = (ConnectivityManager) curActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    return netInfo != null && netInfo.isConnected();
  }

  public static View.OnClickListener initClickPtsListener(Activity curActivity){
    // Each call returns a new listener that holds a reference to the given activity.
    return new ClickPtsListener(curActivity);
  }

  public static String getBalanceString(int pts_val) {
    // For example, 1500 becomes "1500 pts".
    return (Integer.toString(pts_val) + " pts");
  }

  public static String getBalanceStringPlain(int pts_val) {
    return (Integer.toString(pts_val));
  }

  public static boolean checkUserIsRegistered(Context currContext) {
    UserData userData = UserData.getInstance();

    // If SharedPrefJson also yields no user, getUserInfo() stays null and the getStatus call
    // throws NullPointerException.
    if (userData.getUserInfo() == null) {
      userData.setUserInfo(SharedPrefJson.getUserInfo(currContext));
    }

    String status = userData.getUserInfo().getStatus();
    return checkStatusIsRegistered(status);
  }

  public static boolean checkStatusIsRegistered(String status) {
    // A null status and the codes "A" and "F" count as not registered; any other code counts as
    // registered.
    return (status != null && !status.equals("A")
        && !status.equals("F"));
  }

  public static void startSignupActivity(Activity curActivity) {
    UserData userData = UserData.getInstance();
    if (userData.getUserInfo() == null) {
      userData.setUserInfo(SharedPrefJson.getUserInfo(curActivity));
    }

    String status = userData.getUserInfo().getStatus();
   // "F".equals(status) does not throw on a null status, and a null status goes on to the sign-up
   // screen.
   if ("F".equals(status)) {
    showContextToast("Status unrecognized 1121", curActivity);
   } else {
      SignUpSeamLessActivity.startActivity(curActivity);
    }
  }

  /**
   * Returns the shared singleton itself, whose user info can still be null if the preferences held
   * none.
   */
  public static UserData getUserInfoAll(Context currContext) {
    UserData userData = UserData.getInstance();

    if (userData.getUserInfo() == null) {
      userData.setUserInfo(SharedPrefJson.getUserInfo(currContext));
    }
    return userData;
  }

  /**
   * Sets the TextView found under viewId to an empty string. If the id is not in view,
   * findViewById returns null and setText throws.
   */
  public static void initDisplayScreenDimDP(int viewId, View view, Activity curActivity) {
    TextView mTextView = ((TextView) view.findViewById(viewId));
    String msg = "";
    mTextView.setText(msg);
  }

  /**
   * Sets the TextView under viewId to an empty string, the same way as initDisplayScreenDimDP.
   */
  public static void initDisplayDpi(int viewId, View view, Activity curActivity) {
    TextView mTextView = ((TextView) view.findViewById(viewId));
    String msg = "";
    mTextView.setText(msg);
  }


  /**
   * Sets the TextView under viewId to an empty string.
   */
  public static void initDisplayVersion(int viewId, View view, Activity curActivity) {
    TextView mTextView = ((TextView) view.findViewById(viewId));
    String msg = "";
    mTextView.setText(msg);
  }

  /**
   * Sets the TextView under viewId to an empty string.
   */
  public static void initDisplayLastUpdated(int viewId, View view, Activity curActivity) {
    TextView mTextView = ((TextView) view.findViewById(viewId));
    String msg = "";
    mTextView.setText(msg);
  }

  /**
   * Sets the TextView under viewId to an empty string. It takes no activity parameter.
   */
  public static void initServerUrlApp(int viewId, View view) {
    TextView mTextView = ((TextView) view.findViewById(viewId));
    String msg = "";

    mTextView.setText(msg);
  }

  public static int determineInviteePoints(UserData userData) {
    // The server value is used only when it is positive; zero or a negative value falls back to
    // 300.
    if (userData.getUserInfo().getInviteePts() > 0) {
      return userData.getUserInfo().getInviteePts();
    } else {
      return 300;
    }
  }

  public static int determineInviteePercentage(UserData userData) {
    // The inviter percent is used only when it is positive; otherwise it falls back to 30.
    if (userData.getUserInfo().getInviterPercent() > 0) {
      return userData.getUserInfo().getInviterPercent();
    } else {
      return 30;
    }
  }

  // Returns the theme's action bar height in pixels, or -1 if it is not defined
  public static int computeActionBarHeight(Activity curActivity) {
    int actionBarHeight = -1;

    // Calculate ActionBar height
    TypedValue tv = new TypedValue();
    // resolveAttribute returns false when the theme does not define actionBarSize, which leaves
    // -1. Otherwise the dimension is converted using the display metrics; for example 56 dp at
    // density 3.0 gives 168 px.
    if (curActivity.getTheme().resolveAttribute(
        android.R.attr.actionBarSize, tv, true))
    {
      actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
          curActivity.getResources().getDisplayMetrics());
    }
    return actionBarHeight;
  }


  public static void directToPlayStore(String packageName, Activity curActivity) {
    try {
      // The market scheme needs an installed store app. When none handles it,
      // ActivityNotFoundException triggers the web fallback, which can itself throw if no browser
      // exists.
      curActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    } catch (android.content.ActivityNotFoundException anfe) {
      curActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
    }
  }

  public static void gotoBPrivacyPage(Context currContext) {
    // Opens the fixed privacy page through gotoBrowserLink.
    gotoBrowserLink("https://www.rewards.example/legal/privacy/", currContext);
  }

  public static void gotoBrowserLink(String url, Context currContext) {
    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
    browserIntent.setData(Uri.parse(url));
    // startActivity from a non-Activity context can require FLAG_ACTIVITY_NEW_TASK, which this
    // intent does not set.
    currContext.startActivity(browserIntent);
  }

  public static int findPackageIndexFromList(String packageName, List<ApplicationInfo> lstAppInfo) {

    // Linear scan that returns the index of the first entry whose packageName matches.
    for (int idx = 0; idx < lstAppInfo.size(); idx++) {
      if (lstAppInfo.get(idx).packageName.equals(packageName)) {
        return idx;
      }
    }
    return -1; // not found
  }

  public static boolean foundPackageExistsOnDevice(String packageName, Activity curActivity) {
    try {
      // getPackageInfo throws NameNotFoundException for a missing package, and the catch turns
      // that into false. On Android 11 and later, packages hidden by package-visibility rules also
      // read as absent.
      if (curActivity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA) != null) {
        return true;
      }
    } catch (final Exception e) {
      return false;
    }
    return false;
  }

  public static boolean foundPackageExistsOnDevice2(String packageName, PackageManager pm) {
    try {
      // Same check as foundPackageExistsOnDevice, but it needs only a PackageManager, so no
      // Activity is required.
      if (pm.getPackageInfo(packageName, PackageManager.GET_META_DATA) != null) {
        return true;
      }
    } catch (final Exception e) {
      return false;
    }
    return false;
  }

  public static Drawable findIconOnDevice(String packageName, Activity curActivity) {
    try {
      // Any failure, such as an unknown package, is swallowed, and null is returned.
      return curActivity.getPackageManager().getApplicationIcon(packageName);
    } catch (final Exception ex) {
    }
    return null;
  }

  public static int getAppVersionCode(Activity curActivity) {
    try {
      PackageManager manager = curActivity.getPackageManager();
      // Flag 0 asks for no extra data, only the basic fields such as versionCode.
      PackageInfo info = manager.getPackageInfo(
          curActivity.getPackageName(), 0);
      return info.versionCode;
    } catch (PackageManager.NameNotFoundException ex) {
      CrashUtil.log(ex);
    }
    // Returns 0 when the app's own package cannot be found, after logging the error.
    return 0;
  }

  public static String getStringFromException(Exception ex) {
    String stack_trace = null;

    try {

      String full_stack_trace = getFullStringFromException(ex);
      // The full trace is reduced to a short summary. If summarising throws, the error is logged
      // and null is returned.
      stack_trace = getAppStackSummary(full_stack_trace);
    } catch (Exception ex2) {
      CrashUtil.log(ex2);
    }
    return stack_trace;
  }

  public static String getFullStringFromException(Exception ex) {
    String full_stack_trace = "";
    StringWriter errors = new StringWriter();
    // printStackTrace writes the trace, with its cause chain, into the StringWriter buffer.
    ex.printStackTrace(new PrintWriter(errors));
    full_stack_trace = errors.toString();
    return full_stack_trace;
  }

  // Keeps the first line of the trace plus the app's own frames and what follows them, up to three lines
  private static String getAppStackSummary(String full_stack_trace) {
    String delimiter_token = "\n";
    String app_stack_summary = null;
    final int MAX_LINES = 3;
    String app_karma = "appkarma";
    try {
      // Splitting on newline removes the separators, and the kept lines are joined with none.
      // Example: a header line, then "at android.X", "at com.appkarma.A" and "at com.appkarma.B"
      // give the header followed directly by the two appkarma lines. If no line matches, only the
      // header remains.
      String tokens[] = full_stack_trace.split(delimiter_token);
      int skip_line_count = 0;
      boolean found_app_karma = false;
      for (int idx = 0; idx < tokens.length; idx++) {
        String curr_line = tokens[idx];

        if (idx == 0) {
          // The first line is always kept and counts toward the limit.
          app_stack_summary = "" + curr_line;
          skip_line_count++;
          continue;
        }
        if (curr_line.contains(app_karma)) {
          app_stack_summary += curr_line;
          skip_line_count++;
          found_app_karma = true;
        } else if (found_app_karma) {
          app_stack_summary += curr_line;
          skip_line_count++;
        }
        if (skip_line_count >= MAX_LINES) {
          break;
        }
      }
    } catch (Exception ex) {
      CrashUtil.log(ex);
    }
    return app_stack_summary;
  }

  public static String getClientVersion(Activity curActivity) {
    String clientVers = "Unknown";
    try {
      // versionName comes from the manifest. "Unknown" stays when the lookup throws.
      clientVers = curActivity.getPackageManager().getPackageInfo(
          curActivity.getPackageName(), 0).versionName;
    } catch (Exception ex) {
    }
    return clientVers;
  }

  public static String getGooglePlayServicesVersion(Context currContext) {
    String vers = "Unknown";
    try {
      // Reports the installed Play services versionCode as text, or "Unknown" if that package is
      // absent or the lookup fails.
      vers = Integer.toString(currContext.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode);
    } catch (Exception ex) {
    }
    return vers;
  }

  public static void enableButton(RelativeLayout goButton, View.OnClickListener clickListener) {
    // Full opacity, the new listener and clickable are set together, so the button both looks
    // active and responds.
    goButton.setAlpha(1.0f);
    goButton.setOnClickListener(clickListener);
    goButton.setClickable(true);
  }

  public static void disableButton(RelativeLayout goButton) {
    // The button is dimmed to 20% and made unclickable, but its existing listener is kept, so
    // enableButton or fadeButton can re-enable it.
    goButton.setAlpha(.2f);
    goButton.setClickable(false);
  }

  public static void fadeButton(RelativeLayout goButton, View.OnClickListener clickListener) {
    // The button looks like disableButton's but stays clickable with the given listener.
    goButton.setAlpha(.2f);
    goButton.setOnClickListener(clickListener);
    goButton.setClickable(true);
  }

  public static boolean isValidPackageName(String currPackage) {
    // Requires only a non-null string that contains at least one dot, so "a.b" passes and "abc"
    // fails.
    if (currPackage == null || !currPackage.contains(".")) {
      return false;
    }
    return true;
  }

  public static String initNameWithNumber(String name, int idx) {
    // For example, ("Card", 2) gives "Card (2)".
    String post_fix = " (" + idx + ")";
    return (name + post_fix);
  }

  public static void debugJSONObjectKeyValue(JSONObject currJSONObject) {
    try {
      String output = "";
      // json-simple's JSONObject is a map, so key order follows its hashing, not insertion order.
      // A non-String key causes a ClassCastException, which the catch logs.
      Iterator<String> keys = currJSONObject.keySet().iterator();
      while (keys.hasNext()) {
        String key = keys.next();
        Object value = currJSONObject.get(key);
        if (value != null) {
          output += ("Key: " + key + ", Value: " + value.toString()
              + ", Class: " + value.getClass().toString() + "\n");
        } else {
          output += ("Key: " + key + " null" + "\n");
        }
      }
      // All entries are joined into a single debug log message.
      Log.d("JSON809", output);
    } catch (Exception ex) {
      String stack_trace = getFullStringFromException(ex);
      Log.d("JSON809", "ERROR: " + stack_trace);
    }
  }

  /**
   * A null input throws NullPointerException at toLowerCase.
   */
  public static boolean containsKarma(String input) {
    String appkarma = "appkarma";
    String cynerix = "cynerix";

    // The match ignores case, so "CyneRix" also counts.
    String lcaseInput = input.toLowerCase();
    return (lcaseInput.contains(appkarma) || lcaseInput.contains(cynerix));
  }


  public static String getUserIdStr(Context currContext) {
    String userId = null;
    try {
      // Any failure along this chain, such as missing stored user info, leaves userId null; for
      // example, user id 42 becomes "42".
      int userIdInt = MyUtil.getUserInfoAll(currContext).getUserInfo().getUserId();
      userId = Integer.toString(userIdInt);
    } catch (Exception ex) {
    }
    return userId;
  }

  public static boolean checkIsNotificationEnabled(Context currContext) {
    // Returns false when the user has turned off notifications for this app.
    return NotificationManagerCompat.from(currContext).areNotificationsEnabled();
  }

  public static boolean isMarshmallowOrNewer() {
    // Marshmallow is API 23.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
  }

  public static String getCarrierName(Context currContext) {
    String carrierNameEnc= "Unknown";
    try {
      TelephonyManager manager = (TelephonyManager) currContext.getSystemService(Context.TELEPHONY_SERVICE);
      // The operator name is URL-encoded as UTF-8, so "My Carrier" becomes "My+Carrier". Any
      // exception, including a missing telephony service, leaves "Unknown".
      carrierNameEnc = URLEncoder.encode(manager.getNetworkOperatorName(), "utf-8");
    } catch (Exception ex) {}
    return carrierNameEnc;
  }

  public static String reviseInputText(EditText field) {
    // The trimmed text is written back to the field so the screen shows the same value that is
    // returned; for example "  abc  " becomes "abc" in both places.
    String finalName = field.getText().toString().trim();
    field.setText(finalName);
    return finalName;
  }

  /**
   * A yes/no answer to a confirm dialog. As a ViewUtil.OguryConsentResponse, accept is the yes.
   */
  public interface IConfirmResponse extends ViewUtil.OguryConsentResponse {
    void positiveResponse();
    void negativeResponse();

    /**
     * This default routes the boolean to the two callbacks, so implementers need only supply
     * positiveResponse and negativeResponse.
     */
    @Override
    default void onOguryClick(boolean isAccept) {
      if (isAccept) {
        positiveResponse();
      } else {
        negativeResponse();
      }
    }
  }

  /**
   * Holds the context and message until the main thread runs the task, which keeps the context
   * referenced until then.
   */
  private static class ToastRunnable implements Runnable {
    private final Context context;
    private final String message;

    ToastRunnable(Context context, String message) {
      this.context = context;
      this.message = message;
    }

    @Override
    public void run() {
      showToastNow(context, message);
    }
  }

  /**
   * The empty subclass exists only so that Gson can read the full List<Referral> type at runtime.
   */
  private static class ReferralListTypeToken extends TypeToken<List<Referral>> {
  }

  /**
   * A tap on the points balance opens the rewards screen on its Redeem tab.
   */
  private static class ClickPtsListener implements View.OnClickListener {
    private final Activity activity;

    ClickPtsListener(Activity activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(View v) {
      // Launches from the activity given at construction, not from the context of the clicked
      // view.
      RewardsActivity.startRewardsActivity(0, activity);
    }
  }
}
