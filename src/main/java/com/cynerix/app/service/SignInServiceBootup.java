/*
 * Signs a user in with email and password at the boot-up sign-in endpoint and stores the account
 * on the device when it succeeds. signInUser resets the result fields, encrypts the credentials
 * into a request string, sends it as a GET, and lets the status code and decrypted body pick one
 * outcome. Success saves the user info and badge list and returns true; every other outcome
 * returns false and leaves what it learned in the fields. Callers read those fields through the
 * getters after signInUser returns, and they describe only the latest call.
 */
package com.cynerix.app.service;

import android.app.Activity;

import com.cynerix.app.crypt.CryptUtil;
import com.cynerix.app.http_request.HttpUtil;
import com.cynerix.app.localcache.preference.SharedPrefUtil;
import com.cynerix.app.model.ResponseData;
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

public class SignInServiceBootup {
    /**
     * After a call this holds a server errMsg, a localized auth-failed text, the text from
     * ServiceUtil.isError, the encryption error, or one of the short codes "412", "412-Suspended"
     * and "417".
     */
    private String errorMessage;
    private String multipleDeviceOwner;
    private String multipleDeviceOwnerEmail;
    /**
     * Stays 0 unless the server errMsg is "417_email_not_verified"; it then takes the body's
     * unverifiedSigninUserId, with -1 passed to extractInt as the fallback.
     */
    private int unverifiedSignInUserId;
    /**
     * Copied from the isError result for every response, so callers see a forced-update demand
     * even when sign-in fails.
     */
    private Boolean forceUpdate;


    /**
     * signInUser calls this first, so no value from an earlier attempt is reported for the current
     * one.
     */
    public void init() {
        errorMessage = null;
        multipleDeviceOwner = null;
        multipleDeviceOwnerEmail = null;
        unverifiedSignInUserId = 0;
        forceUpdate = false;
    }


    /**
     * Blocks the calling thread for the network round trip. Returns true only when the status is
     * OK, the decrypted body parses, userAll maps to a ResponseData and the badge step throws
     * nothing.
     */
    public boolean signInUser(Activity activity, String email, String password) {
        init();
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        // A null dataEncodedStr means encryption failed; the else branch then reports its errorMsg
        // and no request is sent.
        CryptUtil.EncryptObject encryptObj = HttpUtil.createRequestEncrypted(params, activity);

        if (encryptObj.dataEncodedStr != null) {
            HttpRequest request = HttpUtil.requestGET(HttpUtil.getBaseURL() + "/user/android_sign_in_bootup_v2", encryptObj.dataEncodedStr);
            int statusCode = request.code();
            String bodyStr = Strings.toString(request.buffer());

            // Check if isError. Update force update flag if necessary
            ServiceUtil.ErrorObject errObj = new ServiceUtil.ErrorObject();
            // Copied before any branch, so forceUpdate and errorMessage are set on every path, the
            // early error return included.
            boolean isError = ServiceUtil.isError(activity, statusCode, bodyStr, errObj);
            forceUpdate = errObj.bForcedUpdate;
            errorMessage = errObj.errorMsg;

            // For errors other than 412, an errMsg in the decrypted JSON replaces the isError
            // text; when parsing gives null or errMsg is absent, that text stays. Example: errMsg
            // "417_email_not_verified" with unverifiedSigninUserId 57 leaves errorMessage
            // "417_email_not_verified", the id 57, and a false result.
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
            // body names the device owner. The status then selects the OK, 412, 417 or
            // other-failure path.
            if (request.ok()) {
                JSONObject responseObjText = null;
                JSONArray jArrBadges = null;
                try {
                    // Any exception here, from decryption, parsing or a cast of userAll or
                    // userBadges to the wrong JSON type, ends in the auth-failed text. Object
                    // counts are recorded before userAll is checked, so they are saved even when
                    // userAll is missing.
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
                    result = gson.fromJson(responseObjText.toJSONString(), ResponseData.class);
                }

                if (result != null) {

                    // User info is stored before the badges, and a later badge failure returns
                    // false without undoing it.
                    ServiceUtil.initUserInfo2(result.getUserInfo(), activity);

                    // Store the user's badges
                    try {
                        // The TypeToken subclass carries ArrayList<UserBadge> as its generic type,
                        // so Gson builds UserBadge elements; a missing userBadges array saves
                        // nothing and sign-in still succeeds.
                        Type listType = new BootupBadgeListType(this).getType();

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
                // A body of exactly "Suspended" becomes "412-Suspended". Any other body is read as
                // JSON naming the owning account; a parse failure sets both owner fields to
                // "unknown" before "412" is stored.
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
                // A 417 arrives here only when isError did not flag it, so only the bare code is
                // stored.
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

    private static class BootupBadgeListType extends TypeToken<ArrayList<UserBadge>> {
        BootupBadgeListType(SignInServiceBootup service) {
        }
    }
}
