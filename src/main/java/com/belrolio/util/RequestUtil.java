/*
 * Builds the request parameters and runs the HTTP calls of the library. initDefaultParams gathers
 * user, app and device fields into a string map wrapped in PopulateInfo. buildRequestParams turns
 * an encrypted payload plus two of its original fields into the three query parameters that
 * requestLibGET and requestLibPOST send. Each response comes back as a ReqObject, which
 * extractJsonObject decrypts and parses and isSuccess or isSuccess2 judge.
 */
package com.belrolio.util;

import android.content.Context;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.belrolio.core.LibResource;
import com.belrolio.crypt.CryptUtil;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.localcache.LibSharedPrefString;
import com.belrolio.model.MyJson;
import com.belrolio.model.UserLibInfo;
import com.belrolio.sdk.MixpanelUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class RequestUtil {

    private RequestUtil() { }
    public static final int CUSTOM_DEFAULT_RESPONSE = -1;
    public static final int CUSTOM_GOOGLESERVICE_ACCESS = -2;

    /**
     * The map has exactly three keys. data holds the already encoded payload, data_0 is the app
     * name plus "_android_" plus version_name, and data_1 comes from buildUserTransId. For
     * example, app name "Demo" and version "1.2" give "Demo_android_1.2", and a missing
     * version_name gives "Demo_android_null" through string concatenation.
     */
    public static Map buildRequestParams(CryptUtil.EncryptInfo eInfo, Context context) {
        String dataEncodedStr = eInfo.dataEncodedStr;

        String applicationName = LibResource.getAppName(context) + "_" + "android" + "_";

        String versionNameParam = applicationName + eInfo.origDataInput.get("version_name");
        String userTransId = buildUserTransId(eInfo.origDataInput);

        Map data = new HashMap();
        data.put("data", dataEncodedStr);
        data.put("data_0", versionNameParam);
        data.put("data_1", userTransId);

        return data;
    }

    /**
     * Null values are skipped, so a missing field leaves the key absent instead of mapping it to
     * null.
     */
    public static void addParam(String key, String value, Map<String,String> data) {
        if (value != null) {
            data.put(key, value);
        }
    }

    /**
     * Joins the two fields with an underscore, so "42" and "req_ab" give "42_req_ab". A missing
     * field appears as the text "null", and a non-string value throws ClassCastException at the
     * cast.
     */
    public static String buildUserTransId(Map data) {
        String user_id = (String) data.get("user_id");
        String req_trans_id = (String) data.get("req_trans_id");

        String userTransId = "" + user_id;
        userTransId += "_";
        userTransId += req_trans_id;
        return userTransId;
    }

    /**
     * The id is "req_" followed by a random number between the two fixed bounds, converted with
     * bases 10 and 28. The current time in whole seconds, converted with bases 10 and 24, is
     * appended with no separator.
     */
    public static String generateReqId() {
        int reqRandomNum = MyMathUtil.getRanomInt(13824,331775);
        String reqRandomStr = MyMathUtil.convertFromBaseToBase(Integer.toString(reqRandomNum), 10, 28);

        // Milliseconds are divided by 1000.0 and rounded to the nearest second, so 12345678 ms
        // becomes 12345.678 and then 12346.
        double curTimeSec = TimeUtil.getCurrentTimeMs() / 1000.0;
        curTimeSec = Math.round(curTimeSec);
        String timeStr = MyMathUtil.convertFromBaseToBase(Long.toString((long) curTimeSec),10,24);

        String uniqueReqName = "req_";
        uniqueReqName += reqRandomStr;
        uniqueReqName += timeStr;
        return uniqueReqName;
    }

    /**
     * Returns a new map and leaves both inputs unchanged; on a duplicate key the value from data1
     * wins.
     */
    public static Map<String,String> combineData(Map<String,String> data0, Map<String,String> data1) {
        Map<String,String> fullRequestData = new HashMap<>(data0);
        fullRequestData.putAll(data1);
        return fullRequestData;
    }

    /**
     * decryptResponse runs outside the try block, so its exceptions reach the caller. A parse
     * failure returns null, and so does JSON whose top level is not an object, because the cast
     * then throws.
     */
    public static JSONObject extractJsonObject(String str) {
        String desPost = CryptUtil.decryptResponse(str);
        JSONParser p = new JSONParser();
        try {
            return (JSONObject) p.parse(desPost);
        } catch (Exception jsonE) {}
        return null;
    }

    /**
     * A wrapper is returned even when parsing failed and the inner object is null; isSuccess2
     * checks for that case.
     */
    public static MyJson.MyJsonObject extractMyJsonObject(String str) {
        JSONObject jsonObject = extractJsonObject(str);
        return new MyJson.MyJsonObject(jsonObject);
    }

    /**
     * Uses the JVM system property belrolio.base_url when it is set, otherwise the built-in
     * default; the context is not read.
     */
    public static String getLibBaseURL(Context context) {
        return System.getProperty("belrolio.base_url", "https://api.service.example");
    }

    public static class ReqObject {
        public final int respCode;
        public final String bufferStr;
        public ReqObject(int respCode, String bufferStr) {
            this.respCode = respCode;
            this.bufferStr = bufferStr;
        }
    }

    /**
     * User fields are added only when stored user info exists, and addParam drops null values, so
     * device data that is not available simply leaves its key out. The result always reports
     * success with no error type or message.
     */
    public static PopulateInfo initDefaultParams(Context context) {
        Map<String,String> dataInput = new HashMap<>();
        String errorType = null;
        String errorMsg = null;

        UserLibInfo userLibInfo = LibSharedPrefJson.getUserInfo(context);
        if (userLibInfo != null) {
            addParam("secure_auth_value_1", userLibInfo.secureAuthVal1, dataInput);
            addParam("client_user_id", userLibInfo.clientUserId, dataInput);
            addParam("user_id", String.valueOf(userLibInfo.userId), dataInput);
            addParam("mixpanel_id_user", userLibInfo.getMixPanelId(), dataInput);
        }

        addParam("application_name",LibResource.getAppName(context),dataInput);
        addParam("mixpanel_id_sdk",MixpanelUtil.getDistinctId(context),dataInput);
        addParam("client_pkg_name",context.getPackageName(),dataInput);
        addParam("location_enabled_app", Boolean.toString(MyLocationUtil.isLocationEnabledAppSpecific(context)), dataInput);
        addParam("location_enabled_global", Boolean.toString(MyLocationUtil.isLocationEnabledGlobal(context)), dataInput);
        addParam("pushnotif_enabled", Boolean.toString(DeviceUtil.checkIsNotificationEnabled(context)), dataInput);
        LibSharedPrefString.StringKey googleAdvId_Key = LibSharedPrefString.StringKey.CURRENT_GOOGLE_ADVID;
        // The stored advertising id is read here, before it is overwritten further down, so the
        // comparison below sees the value saved by the previous call.
        String oldGoogleAdvId = LibSharedPrefString.getPrefString(googleAdvId_Key, context);
        DeviceUtil.GoogleAdInfo googleInfo = DeviceUtil.getGoogleAdvInfo(context);
        addParam("google_adv_id", googleInfo.googleAdvId, dataInput);
        addParam("limit_adtracking_enabled", googleInfo.isLImitAdTrackingStr, dataInput);

        addParam("android_id", DeviceUtil.determineAndroidId(context), dataInput);
        addParam("device_name",DeviceUtil.getDeviceName(),dataInput);
        addParam("mac", DeviceUtil.determineMacAddress(context), dataInput);
        addParam("version_name", DeviceUtil.determineAppVersion(context), dataInput);
        addParam("version_code",DeviceUtil.determineBuildNumberStr(context),dataInput);
        addParam("client_platform", "android", dataInput);

        addParam("imei", DeviceUtil.determineIMEI(context), dataInput);
        addParam("imsi", DeviceUtil.determineIMSI(context), dataInput);
        addParam("esn_1", DeviceUtil.determineESN1(), dataInput);
        addParam("esn_2", DeviceUtil.determineESN2(), dataInput);

        addParam("locale_country",DeviceUtil.determineLocaleCountry(context),dataInput);
        addParam("language",DeviceUtil.determineLanguage(context),dataInput);

        // DISPLAY
        DeviceUtil.ScreenDimInfo screenDim = DeviceUtil.getScreenInfo(context);
        addParam("device_dpi", screenDim.densityDpiStr, dataInput);
        addParam("screen_width",screenDim.widthPixelsStr,dataInput);
        addParam("screen_height", screenDim.heightPixelsStr, dataInput);

        addParam("device_brand",DeviceUtil.determineBrand(),dataInput);
        addParam("device_model", DeviceUtil.determineModel(), dataInput);
        addParam("device_os_version",DeviceUtil.determineOSVersion(),dataInput);
        addParam("device_manuf", DeviceUtil.determineManufacturer(),dataInput);

        addParam("wifi_enabled", DeviceUtil.determineWifiStr(context), dataInput);
        addParam("carrier", StringUtil.encodeString(DeviceUtil.getCarrierName(context)), dataInput);

        String pushToken = LibSharedPrefString.getPrefString(LibSharedPrefString.StringKey.PUSH_TOKEN, context);
        addParam("pushnotif_token", pushToken, dataInput);

        // A fresh transaction id is made on every call; getReqTransId and buildUserTransId read it
        // back from this map.
        String req_trans_id = RequestUtil.generateReqId();
        addParam("req_trans_id",req_trans_id,dataInput);

        LibSharedPrefString.setString(googleAdvId_Key, googleInfo.googleAdvId, context);
        // The id counts as changed when nothing was stored yet or the stored value differs. For
        // example, stored "A" and current "B" store "B" as current and "A" as previous, so
        // prev_google_advId is "A". If both are "B", the previous entry keeps whatever an earlier
        // change left there.
        boolean is_googleAdvId_Diff =  oldGoogleAdvId == null || oldGoogleAdvId.equals(googleInfo.googleAdvId) == false;
        if (is_googleAdvId_Diff) {
            LibSharedPrefString.setString(LibSharedPrefString.StringKey.PREVIOUS_GOOGLE_ADVID,oldGoogleAdvId,context);
        }

        String prevGoogleAdvId = LibSharedPrefString.getPrefString(LibSharedPrefString.StringKey.PREVIOUS_GOOGLE_ADVID, context);
        addParam("prev_google_advId", prevGoogleAdvId, dataInput);

        return new PopulateInfo(true, dataInput, errorType, errorMsg);
    }

    public static ReqObject requestLibGET(String url, CryptUtil.EncryptInfo encryptInfo, Context context) {
        // The parameters go into the URL query string without extra encoding, because the third
        // argument is false. code() sends the request and waits for the status, and buffer() then
        // reads the body.
        HttpRequest hReq = HttpRequest.get(url, RequestUtil.buildRequestParams(encryptInfo, context),false);
        int responseCode = hReq.code();
        String bufferStr = StringUtil.toString(hReq.buffer());
        return new ReqObject(responseCode,bufferStr);
    }

    public static ReqObject requestLibPOST(String url, CryptUtil.EncryptInfo encryptInfo, ArrayList<MyFileInfo> myFileList, Map<String,String> bodyData,
                                            Context context) {
        HttpRequest hReq = HttpRequest.post(url,RequestUtil.buildRequestParams(encryptInfo, context),false);
        if (myFileList != null) {

            // Every file is sent under the same part name file_img, so the server receives
            // repeated parts with one name.
            for (int s=0; s<myFileList.size(); s++) {

                MyFileInfo myFile = myFileList.get(s);
                hReq.part("file_img",myFile.fileName, myFile.mimeType, myFile.fileStream);
            }
        }

        if (bodyData != null) {
            // The body map is serialized to JSON with Gson and encrypted as a single string before
            // it is sent in the body_data_1 part.
            Gson gson = new Gson();
            String bodyDataStrEncrypted = CryptUtil.encryptString(gson.toJson(bodyData));
            hReq.part("body_data_1", bodyDataStrEncrypted);
        }
        // code() closes the multipart output and sends the request, so every part must be added
        // before this call.
        int responseCode = hReq.code();
        String bufferStr = StringUtil.toString(hReq.buffer());
        return new ReqObject(responseCode,bufferStr);
    }


    public static class PopulateInfo {
        public final boolean bSuccess;
        public final Map dataInput;
        public final String errorType;
        public final String errorMsg;
        public PopulateInfo(boolean bSuccess, Map<String,String> dataInput, String errorType, String errorMsg) {
            this.bSuccess = bSuccess;
            this.dataInput = dataInput;
            this.errorType = errorType;
            this.errorMsg = errorMsg;
        }

        /**
         * Writes into the same map that getDataInput returns, so callers see every added entry;
         * null values are ignored.
         */
        public void addReqParam(String key, String value) {
            if (value != null) {
                dataInput.put(key, value);
            }
        }

        public Map<String,String> getDataInput() {
            return this.dataInput;
        }

        public String getGoogleAdvId() {
            return (String) this.dataInput.get("google_adv_id");
        }

        public String getReqTransId() {
            return (String) this.dataInput.get("req_trans_id");
        }
    }

    /**
     * Only fileName, mimeType and fileStream are read by requestLibPOST.
     */
    public static class MyFileInfo {
        public final android.net.Uri mUri;
        public final String fileName;
        public final long fileSizeBytes;
        public final String mimeType;
        public final InputStream fileStream;
        public MyFileInfo(android.net.Uri mUri, String fileName, long fileSizeBytes, String mimeType, InputStream fileStream) {
            this.mUri = mUri;
            this.fileName = fileName;
            this.fileSizeBytes = fileSizeBytes;
            this.mimeType = mimeType;
            this.fileStream = fileStream;
        }
    }

    /**
     * Success needs a status of 200 or 201 and a parsed JSON object; any other code, or a null
     * object, counts as failure.
     */
    public static boolean isSuccess(int responseCode, JSONObject jsonInfo) {
        if ((responseCode != HttpURLConnection.HTTP_OK && responseCode != 201) || jsonInfo == null) {
            return false;
        }
        return true;
    }

    /**
     * This follows the same rule as isSuccess, but the null test is on the wrapped object, so
     * jsonInfo itself must not be null.
     */
    public static boolean isSuccess2(int responseCode, MyJson.MyJsonObject jsonInfo) {
        if ((responseCode != HttpURLConnection.HTTP_OK && responseCode != 201) || jsonInfo.simpleJsonObject == null) {
            return false;
        }
        return true;
    }

}
