/*
 * Turns server HTTP responses into app state and user-facing errors. isError decrypts a body and
 * maps the status code onto an ErrorObject, and parseErrorData fills one from an error body.
 * handleError or handleBootupError then picks a toast, dialog or forced-update screen from the
 * object's respCode and errorKarmaType. The extract and parse helpers read json-simple objects and
 * turn most failures into a default, a null or a shorter list. The record methods write counts and
 * user info into shared preferences and pass old and new values to GlobalVarUtil.
 */
package com.cynerix.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import com.cynerix.app.R;
import com.cynerix.app.crypt.CryptUtil;
import com.cynerix.app.localcache.preference.SharedPrefJson;
import com.cynerix.app.localcache.preference.SharedPrefString;
import com.cynerix.app.localcache.preference.SharedPrefUtil;
import com.cynerix.app.model.BadgeGeneralInfo;
import com.cynerix.app.model.BadgeRowDisplayInfo;
import com.cynerix.app.model.OfferData;
import com.cynerix.app.model.ResponseData;
import com.cynerix.app.model.User;
import com.cynerix.app.model.UserBadge;
import com.cynerix.app.sdk.CrashUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ServiceUtil
{
	private static final String logTag = ServiceUtil.class.getSimpleName();
	/**
	 * Private so the class is used only through its static methods.
	 */
	private ServiceUtil()
	{
		
	}
	
	/**
	 * Stores the "ipAddress" string from a response; a missing key or a non-string value leaves
	 * the stored address unchanged.
	 */
	public static void parseAndRecordIPAddress(JSONObject jsonObject, Activity activity)
	{
		String ipAddress = null;

		try
		{
			ipAddress = (String)jsonObject.get("ipAddress");
		}
		catch (Exception e) { /* do nothing. already null */ }

		if(ipAddress != null)
		{
			SharedPrefString.setString(SharedPrefString.StringKey.IP_ADDRESS, ipAddress, activity);
		}
	}
	
	/**
	 * Reads four counts from the response, stores those present, then passes each play and quiz
	 * counter's before and after values to GlobalVarUtil. The old values must be read before the
	 * commit below, or both sides of each comparison would be the new number.
	 */
	public static void parseAndRecordObjectCounts(JSONObject jsonObject, Context context)
	{
		// getting old values
		int oldPlayCount = SharedPrefUtil.getNewPlayCount(context);
		int oldPlayPoints = SharedPrefUtil.getNewPlayPoints(context);
		int oldQuizCount = SharedPrefUtil.getNewQuizCount(context);
		
		// setting new values
		SharedPreferences settings = SharedPrefUtil.getSharedPrefSettings(context);
		SharedPreferences.Editor editor = settings.edit();
		
		int quizCount = -1;
		int msgCount = -1;
		int playCount = -1;
		int playPoints = -1;
		
		try
		{
			// json-simple parses whole numbers as Long, so the cast works for them. A missing key
			// throws on intValue and a fractional or text value fails the cast; both leave -1.
			quizCount = ((Long) jsonObject.get("quizCount")).intValue();
		}
		catch (Exception e) {/* do nothing. already set to -1 */}
		
		try
		{
			msgCount = ((Long) jsonObject.get("msgCount")).intValue();
		}
		catch (Exception e) {/* do nothing. already set to -1 */}
		
		try
		{
			playCount = ((Long) jsonObject.get("playCount")).intValue();
		}
		catch (Exception e) {/* do nothing. already set to -1 */}
		
		try
		{	
			playPoints = ((Long) jsonObject.get("playPoints")).intValue();
		}
		catch(Exception e) {/* do nothing. already set to -1 */}
		
		//record values
		try
		{
			// -1 means the value was not found. If it's -1, don't do anything.
			if(quizCount != -1)
			{
				// Because -1 is the not-found marker, a -1 sent by the server is never stored.
				editor.putInt("new_quiz_count", quizCount);
			}
			if(msgCount != -1)
			{
				editor.putInt("new_message_count", msgCount);
			}
			if(playCount != -1)
			{
				editor.putInt("new_play_count", playCount);
			}
			if(playPoints != -1)
			{
				editor.putInt("new_play_points", playPoints);
			}
			editor.commit();
		}
		catch(Exception e)
		{
			//do nothing. keep the old number.
		}

		// Re-read after the commit so the handlers get what was stored; a count absent from the
		// response compares equal to its old value. The message count is stored but not passed on.
		int newPlayCount = SharedPrefUtil.getNewPlayCount(context);
		int newPlayPoints = SharedPrefUtil.getNewPlayPoints(context);
		int newQuizCount = SharedPrefUtil.getNewQuizCount(context);
		
		GlobalVarUtil.handleBIncreasePlayCount(oldPlayCount, newPlayCount);
		GlobalVarUtil.handleIncreasePlayPoints(oldPlayPoints, newPlayPoints);
		GlobalVarUtil.handleBIncreaseQuiz(oldQuizCount, newQuizCount);
	}
	
	/**
	 * Saves newUserInfo and compares it with the previously stored user to detect a new login and
	 * a balance change.
	 */
	public static void initUserInfo2(User newUserInfo, Context context)
	{	
		// Read before saveUserInfo below, which would otherwise overwrite the value being
		// compared.
		User oldUserInfo = SharedPrefJson.getUserInfo(context);
		
		SharedPrefJson.saveUserInfo(newUserInfo, context);
		
		boolean bSameUser = false;
		
		if(oldUserInfo != null && newUserInfo != null)
		{
			try
			{
				// A null profile or username throws here and is logged, leaving bSameUser false,
				// so the call counts as a new login.
				bSameUser = oldUserInfo.getProfile().getUsername().equals(newUserInfo.getProfile().getUsername());
			}
			catch (Exception e)
			{
				CrashUtil.log(e);
			}
		}
		
		//if they are not the same user, then this is a new login.
		if(!bSameUser)
		{
			// Only a different or non-comparable user changes the flag, and always to false; for
			// the same user the flag keeps whatever value it had.
			GlobalVarUtil.setAllowIncrease(bSameUser);
		}

		// The balance change is passed on only when both users exist, so never on the first save.
		if(oldUserInfo != null && newUserInfo != null)
		{
			try
			{
				GlobalVarUtil.handleBIncreaseBalance(oldUserInfo.getCurrentBalance(), newUserInfo.getCurrentBalance());
			}
			catch(Exception e)
			{
				//do nothing.
			}
		}
	}
	
	/**
	 * Stores the user without comparing it to the previous one, so GlobalVarUtil is told of no
	 * change.
	 */
	public static void initUserInfo1(User userInfo, Activity activity)
	{	
		SharedPrefJson.saveUserInfo(userInfo, activity);
	}
	
	/**
	 * Marks each id for display through BadgeUtil; a null list does nothing.
	 */
	public static void setShouldShowBadges(ArrayList<String> aBadgeIds)
	{
		if(aBadgeIds != null)
		{
			for(int i = 0; i < aBadgeIds.size(); i++)
			{
				BadgeUtil.enableShouldShowBadge(aBadgeIds.get(i));
			}
		}
	}
	
	/**
	 * Copies the string array under tagName. A missing tag gives an empty list, and a non-string
	 * element ends the copy there, e.g. ["a","b",7,"c"] gives ["a","b"].
	 */
	public static ArrayList<String> extractNewBageStrIds(String tagName, JSONObject jsonObject)
    {
    	ArrayList<String> retList = new ArrayList<String>();
    	try
	   	{
			JSONArray badgeIdArr = (JSONArray) jsonObject.get(tagName);
			for(int i = 0; i < badgeIdArr.size(); i++)
			{
				retList.add((String)badgeIdArr.get(i));
			}
	   	}
    	catch (Exception e)
		{
    		/* failed? return what was collected so far. */
		}
    	return retList;
    }
	
	

	/**
	 * Returns true when respCode is an HTTP error listed in setErrorFromHttpCode, with
	 * errObj.errorMsg set for display. When decryptResponse returns null, the raw body is used
	 * instead.
	 */
	public static boolean isError(Activity activity, int respCode, String data, ErrorObject errObj)
	{
		String decryptedData = CryptUtil.decryptResponse(activity, data);
		
		if(decryptedData != null)
		{
			data = decryptedData;
		}
		
		return setErrorFromHttpCode(activity, respCode, data, errObj);
	}
	
	/**
	 * Only codes without a case, such as 200 or 418, reach default, which clears errorMsg and
	 * returns false; every listed code breaks out and returns true. The body becomes the message
	 * only for 400 and 500, and other codes use a string resource.
	 */
	private static boolean setErrorFromHttpCode(Activity activity, int respCode, String data, ErrorObject errObj)
	{
		switch(respCode)
		{
			default:
			{
				errObj.errorMsg = null;
				return false;
			}
			case HttpURLConnection.HTTP_BAD_REQUEST:
			{
				if(data == null || data.equals(""))
				{
					errObj.errorMsg = activity.getResources().getString(R.string.ERROR_http_bad_request);
				}
				else
				{
					errObj.errorMsg = data;
				}
				break;
			}
			case HttpURLConnection.HTTP_UNAUTHORIZED:
			{
				errObj.errorMsg = activity.getResources().getString(R.string.ERROR_http_unauthorized, "support@rewards-app.example");
				break;
			}
			case HttpURLConnection.HTTP_FORBIDDEN:
			{
				errObj.errorMsg = activity.getResources().getString(R.string.ERROR_http_forbidden);
				break;
			}
			case HttpURLConnection.HTTP_NOT_FOUND:
			{
				errObj.errorMsg = activity.getResources().getString(R.string.ERROR_http_not_found);
				break;
			}
			case HttpURLConnection.HTTP_BAD_METHOD:
			{
				errObj.errorMsg = activity.getResources().getString(R.string.ERROR_http_method_not_allowed);
				break;
			}
			case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
			{
				errObj.errorMsg = activity.getResources().getString(R.string.ERROR_http_not_accepable);
				break;
			}
			case HttpURLConnection.HTTP_CLIENT_TIMEOUT: //request timeout
			{
				errObj.errorMsg = activity.getResources().getString(R.string.ERROR_http_request_timeout);
				break;
			}
			// For 409 the body is read as JSON with a boolean "forceUpdate", and errorMsg becomes
			// the literal "409" rather than display text. A body that isn't JSON, or that lacks
			// forceUpdate (unboxing null throws), lands in the catch and still gives "409" with
			// bForcedUpdate false. An empty body gets the conflict string resource instead.
			case HttpURLConnection.HTTP_CONFLICT:
			{
				boolean forceUpdate = false;
				try
				{
					if(data != null && !data.equals(""))
					{
						JSONObject jsonObject = (JSONObject) new JSONParser().parse(data);
						jsonObject.get("conflict");
						forceUpdate = (Boolean) jsonObject.get("forceUpdate");
						
						errObj.errorMsg = "409";
						errObj.bForcedUpdate = forceUpdate;
					}
					else
					{
						errObj.errorMsg = activity.getResources().getString(R.string.ERROR_http_conflict);
					}
				}
				catch(Exception e)
				{	
					errObj.errorMsg = "409";
					errObj.bForcedUpdate = false;
				}
				break;
			}
			case HttpURLConnection.HTTP_PRECON_FAILED:
			{
				errObj.errorMsg = activity.getResources().getString(R.string.ERROR_http_precondition_failed);
				break;
			}
			case HttpURLConnection.HTTP_INTERNAL_ERROR:
			{
				if(data == null || data.equals(""))
				{
					errObj.errorMsg = activity.getResources().getString(R.string.ERROR_http_internal_server_error);
				}
				else
				{
					errObj.errorMsg = data;
				}
				break;
			}
			case HttpURLConnection.HTTP_BAD_GATEWAY:
			{
				errObj.errorMsg = activity.getResources().getString(R.string.ERROR_http_bad_gateway);
				break;
			}
			case HttpURLConnection.HTTP_NOT_IMPLEMENTED:
			{
				errObj.errorMsg = activity.getResources().getString(R.string.ERROR_http_not_implemented);
				break;
			}
			case HttpURLConnection.HTTP_UNAVAILABLE:
			{
				errObj.errorMsg = activity.getResources().getString(R.string.ERROR_http_service_unavailable);
				break;
			}
			case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
			{
				errObj.errorMsg = activity.getResources().getString(R.string.ERROR_http_gateway_timeout, "support@rewards-app.example");
				break;
			}
		}
		
		return true;
	}

	/**
	 * Re-serialises the json-simple object and lets Gson map it onto ResponseData by field name;
	 * Gson ignores keys without a matching field. Null in, null out.
	 */
	public static ResponseData initRespDataFromUserAll(JSONObject jsonObject)
	{
		if(jsonObject != null)
		{
			Gson gson = new Gson();
			String responseJsonStr = jsonObject.toJSONString();
			return gson.fromJson(responseJsonStr, ResponseData.class);
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * This is the error handling for Activity. Shows the error to the user.
	 * @param errObj
	 * @param activity
	 */
	public static void handleError(ErrorObject errObj, Activity activity)
	{
		// An answer that arrives after its screen left the activity has nowhere to show.
		if(activity == null)
		{
			return;
		}
		// respCode -2 opens the generic error dialog with view id 0, and its OK finishes the
		// activity. Otherwise a null errorKarmaType shows the server message as a toast, or the
		// general connection text when the message is blank. The forced-update type opens the
		// critical update screen, and any other type shows a fixed toast.
		int respCode = errObj.respCode;
		String errorMsg = errObj.errorMsg;
		
		if(respCode == -2)
		{
			int emptyStr = 0;
			LaunchUtil.showGenericErrorMessage(emptyStr, errObj, new GenericErrorClickListener(activity), activity);
		}
		else
		{
			if(errObj.errorKarmaType == null)
			{
				if(errorMsg != null && !errorMsg.trim().equals(""))
				{
					MyUtil.showContextToast(errorMsg, activity);
				}
				else
				{	
					MyUtil.showContextToast(LocStringUtil.getErrorGeneralConnection(activity), activity);
				}
			}
			else
			{
				if(errObj.errorKarmaType.equals("error_karma_forced_update"))
				{
					ViewUtil.showCriticalUpdate(errObj.forceUpdateTitle, errObj.forceUpdateMsg, errObj.forceUpdateLinkUrl, activity);
					return;
				}
				else
				{
					MyUtil.showActivityToast(activity, "Something went wrong on client - 2");
					return;
				}
			}
		}
	}
	/**
	 * This is the error handling for boot up threads. 
	 *   Will show force update, no internet msg or a generic error msg.
	 * @param viewId
	 * @param errObj
	 * @param retryListener
	 * @param okListener
	 * @param activity
	 */
	public static void handleBootupError(int viewId, ErrorObject errObj, DialogInterface.OnClickListener retryListener, DialogInterface.OnClickListener okListener, Activity activity)
	{
		// -1 is also ErrorObject's starting value, so an object whose code was never set shows the
		// no-internet message with the retry listener. activity must be non-null here: handleError
		// checks it, this method does not.
		if(errObj.respCode == -1)
		{
			LaunchUtil.showNoInternetMessage(viewId, errObj.respCode, retryListener, activity);
		}
		else
		{
			if(errObj.errorKarmaType == null)
			{
				LaunchUtil.showGenericErrorMessage(viewId, errObj, okListener, activity);
				return;
			}
			else
			{
				if(errObj.errorKarmaType.equals("error_karma_forced_update"))
				{
					ViewUtil.showCriticalUpdate(errObj.forceUpdateTitle, errObj.forceUpdateMsg, errObj.forceUpdateLinkUrl, activity);
					return;
				}
				else
				{
					MyUtil.showActivityToast(activity, "Something went wrong on client - 1");
					return;
				}
			}
		}
	}
	
	/**
	 * Gson maps the nested object under tagName onto User. The result is null when the tag is
	 * missing, isn't an object, or fails to map, and the reason goes to the debug log.
	 */
	public static User extractUserInfo(String tagName, JSONObject jsonObj)
	{
		User user = null;
		try
		{
			JSONObject userJsonObj = (JSONObject) jsonObj.get(tagName);
			Gson gson = new Gson();
			String userJsonStr = userJsonObj.toJSONString();
			user = gson.fromJson(userJsonStr, User.class);
		}
		catch(Exception e)
		{
			String errStr = MyUtil.getStringFromException(e);
			Log.d(logTag, "Failed to parse userInfo! " + errStr);
		}
		
		return user;
	}
	
	/**
	 * Casting to Number accepts both the Long and Double values json-simple produces; a double is
	 * truncated, e.g. 3.9 gives 3. A missing tag throws on intValue and keeps defaultVal.
	 */
	public static int extractInt(String tagName, int defaultVal, JSONObject jsonObj)
	{
		int retInt = defaultVal;

		try
		{
			retInt = ((Number) jsonObj.get(tagName)).intValue();
		}
		catch (Exception e)
		{
			/* do nothing. already exists to default value */
		}

		return retInt;
	}
	
	/**
	 * Same as the three-argument form with null as the default.
	 */
	public static String extractString(String tagName, JSONObject jsonObj)
	{
		return ServiceUtil.extractString(tagName, null, jsonObj);
	}
	
	/**
	 * Gives three outcomes: null for a missing or non-boolean value, otherwise the value itself.
	 */
	public static Boolean extractObjectBoolean(String tagName, JSONObject jsonObj)
	{
		Boolean retBool = null;
		
		try
		{
			retBool = (Boolean) jsonObj.get(tagName);
		}
		catch (Exception e)
		{
			/* do nothing. already exists to default value */
		}
		
		return retBool;
	}
	
	/**
	 * Unlike extractString, a missing key also yields defaultVal, because the null from get throws
	 * when unboxed into retBool.
	 */
	public static boolean extractBoolean(String tagName, boolean defaultVal, JSONObject jsonObj)
	{
		boolean retBool = defaultVal;
		
		try
		{
			retBool = (Boolean) jsonObj.get(tagName);
		}
		catch (Exception e)
		{
			/* do nothing. already exists to default value */
		}
		
		return retBool;
	}
	
	/**
	 * An absent key returns null rather than defaultVal, since casting null to String succeeds.
	 * defaultVal survives only when the value isn't a String (e.g. a number) or when jsonObj is
	 * null.
	 */
	public static String extractString(String tagName, String defaultVal, JSONObject jsonObj)
	{
		String retStr = defaultVal;
		
		try
		{
			retStr = (String) jsonObj.get(tagName);
		}
		catch (Exception e)
		{
			/* do nothing. already exists to default value */
		}
		
		return retStr;
	}

	/**
	 * A null jsonObject or a missing tag gives an empty list. Each element is parsed separately;
	 * one that isn't an object throws in the cast, is logged and skipped, and the rest are still
	 * read.
	 */
	public static ArrayList<OfferData> parseOffersList(String tagName, JSONObject jsonObject)
	{
		ArrayList<OfferData> offerList = new ArrayList<OfferData>();
		
		if(jsonObject != null)
		{
			JSONArray offerJsonArray = (JSONArray) jsonObject.get(tagName); 
			if(offerJsonArray != null)
			{
				for(int i = 0; i < offerJsonArray.size(); i++)
				{
					try
					{
						OfferData singleOffer = parseSingleOffer((JSONObject)(offerJsonArray.get(i)));
						offerList.add(singleOffer);
					}
					catch (Exception e) {
						CrashUtil.logAppend("ServiceUtilofferparse", e);
					}
				}
			}
		}
		return offerList;
	}

	/**
	 * Builds one OfferData from optional fields: absent strings are null, basePointsInt falls back
	 * to -1 and both flags fall back to false. Returns null after logging only if something
	 * throws, such as the constructor.
	 */
	public static OfferData parseSingleOffer(JSONObject jsonObject) {

		OfferData offerData = null;

		try {
			String title = extractString("title", jsonObject);
			String desc = extractString("desc", jsonObject);
			int basePointsInt = extractInt("basePointsInt", -1, jsonObject);
			String plusPointsStr = extractString("plusPointsStr", jsonObject);
			String strikeThroughPoints = extractString("strikeThroughPointsStr", jsonObject);
			String link = extractString("link", jsonObject);
			String id = extractString("id", jsonObject);
			String thumb = extractString("thumb", jsonObject);
			String source = extractString("source", jsonObject);
			String price = extractString("price", jsonObject);
			String packageName = extractString("packageName", jsonObject);
			boolean bDisplayPromoted = extractBoolean("bDisplayPromoted", false, jsonObject);
			String genericId = extractString("genericId", jsonObject);
			String rankValueStr = extractString("rankValueStr", jsonObject);
			String debugStr = extractString("debugStr", null, jsonObject);
			boolean bDebugIsDuplicate = extractBoolean("bDebugIsDuplicate", false, jsonObject);

			offerData = new OfferData(title, desc, basePointsInt, plusPointsStr, strikeThroughPoints, link, id, thumb,
					source, price, packageName, bDisplayPromoted, genericId, rankValueStr, debugStr, bDebugIsDuplicate);
		}
		catch (Exception e) {
			CrashUtil.logAppend("singleofferparse", e);
		}

		return offerData;
	}
	
	/**
	 * Returns null for any parse failure, including a valid JSON array or plain value at top
	 * level, which fails the cast to JSONObject.
	 */
	public static JSONObject parseStringToJSON(String jsonStr)
	{
		JSONParser jsonParser = new JSONParser();
		JSONObject jsonObject = null;
		try
		{
			jsonObject = (JSONObject) jsonParser.parse(jsonStr);
		}
		catch (Exception e)
		{
			// do nothing, already null.
		}
		return jsonObject;
	}
	
	/**
	 * Form-encodes for a URL query using UTF-8, e.g. "a b&c" becomes "a+b%26c". A null str throws
	 * inside encode and returns null.
	 */
	public static String encodeString(String str)
	{
		String encodedStr = null;
		try
		{
			encodedStr = URLEncoder.encode(str, "utf-8");
		}
		catch (Exception e)
		{
			//already null, do nothing
		}
		return encodedStr;
	}

	/**
	 * Returns null, not an empty list, when the tag is missing or Gson cannot map the array.
	 */
	public static ArrayList<UserBadge> extractUserBadges(String tagName, JSONObject jsonObj)
	{
		ArrayList<UserBadge> aUserBadge = null;
		try
		{
			JSONArray badgeJsonArr = (JSONArray) jsonObj.get(tagName);

			// The TypeToken subclass keeps the ArrayList<UserBadge> element type that erasure
			// would drop, so Gson builds UserBadge objects rather than generic maps.
			Type listType = new BadgeListTypeToken().getType();
			if (badgeJsonArr != null)
			{
				Gson gson = new Gson();
				String badgeArrStr = badgeJsonArr.toJSONString();
				aUserBadge = gson.fromJson(badgeArrStr, listType);
			}
		}
		catch (Exception e)
		{
			/* do nothing. null is handled */
		}

		return aUserBadge;
	}	

	/**
	 * Produces one BadgeGeneralInfo per usable array element; a null array is caught by the outer
	 * try and gives an empty list.
	 */
	public static ArrayList<BadgeGeneralInfo> extractGeneralBadgeInfos(JSONArray jsonArr)
	{
		ArrayList<BadgeGeneralInfo> aBadgeInfo = new ArrayList<BadgeGeneralInfo>();
		JSONObject tempJsonObj;
		try
		{
			for(int i = 0; i < jsonArr.size(); i++)
			{
				try
				{
					tempJsonObj = (JSONObject)jsonArr.get(i);
					// These three fields are cast directly, so a non-string value throws and drops
					// the whole badge. The fields read with extractString below become null
					// instead.
					String badgeStrId = (String) tempJsonObj.get("badgeStrId");
					String titleStr = (String) tempJsonObj.get("titleStr");
					String descStr = (String) tempJsonObj.get("descStr");;
					String plusPointsDisplay = extractString("plusPointsDisplay", tempJsonObj);
					String iconUrl = extractString("iconURL", tempJsonObj);
					String clientShortcutLinkType = extractString("clientShortcutLinkType", tempJsonObj);
					String clientShortcutLinkTextStr = extractString("clientShortcutLinkTextStr", tempJsonObj);
					String linkUrl = extractString("linkUrl", tempJsonObj);
					String linkAppUrl = extractString("linkAppUrl", tempJsonObj);
					String rewardLevelTextStr = extractString("rewardLevelTextStr", tempJsonObj);
					String rewardPercentStr = extractString("rewardPercentStr", tempJsonObj);

					BadgeGeneralInfo temp = new BadgeGeneralInfo(badgeStrId, titleStr, descStr, plusPointsDisplay, iconUrl,
							clientShortcutLinkType, clientShortcutLinkTextStr, linkUrl, linkAppUrl, rewardLevelTextStr, rewardPercentStr);
					aBadgeInfo.add(temp);
				}
				catch (Exception e)
				{
					/* do nothing. these objects won't be populated. Continue to next one */
				}
			}
		}
		catch (Exception e)
		{
			/* do nothing. most likely will show zero badges. */
		}
		return aBadgeInfo;
	}
	
	/**
	 * Has the same per-element shape as extractGeneralBadgeInfos, but every field goes through
	 * extractString, so an element is dropped only when it isn't a JSON object.
	 */
	public static ArrayList<BadgeRowDisplayInfo> extractDisplayBadgeInfos(JSONArray jsonArr)
	{
		ArrayList<BadgeRowDisplayInfo> aBadgeRowDisInfo = new ArrayList<BadgeRowDisplayInfo>();
		JSONObject tempJsonObj;
		try
		{
			for(int i = 0; i < jsonArr.size(); i++)
			{
				try
				{
					tempJsonObj = (JSONObject)jsonArr.get(i);
					String titleMsg = extractString("titleMsg", tempJsonObj);
					String badgeStrId1 = extractString("badgeStrId1", tempJsonObj);
					String badgeStrId2 = extractString("badgeStrId2", tempJsonObj);
					String badgeStrId3 = extractString("badgeStrId3", tempJsonObj);
					String badgeStrId4 = extractString("badgeStrId4", tempJsonObj);

					BadgeRowDisplayInfo temp = new BadgeRowDisplayInfo(titleMsg, badgeStrId1, badgeStrId2, badgeStrId3, badgeStrId4);
					aBadgeRowDisInfo.add(temp);
				}
				catch (Exception e)
				{
					/* do nothing. these objects won't be populated. Continue to next one */
				}
			}
		}
		catch (Exception e)
		{
			/* do nothing. most likely will show zero badges. */
		}
		return aBadgeRowDisInfo;
	}
	
	/**
	 * Builds an ErrorObject from an error body; a failure in decryption or parsing, or a
	 * non-object body, falls back to unknownErrorMsg. respCode is left at -1, so a caller passing
	 * the result to handleBootupError must set it first, or the no-internet message appears.
	 */
	public static ErrorObject parseErrorData(String data, String unknownErrorMsg, Context context)
	{
		ErrorObject errObj = new ErrorObject();
		try
		{
			String decryptedData = CryptUtil.decryptResponse(context, data);
			JSONParser jsonParser = new JSONParser();
			JSONObject jsonObject = (JSONObject) jsonParser.parse(decryptedData);
			// Missing keys stay null; a null errorKarmaType sends both handlers down the
			// plain-message path.
			errObj.errorMsg = ServiceUtil.extractString("errMsg", null, jsonObject);
			errObj.errorKarmaType = ServiceUtil.extractString("errorKarmaType", null, jsonObject);
			errObj.forceUpdateLinkUrl = ServiceUtil.extractString("forceUpdateLinkUrl", null, jsonObject);
			errObj.forceUpdateTitle = ServiceUtil.extractString("forceUpdateTitle", null, jsonObject);
			errObj.forceUpdateMsg =  ServiceUtil.extractString("forceUpdateMsg", null, jsonObject);

		}
		catch (Exception e)
		{
			//parse error - not understandable data
			errObj.errorMsg = unknownErrorMsg;
		}
		return errObj;
	}

	/**
	 * Only 200 and 201 count, so another 2xx such as 204 returns false.
	 */
	public static boolean isSuccessCode(int respCode)
	{
		if(respCode == HttpURLConnection.HTTP_OK || respCode == HttpURLConnection.HTTP_CREATED)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Carries one failed request's outcome from the parsers to handleError or handleBootupError.
	 */
	public static class ErrorObject
	{
		public String errorMsg = null;
		public String techErrorMsg = null;
		public boolean bForcedUpdate = false;
		public String errorKarmaType; //this comes from the JSON - error_karma_...
		public String forceUpdateLinkUrl = null;
		public String forceUpdateTitle = null;
		public String forceUpdateMsg = null;
		public String multipleDeviceOwner = null;
		public String multipleDeviceOwnerEmail = null;
		/**
		 * handleBootupError treats -1 as no internet, and handleError treats -2 as the case for
		 * the dialog that finishes the activity.
		 */
		public int respCode = -1; //start at a default -1.
	}

	private static class BadgeListTypeToken extends TypeToken<ArrayList<UserBadge>>
	{
	}

	/**
	 * The app can't run without the missing service: OK closes the screen.
	 */
	private static class GenericErrorClickListener implements DialogInterface.OnClickListener
	{
		private final Activity activity;

		GenericErrorClickListener(Activity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
			activity.finish();
		}
	}
}
