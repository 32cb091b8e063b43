package com.cynerix.app.http_request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.cynerix.app.crypt.CryptUtil;
import com.cynerix.app.localcache.preference.SharedPrefInt;
import com.cynerix.app.localcache.preference.SharedPrefString;
import com.cynerix.app.model.User;
import com.cynerix.app.sdk.CrashUtil;
import com.cynerix.app.sdk.MixPanelUtil;
import com.cynerix.app.util.MyUtil;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.belrolio.util.DeviceUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the common encrypted request payload and the GET, POST and DELETE calls that carry it.
 */
public class HttpUtil
{
    static final class AdvertisingInfo {
        public String advertisingId;
    }

    //region private HttpUtil() {}
    private HttpUtil() {}
    //endregion private HttpUtil() {}

    //region private static String getCountry(final Context context)
    private static String getCountry(final Context context) {
        // Null on failure, so createRequestEncrypted leaves country out.
        String countryStr = null;
        try {
            countryStr = context.getResources().getConfiguration().locale.getCountry();
        }
        catch (Exception ex) {
            CrashUtil.log(ex);
            countryStr = null;
        }
        return countryStr;
    }
    //endregion private static String getCountry(final Context context)

    //region private static String getDeviceLanguage()
    private static String getDeviceLanguage() {
        // Falls back to "en", so language is always sent.
        String languageStr = "en";
        try {
            languageStr = Locale.getDefault().getLanguage();
        }
        catch (Exception ex) {
            CrashUtil.log(ex);
            languageStr = "en";
        }
        return languageStr;
    }
    //endregion private static String getDeviceLanguage()

    //region private static String getWifiEnabled(final Context context)
    private static String getWifiEnabled(final Context context) {
        // "1" or "0". Null when no wifi NetworkInfo is available or the call throws, and then
        // wifiEnabled is omitted.
        String wifiEnabledStr = null;
        try {
            final ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            final boolean wifiEnabledBool = networkInfo.isConnected();
            wifiEnabledStr = wifiEnabledBool ? "1" : "0";
        }
        catch (Exception ex) {
            CrashUtil.log(ex);
            wifiEnabledStr = null;
        }
        return wifiEnabledStr;
    }
    //endregion private static String getWifiEnabled(final Context context)

    //region public static CryptUtil.EncryptObject createRequestEncrypted(Map<String, String> map, final Context context)
    public static CryptUtil.EncryptObject createRequestEncrypted(Map<String, String> map, final Context context) {
        // identity
        putIfNotNull("deviceId", DeviceUtil.determineDeviceId(context), map);
        // Fields are written into the caller's map, so a caller key with the same name as a device
        // field here is overwritten. Values that come back null are skipped by putIfNotNull, and
        // everything is added before the map is encrypted.
        putIfNotNull("device_name", DeviceUtil.getDeviceName(), map);
        putIfNotNull("mac", DeviceUtil.determineMacAddress(context), map);
        putIfNotNull("version", DeviceUtil.determineAppVersion(context), map);
        putIfNotNull("client", "1", map);
        putIfNotNull("imei", DeviceUtil.determineIMEI(context), map);
        putIfNotNull("imsi", DeviceUtil.determineIMSI(context), map);
        putIfNotNull("esn1", DeviceUtil.determineESN1(), map);
        putIfNotNull("esn2", DeviceUtil.determineESN2(), map);

        // country
        putIfNotNull("country", getCountry(context), map);
        putIfNotNull("language", getDeviceLanguage(), map);

        // screen
        try {
            final DisplayMetrics dm = context.getResources().getDisplayMetrics();
            final int devicePixels = dm.densityDpi;
            final int screenWidth = dm.widthPixels;
            final int screenHeight = dm.heightPixels;
            map.put("device_dpi", Integer.toString(devicePixels));
            map.put("screen_width", Integer.toString(screenWidth));
            map.put("screen_height", Integer.toString(screenHeight));
        } catch (Exception ex) {
            CrashUtil.log(ex);
        }

        // device info
        try {
            map.put("device_brand", Build.BRAND);
        } catch (Exception ex) {
            CrashUtil.log(ex);
        }
        try {
            map.put("device_model", Build.MODEL);
        } catch (Exception ex) {
            CrashUtil.log(ex);
        }
        try {
            map.put("device_os_version", Build.VERSION.RELEASE);
        } catch (Exception ex) {
            CrashUtil.log(ex);
        }
        try {
            map.put("device_manuf", Build.MANUFACTURER);
        } catch (Exception ex) {
            CrashUtil.log(ex);
        }

        // google_advid and googleAdvEnabled
        final AdvertisingInfo advertisingInfo_forSharedPref = new AdvertisingInfo();
        try {
            // getAdvertisingIdInfo throws when called on the main thread or when Play services is
            // unavailable. In either case both fields are sent as "Unknown".
            final AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            final String ADVERTISING_ID = adInfo.getId();
            final boolean lat = adInfo.isLimitAdTrackingEnabled();

            map.put("googleAdvId", ADVERTISING_ID);
            // The value sent is the limit-ad-tracking flag, so true means tracking is limited.
            map.put("googleAdvEnabled", Boolean.toString(lat));

            advertisingInfo_forSharedPref.advertisingId = ADVERTISING_ID;
        }
        // failure
        catch (Exception ex) {
            map.put("googleAdvId", "Unknown");
            map.put("googleAdvEnabled", "Unknown");

            advertisingInfo_forSharedPref.advertisingId = "Unknown";
        }

        // the previous user id
        final String prevUserId = getPrevUserId(context);
        putIfNotNull("prevUserId", prevUserId, map);

        // mixPanelId
        putMixPanelId(map, context);

        // wifi eanbled?
        final String wifiEnabled = getWifiEnabled(context);
        putIfNotNull("wifiEnabled", wifiEnabled, map);

        // carrier info
        final String carrierName = MyUtil.getCarrierName(context);
        putIfNotNull("carrier", carrierName, map);

        // app package name
        final String packageName = context.getPackageName();
        putIfNotNull("package_name", packageName, map);

        // After a failed lookup the stored id is "Unknown", which replaces any earlier id.
        SharedPrefString.setString(SharedPrefString.StringKey.GOOGLE_ADVID, advertisingInfo_forSharedPref.advertisingId, context);

        // encrypt params and return
        return CryptUtil.encryptParam(map, context);
    }  // end public static CryptUtil.EncryptObject createRequestEncrypted(Map<String, String> map, final Context context)
    //endregion end public static CryptUtil.EncryptObject createRequestEncrypted(Map<String, String> map, final Context context)

