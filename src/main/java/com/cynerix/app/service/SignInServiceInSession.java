/*
 * Signs a user in with email and password through the in-session sign-in endpoint and stores the
 * account on success. signInInSession clears the result fields, encrypts the credentials, sends
 * them as a GET and branches on the status and decrypted body. Success stores the user info and
 * badges and returns true; otherwise false is returned and the cause sits in fields read through
 * the getters, which reflect only the latest call.
 */
package com.cynerix.app.service;

import android.app.Activity;

import com.cynerix.app.crypt.CryptUtil;
import com.cynerix.app.http_request.HttpUtil;
import com.cynerix.app.localcache.preference.SharedPrefUtil;
import com.cynerix.app.model.ResponseData;
import roboguice.util.Ln;
import com.cynerix.app.model.UserBadge;
import com.cynerix.app.util.LocStringUtil;
import com.cynerix.app.util.ServiceUtil;
import com.cynerix.app.util.Strings;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class SignInServiceInSession {
    /**
     * After a call this holds a server errMsg, a localized auth-failed text, the isError or
     * encryption error text, or a short code "412", "412-Suspended" or "417".
     */
    private String errorMessage;
    private String multipleDeviceOwner;
    private String multipleDeviceOwnerEmail;
    /**
     * Stays 0 unless the server errMsg is "417_email_not_verified"; it then takes
     * unverifiedSigninUserId from the body, with -1 passed as extractInt's fallback.
     */
    private int unverifiedSignInUserId;
    private Boolean forceUpdate;


    public void init() {
        errorMessage = null;
        multipleDeviceOwner = null;
        multipleDeviceOwnerEmail = null;
        unverifiedSignInUserId = 0;
        forceUpdate = false;
    }


    /**
     * Blocking network call. Returns true only for an OK status whose decrypted body parses, has a
     * userAll that maps to ResponseData, and stores its badges without an exception.
     */
    public boolean signInInSession(Activity activity, String email, String password) {
        init();
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        CryptUtil.EncryptObject encryptObj = HttpUtil.createRequestEncrypted(params, activity);

        // Without an encoded string no request is sent; the else branch reports
        // encryptObj.errorMsg instead.
        if (encryptObj.dataEncodedStr != null) {
            HttpRequest request = HttpUtil.requestGET(HttpUtil.getBaseURL() + "/user/android_sign_in_insession_v2", encryptObj.dataEncodedStr);
            Ln.d("Merge Request: %s", request.toString());
            int statusCode = request.code();
            String bodyStr = Strings.toString(request.buffer());

            // Check if isError. Update force update flag if necessary
            ServiceUtil.ErrorObject errObj = new ServiceUtil.ErrorObject();
            boolean isError = ServiceUtil.isError(activity, statusCode, bodyStr, errObj);
            // Set before branching, so even the early error return reports a forced update and the
            // isError text.
            forceUpdate = errObj.bForcedUpdate;
            errorMessage = errObj.errorMsg;

            // Non-412 errors look for an errMsg in the decrypted JSON that overrides the isError
            // text; if parsing gives null or errMsg is absent, the isError text is kept. Example:
            // errMsg "417_email_not_verified" with unverifiedSigninUserId 12 leaves that text, the
            // id 12, and a false result.
            if(isError && statusCode != 412) {
                JSONObject body = ServiceUtil.parseStringToJSON(CryptUtil.decryptResponse(activity, bodyStr));

                if (body != null) {
                    String tempErrMsg = ServiceUtil.extractString("errMsg", null, body);
                    if (tempErrMsg != null) {
                        errorMessage = tempErrMsg;
                        if (errorMessage.equals("417_email_not_verified")) {
                            // Check if there is a user_id
                            int unverifiedSignInUserIdJSON = ServiceUtil.extractInt("unverifiedSigninUserId", -1, body);
                            unverifiedSignInUserId = unverifiedSignInUserIdJSON;
                        }
                    }
                }
                return false;
            }

            // Reached when isError returned false, and for a 412, which isError lists too but whose
            // body names the device owner. The status then picks the OK, 412, 417 or fallback path.
            if (request.ok()) {
                JSONObject responseObjText = null;
                JSONArray jArrBadges = null;
                // An exception from decryption, parsing, or casting userAll or userBadges ends in
                // the auth-failed text. Object counts are recorded before userAll is checked.
                try {
                    String decryptedStr = CryptUtil.decryptResponse(activity, bodyStr);
                    JSONParser parser = new JSONParser();
                    JSONObject responseObj = (JSONObject) parser.parse(decryptedStr);
                    responseObjText = (JSONObject) responseObj.get("userAll");
                    jArrBadges = (JSONArray) responseObj.get("userBadges");
                    ServiceUtil.parseAndRecordObjectCounts(responseObj, activity);
                } catch (Exception e) {
                    errorMessage = LocStringUtil.getErrorAuthFailed(activity);
                    return false;
                }
                ResponseData result = null;
                if (responseObjText != null) {
                    Gson gson = new Gson();
                    // The json-simple object is serialized back to text for Gson; a missing
                    // userAll leaves result null and reaches the auth-failed branch.
                    result = gson.fromJson(responseObjText.toJSONString(), ResponseData.class);
                }

                if (result != null) {

                    // User info is saved before the badges, and a badge failure afterwards returns
                    // false without removing it.
                    ServiceUtil.initUserInfo2(result.getUserInfo(), activity);

                    // Store the user's badges
                    try {
                        // The named TypeToken subclass gives Gson UserBadge as the element type;
                        // when userBadges is missing nothing is saved and sign-in still succeeds.
                        Type listType = new InSessionBadgeListType(this).getType();

                        ArrayList badgeArrayList = null;
                        if (jArrBadges != null) {
                            Gson gsonBadge = new Gson();
                            badgeArrayList = gsonBadge.fromJson(jArrBadges.toJSONString(), listType);
                        }

                        if (badgeArrayList != null) {
                            SharedPrefUtil.saveBadgeList(activity, badgeArrayList);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        errorMessage = LocStringUtil.getErrorAuthFailed(activity);
                        return false;
                    }
                } else {
                    errorMessage = LocStringUtil.getErrorAuthFailed(activity);;
                    return false;
                }
                return true;
            }
            else if(statusCode == 412) {
                // A body of exactly "Suspended" yields "412-Suspended". Otherwise the body is
                // parsed for username and email, both falling back to "unknown" on failure, and
                // "412" is stored.
                String bodyRawDecrypted = CryptUtil.decryptResponse(activity, bodyStr);
                if (bodyRawDecrypted.equals("Suspended")) {
                    errorMessage = "412-Suspended";
                    return false;
                }

                try {
                    JSONParser parser = new JSONParser();
                    JSONObject result = (JSONObject) parser.parse(bodyRawDecrypted);
                    multipleDeviceOwner = (String) result.get("username");
                    multipleDeviceOwnerEmail = (String) result.get("email");
                    result.get("email");
                } catch (Exception e) {
                    multipleDeviceOwner = "unknown";
                    multipleDeviceOwnerEmail = "unknown";
                }
                errorMessage = "412";
                return false;
            } else if(statusCode == 417) {
                errorMessage = "417";
                return false;
            }
            else {
                errorMessage = LocStringUtil.getErrorAuthFailed(activity);
                return false;
            }
        }
        else {
            errorMessage = encryptObj.errorMsg;
            return false;
        }
    }

    public String getErrorMessage() { return errorMessage; }
    public int getUnverifiedSignInUserId() { return unverifiedSignInUserId; }
    public String getMultipleDeviceOwner() {
        return multipleDeviceOwner;
    }
    public String getMultipleDeviceOwnerEmail() {
        return multipleDeviceOwnerEmail;
    }
    public Boolean getForceUpdate() {
        return forceUpdate;
    }

    private static class InSessionBadgeListType extends TypeToken<ArrayList<UserBadge>> {
        InSessionBadgeListType(SignInServiceInSession service) {
        }
    }
}
