package com.cynerix.app.localcache.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynerix.app.model.User;
import com.cynerix.app.model.UserData;
import com.cynerix.app.model.UserInfoLegacy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrolio.util.CrashLogUtil;

import java.lang.reflect.Type;
import java.util.EnumMap;

/**
 * Json objects instead of just primitives
 */

public class SharedPrefJson {

    public static final EnumMap<SharedPrefJson.JsonKey, String> keyNames = buildKeyNames();

    //must call EnumMap.put for every key enum value
    public enum JsonKey {
        MY_USERINFO,
        USER_INFO,
        DUMMY;

        public static JsonKey[] allKeys() {
            JsonKey[] array = {
                    MY_USERINFO,
                    USER_INFO,
                    DUMMY
            };
            return array;
        }
    }


    //----------- key name helpers ----------------
    public static String getKeyName(JsonKey key) {
        if (keyNames != null) {
            return keyNames.get(key);
        } else {
            CrashLogUtil.log(new Exception("null kMap!"));
            //map missing: rebuild it as a safe default
            return buildKeyNames().get(key);
        }
    }


    public static EnumMap<JsonKey, String> buildKeyNames() {
        EnumMap<JsonKey, String> tempMap = new EnumMap<>(JsonKey.class);
        //keys must be unique or there will be run-time errors
        tempMap.put(JsonKey.MY_USERINFO, "json_my_user_info");
        tempMap.put(JsonKey.USER_INFO, "json_user_info");
        // The stored name does not follow the enum name. Saved data is found only by this string,
        // so it must stay unchanged.
        tempMap.put(JsonKey.DUMMY, "json_gift_cards");
        return tempMap;
    }


    //-------------------  public static methods --------------------------------

    public static void deleteUserInfoLegacy(Context context) {
        SharedPrefUtil.deleteEntry(getKeyName(JsonKey.MY_USERINFO), context);
    }

    /**
     * Returns null when nothing is stored under the key. Unlike the flag readers there is no catch
     * here, so malformed JSON makes Gson throw to the caller.
     */
    public static UserInfoLegacy getUserInfoLegacy(Context context) {
        UserInfoLegacy info = null;

        SharedPreferences sharedPref = SharedPrefUtil.getSharedPrefSettings(context);
        String infoStr = sharedPref.getString(getKeyName(JsonKey.MY_USERINFO), null);
        if (infoStr != null) {
            // For a non-generic class this type is the same as UserInfoLegacy.class.
            Type type = new TypeToken<UserInfoLegacy>() {
            }.getType();
            Gson gson = new Gson();
            info = gson.fromJson(infoStr, type);
        }

        return info;
    }

    /**
     * The older screens' user, as the last legacy response gave it. Returns null when nothing is
     * stored.
     */
    public static User getUserInfo(Context context) {
        String infoStr = SharedPrefUtil.getSharedPrefSettings(context).getString(getKeyName(JsonKey.USER_INFO), null);
        if (infoStr == null) {
            return null;
        }
        return new Gson().fromJson(infoStr, User.class);
    }

    /** Also the in-memory copy MyUtil.getUserInfoAll hands out, so every screen sees the new user. */
    public static void saveUserInfo(User user, Context context) {
        SharedPreferences.Editor editor = SharedPrefUtil.getSharedPrefSettings(context).edit();
        editor.putString(getKeyName(JsonKey.USER_INFO), new Gson().toJson(user));
        editor.commit();
        UserData.getInstance().setUserInfo(user);
    }

}
