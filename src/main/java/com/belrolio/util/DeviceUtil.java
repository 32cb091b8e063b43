/*
 * Reads device, app, screen, locale and network facts from platform services and Play services
 * through static calls, with no fields or shared state, so each call reads the platform afresh.
 * Most lookups wrap the service call in try/catch and turn any failure into null or false, so
 * callers can treat null as "not available". Package lookups all go through findPackageOnDevice,
 * which the existence checks, the version readers and findOnDeviceStatusStr reuse.
 */
package com.belrolio.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import androidx.core.app.NotificationManagerCompat;

import com.belrolio.model.InProgPkgInfo;
import com.belrolio.model.MyJson;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Device and app facts for the request parameters. Values the device does not give to an app
 * (IMEI, IMSI, serial numbers and the MAC on current Android) come back null, and addParam then
 * leaves them out.
 */
public class DeviceUtil {

    private DeviceUtil() {}

    /**
     * Both values are strings. The limit flag is "true" or "false", and both fields are null when
     * the lookup fails.
     */
    public static class GoogleAdInfo {
        public final String googleAdvId;
        public final String isLImitAdTrackingStr;

        public GoogleAdInfo(String googleAdvId, String isLImitAdTrackingStr) {
            this.googleAdvId = googleAdvId;
            this.isLImitAdTrackingStr = isLImitAdTrackingStr;
        }
    }

    /**
     * The display metrics as decimal strings, for example "420", "1080" and "2340".
     */
    public static class ScreenDimInfo {
        public final String densityDpiStr;
        public final String widthPixelsStr;
        public final String heightPixelsStr;

        public ScreenDimInfo(String densityDpiStr, String widthPixelsStr, String heightPixelsStr) {
            this.densityDpiStr = densityDpiStr;
            this.widthPixelsStr = widthPixelsStr;
            this.heightPixelsStr = heightPixelsStr;
        }
    }

    /**
     * Blocking Play services call: run it off the main thread. Without Play services both fields
     * are null.
     */
    public static GoogleAdInfo getGoogleAdvInfo(Context context) {
        try {
            // Any failure lands in the catch, including Play services being absent or the call
            // running on the main thread.
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return new GoogleAdInfo(info.getId(), Boolean.toString(info.isLimitAdTrackingEnabled()));
        } catch (Exception e) {
            return new GoogleAdInfo(null, null);
        }
    }

