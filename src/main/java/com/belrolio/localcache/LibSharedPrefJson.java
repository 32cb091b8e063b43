/*
 * Stores the user info object as one JSON string in shared preferences, using Gson to convert in
 * both directions. Saving also copies the client user id into LibSharedPrefString under
 * CLIENT_USERID. saveUserInfo1 and saveUserJsonInfo both route through saveUserInfo, while
 * deleteUserInfo removes only the JSON entry. getUserInfo returns null when nothing usable is
 * stored.
 */
package com.belrolio.localcache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrolio.model.MyJson;
import com.belrolio.model.UserLibInfo;

import java.lang.reflect.Type;
import java.util.EnumMap;

/**
 * Shared Preference for JSON-type (sub values) String keys
 */
public class LibSharedPrefJson {
    public static final String TAG = "LibSharedPrefJson";
    public static final EnumMap<JsonKey, String> keyNames = buildKeyMap();

    /**
     * Must be a value existing in keyNames EnumMap.
     */
    public static String getPrefKey(JsonKey inJsonKey) {
        if (keyNames != null) {
            return keyNames.get(inJsonKey);
        } else {
            return (String) buildKeyMap().get(inJsonKey);
        }
    }

    public static EnumMap buildKeyMap() {
        EnumMap<JsonKey, String> enumMap = new EnumMap<JsonKey, String>(JsonKey.class);
        enumMap.put(JsonKey.MY_USERINFO, "json_my_user_info");
        return enumMap;
    }

    public static void saveUserInfo(UserLibInfo userInfo, Context context) {
        // A null user is skipped here. So if the parse in saveUserJsonInfo yields null, both the
        // stored JSON and the client user id stay unchanged.
        if (userInfo == null) {
            Log.e(TAG, "userInfo is null. Skip save.");
            return;
        }
        SharedPreferences sharedPreferences = LibSharedPrefUtil.getSharedPrefSettings(context);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        String json = new Gson().toJson(userInfo);
        sharedPreferencesEditor.putString(getPrefKey(JsonKey.MY_USERINFO), json);
        // apply writes the JSON asynchronously, while setString below uses commit, so the client
        // user id may reach disk before the JSON does.
        sharedPreferencesEditor.apply();
        LibSharedPrefString.setString(LibSharedPrefString.StringKey.CLIENT_USERID, userInfo.clientUserId, context);

    }

    public static void deleteUserInfo(Context context) {
        LibSharedPrefUtil.deleteEntry(getPrefKey(JsonKey.MY_USERINFO), context);
    }

    public static UserLibInfo getUserInfo(Context context) {
        SharedPreferences sharedPreferences = LibSharedPrefUtil.getSharedPrefSettings(context);
        String testObjString = sharedPreferences.getString(getPrefKey(JsonKey.MY_USERINFO), null);
        // A key never written and a stored literal "null" text both mean no user info.
        if (testObjString == null || testObjString.equals("null")) {
            return null;
        }
        // The TypeToken gives Gson the target type for deserialising, which here is the
        // UserLibInfo class.
        Type userInfoType = new TypeToken<UserLibInfo>() {
        }.getType();
        return new Gson().fromJson(testObjString, userInfoType);
    }

    public enum JsonKey {
        MY_USERINFO;

        public static JsonKey[] getAll() {
            return new JsonKey[]{
                    MY_USERINFO
            };
        }
    }

    /**
     * Same as saveUserInfo.
     */
    public static void saveUserInfo1(UserLibInfo userInfo, Context context) {
        saveUserInfo(userInfo, context);
    }

    /**
     * Parses the JSON object and saves it with saveUserInfo.
     */
    public static void saveUserJsonInfo(MyJson.MyJsonObject userInfoObj, Context context) {
        UserLibInfo userLibInfo = UserLibInfo.parseUserInfo(userInfoObj);
        saveUserInfo(userLibInfo, context);
    }
}