    //region private static String getPrevUserId(final Context context)
    private static String getPrevUserId(final Context context) {
        // Returns the user id as text, or -1 when none is known; for example, a cached 42 gives
        // "42". When the cache holds -1, the id from the local user info is written back so later
        // calls read it directly. If no local user exists, -1 is written again.
        final int DEFAULTVALUE = -1;
        int cachedInt;
        try {
            // get from cache
            cachedInt = SharedPrefInt.getIntWithDefault(SharedPrefInt.IntKey.LAST_KNOWN_USERID, DEFAULTVALUE, context);
        }
        catch (Exception ex) {
            return DEFAULTVALUE + "";
        }
        int resultInt = cachedInt;
        if (cachedInt == DEFAULTVALUE) {
            try {
                int userId = DEFAULTVALUE;
                // try to retrieve it from local UserInfo
                final User userInfo = MyUtil.getUserInfoAll(context).getUserInfo();
                // success at retrieving
                if (userInfo != null) {
                    userId = userInfo.getUserId();
                }
                // save to cache
                SharedPrefInt.setInt(SharedPrefInt.IntKey.LAST_KNOWN_USERID, userId, context);
                resultInt = userId;
            }
            // failure
            catch (Exception ex) {
                resultInt = cachedInt;
            }
        }
        return resultInt + "";
    }
    //endregion private static String getPrevUserId(final Context context)

    //region private static boolean putMixPanelId(Map<String, String> map, final Context context)
    private static boolean putMixPanelId(Map<String, String> map, final Context context) {
        // The id is put even when it is null. false is returned only when the lookup throws.
        boolean bResult = false;
        try {
            String id = MixPanelUtil.getDistinctId(context);
            map.put("mixPanelId", id);
            bResult = true;
        }
        catch (Exception ex) {
            bResult = false;
        }
        return bResult;
    }
    //endregion private static boolean putMixPanelId(Map<String, String> map, final Context context)

    //region private static void putIfNotNull(final String key, final String value, Map<String, String> params)
    private static void putIfNotNull(final String key, final String value, Map<String, String> params) {
        // Null values are skipped, so a key is never sent without a value.
        if (value != null) {
            params.put(key, value);
        }
    }
    //endregion private static void putIfNotNull(final String key, final String value, Map<String, String> params)


    /* region GET, POST, DELETE Requests */

    //region public static HttpRequest requestGET(final String urlStr, final String dataEncryptedStr)
    public static HttpRequest requestGET(final String urlStr, final String dataEncryptedStr) {
        // The whole encrypted payload travels in a single "data" query parameter. false skips
        // HttpRequest's URL encoding, so the string must already be safe to place in a URL.
        final Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("data", dataEncryptedStr);
        return HttpRequest.get(urlStr, paramMap, false);
    }
    //endregion end public static HttpRequest requestGET(final String urlStr, final String dataEncryptedStr)

    //region public static HttpRequest requestPOST(final String urlStr, final String dataEncryptedStr)
    public static HttpRequest requestPOST(final String urlStr, final String dataEncryptedStr) {
        // As with requestGET, the payload is appended to the URL, not sent in the body.
        final Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("data", dataEncryptedStr);
        return HttpRequest.post(urlStr, paramMap, false);
    }
    //endregion end public static HttpRequest requestPOST(final String urlStr, final String dataEncryptedStr)

    //region public static HttpRequest requestDELETE(final String urlStr, final String dataEncryptedStr)
    public static HttpRequest requestDELETE(final String urlStr, final String dataEncryptedStr) {
        // Same query-string layout as requestGET.
        final Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("data", dataEncryptedStr);
        return HttpRequest.delete(urlStr, paramMap, false);
    }
    //endregion end public static HttpRequest requestDELETE(final String urlStr, final String dataEncryptedStr)

    /* endregion GET, POST, DELETE Requests */


    // return the base url
    public static String getBaseURL()
    {
        return System.getProperty("cynerix.base_url", "https://app-server.example");
    }


}  // end class HttpUtil