    public static String determineAndroidId(Context context) {
        try {
            // On Android 8 and later this value differs per app signing key and per user, so two
            // apps on one device see different ids.
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The older API's device id is the Android id.
     */
    public static String determineDeviceId(Context context) {
        return determineAndroidId(context);
    }

    /**
     * Manufacturer and model, e.g. "Google Pixel 8"; the manufacturer is not repeated when the
     * model already starts with it.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // With no model the manufacturer alone is returned, and that may itself be null.
        if (model == null) {
            return manufacturer;
        }
        // Lower-casing with Locale.US avoids locale-specific case rules, such as the Turkish
        // dotless i. For example, "samsung" with "Samsung Galaxy" gives the model alone, while
        // "Google" with "Pixel 8" gives "Google Pixel 8".
        if (manufacturer == null || model.toLowerCase(Locale.US).startsWith(manufacturer.toLowerCase(Locale.US))) {
            return model;
        }
        return manufacturer + " " + model;
    }

    /**
     * Android 6 and later give apps "02:00:00:00:00:00" instead of the MAC: that counts as none.
     */
    @SuppressWarnings("deprecation")
    public static String determineMacAddress(Context context) {
        try {
            // The application context is used so the Wi-Fi service does not hold on to an
            // activity.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifiManager.getConnectionInfo().getMacAddress();
            if (mac == null || mac.equals("02:00:00:00:00:00")) {
                return null;
            }
            return mac;
        } catch (Exception e) {
            return null;
        }
    }

    public static PackageInfo findPackageOnDevice(String packageName, PackageManager pm) {
        // Null input gives null, so callers such as findOnDeviceStatusStr report a null package
        // name as not on the device.
        if (packageName == null || pm == null) {
            return null;
        }
        try {
            // Flags 0 ask for the basic package info. A package that is not installed throws,
            // which becomes null; on Android 11 and later, packages hidden by visibility rules are
            // reported the same way.
            return pm.getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean foundPackageExistsOnDevice2(String packageName, PackageManager pm) {
        return findPackageOnDevice(packageName, pm) != null;
    }

    public static boolean foundPackageExistsOnDevice(String packageName, Context context) {
        return foundPackageExistsOnDevice2(packageName, context.getPackageManager());
    }

    public static String determineAppVersion(Context context) {
        PackageInfo info = findPackageOnDevice(context.getPackageName(), context.getPackageManager());
        return info != null ? info.versionName : null;
    }

    @SuppressWarnings("deprecation")
    public static int determineBuildNumber(Context context) {
        PackageInfo info = findPackageOnDevice(context.getPackageName(), context.getPackageManager());
        if (info == null) {
            // -1 marks "not found", and determineBuildNumberStr turns it into null.
            return -1;
        }
        // getLongVersionCode holds versionCodeMajor in its high 32 bits, so the int cast keeps
        // only the low 32 bits, which are the plain versionCode. For example, major 1 with code 57
        // gives 57.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? (int) info.getLongVersionCode() : info.versionCode;
    }

    public static String determineBuildNumberStr(Context context) {
        int buildNumber = determineBuildNumber(context);
        return buildNumber >= 0 ? Integer.toString(buildNumber) : null;
    }

    /**
     * Needs a privileged permission since Android 10, so ordinary installs get null.
     */
    public static String determineIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without the permission the call throws a SecurityException, which yields null.
            return tm.getImei();
        } catch (Exception e) {
            return null;
        }
    }

    public static String determineIMSI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The hardware serial (Build.getSerial), readable only with a privileged permission.
     */
    public static String determineESN1() {
        try {
            // Build.getSerial throws a SecurityException when the app lacks the permission, and
            // that yields null.
            return knownOrNull(Build.getSerial());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The legacy Build.SERIAL field, "unknown" to apps since Android 8.
     */
    @SuppressWarnings("deprecation")
    public static String determineESN2() {
        return knownOrNull(Build.SERIAL);
    }

    private static String knownOrNull(String value) {
        // Build.UNKNOWN is the platform's "unknown" placeholder, so it is mapped to null just like
        // a missing value.
        return (value == null || value.equals(Build.UNKNOWN)) ? null : value;
    }

    private static Locale currentLocale(Context context) {
        // This takes the first locale of the user's preference list from the current
        // configuration.
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    public static String determineLocaleCountry(Context context) {
        // The country may be an empty string for a language-only locale. For example, en-US gives
        // "US" here and "en" from determineLanguage.
        return currentLocale(context).getCountry();
    }

    public static String determineLanguage(Context context) {
        return currentLocale(context).getLanguage();
    }

    public static ScreenDimInfo getScreenInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The metrics follow the current orientation, so width and height swap when the device
        // rotates.
        return new ScreenDimInfo(Integer.toString(dm.densityDpi), Integer.toString(dm.widthPixels), Integer.toString(dm.heightPixels));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String determineBrand() {
        return Build.BRAND;
    }

    public static String determineModel() {
        return Build.MODEL;
    }

    public static String determineOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String determineManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * "true" or "false" for the Wi-Fi switch; null when it cannot be read.
     */
    public static String determineWifiStr(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // This reflects the Wi-Fi switch, not whether a Wi-Fi network is connected.
            return Boolean.toString(wifiManager.isWifiEnabled());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The mobile network's operator name; null without a phone service. Empty without a SIM.
     */
    public static String getCarrierName(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The name comes from the network currently registered, which can differ from the
            // SIM's provider while roaming.
            return tm.getNetworkOperatorName();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean checkIsNotificationEnabled(Context context) {
        // This is the app-wide notification setting; channels switched off one by one are not
        // taken into account.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * True when the active network reaches the internet.
     */
    public static boolean isNetworkAvailable(Activity activity) {
        try {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The capabilities are null when there is no active network. NET_CAPABILITY_INTERNET
            // means the network is meant to reach the internet, not that it has been validated.
            NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
            return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Android 10 (API 29) or later.
     */
    public static boolean checkIsAndroid10() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * The install state of each package for misc_update's pkg_name_str, as a JSON array:
     * [{"name": "com.example.game", "is_on_device": true}, ...].
     */
    public static String findOnDeviceStatusStr(ArrayList<InProgPkgInfo> inProgPkgInfoList, Context context) {
        // One PackageManager is fetched once and reused for every entry in the loop.
        PackageManager pm = context.getPackageManager();
        MyJson.MyJsonArray array = new MyJson.MyJsonArray();
        for (int i = 0; i < inProgPkgInfoList.size(); i++) {
            String pkgName = inProgPkgInfoList.get(i).pkgName;
            MyJson.MyJsonObject entry = new MyJson.MyJsonObject();
            entry.putValue("name", pkgName);
            // The check returns false both for a missing package and for a null package name.
            entry.putValue("is_on_device", foundPackageExistsOnDevice2(pkgName, pm));
            array.addObject(entry);
        }
        // An empty input list gives an empty JSON array rather than null.
        return array.stringifyArray();
    }
}
