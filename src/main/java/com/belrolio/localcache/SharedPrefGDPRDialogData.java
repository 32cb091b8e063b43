/*
 * Persists a single GDPRDialogData as a JSON string in shared preferences, under the preference
 * name mapped to DialogKey.GDPR_DIALOG. saveDialogData serializes with Gson and commits
 * synchronously, and getDialogData reads the string back and deserializes it, so both must agree
 * on the GDPRDialogData shape.
 */
package com.belrolio.localcache;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrolio.model.GDPRDialogData;

import java.lang.reflect.Type;
import java.util.EnumMap;

public class SharedPrefGDPRDialogData {
	
	
	/*===========================================================================================================================
	 * Type definition and key strings for each type.
	 */
	public static enum DialogKey {
		GDPR_DIALOG;
		
		public static DialogKey[] allKeys() {
			return new DialogKey[] { GDPR_DIALOG };
		}
	}
	public static final EnumMap<DialogKey, String> keyStrings = buildKeyStrings();
	public static EnumMap<DialogKey, String> buildKeyStrings() {
		EnumMap<DialogKey, String> map = new EnumMap<SharedPrefGDPRDialogData.DialogKey, String>(DialogKey.class);
		map.put(DialogKey.GDPR_DIALOG, "group_strings_gdpr_dialog");
		return map;
	}
	/**
	 * keyStrings is normally set during class initialization; the rebuild branch runs only if this
	 * is called before that assignment.
	 */
	public static String getKeyString(DialogKey type) {
		if (keyStrings != null) {
			return keyStrings.get(type);
		} else {
			return buildKeyStrings().get(type);
		}
	}
	
	public static void deleteUnused(Context context) {
		
	}
	
	/*===========================================================================================================================
	 * Methods to get and set String-type items directly
	 */
	public static GDPRDialogData getDialogData(Context appContext) {
		SharedPreferences prefs = LibSharedPrefUtil.getSharedPrefSettings(appContext);
		// When nothing was saved the string is null, and Gson's fromJson returns null for null
		// input, so callers get null rather than an exception.
		String jsonString = prefs.getString(getKeyString(DialogKey.GDPR_DIALOG), null);			
		Gson gson = new Gson();
		Type type = new TypeToken<GDPRDialogData>(){}.getType();
		return gson.fromJson(jsonString, type);
	}
	
	public static void saveDialogData(GDPRDialogData data, Context appContext) {
		Gson gson = new Gson();
		String jsonString = gson.toJson(data);
		SharedPreferences.Editor e = LibSharedPrefUtil.getSharedPrefSettings(appContext).edit();
		e.putString(getKeyString(DialogKey.GDPR_DIALOG), jsonString);
		e.commit();
	}
}
