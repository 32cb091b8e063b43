/*
 * Turns offer entries under a named JSON array into KarmaTimeData records with final fields.
 * parseJsonDataList takes the array by key from a MyJsonObject and passes each element to
 * parseSingleData. That method first logs the runtime types of the two karmatime arrays in a
 * separate try, then reads them into integer lists and reads the remaining keys through
 * ParseJsonUtil and OfferTagData.parseDataList. An exception inside one entry's parse gives null,
 * which the list method skips, while failures outside that parse end the whole loop. The fields
 * are final, but the lists they hold are the same mutable instances that were passed in.
 */
package com.belrolio.model;

import android.content.pm.PackageManager;
import android.util.Log;

import com.belrolio.util.ParseJsonUtil;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * This class holds the KarmaTime offer info data parsed from JSON.
 */
public class KarmaTimeData {
  /**
   * Tag for the two debug log lines in parseSingleData.
   */
  public static final String logTag = "KarmaTimeData";

  /**
   * Parsed with false as the fallback passed to extractBoolean.
   */
  public final boolean isKarmaTimeOffer;
  /**
   * Built element by element with non-numeric entries dropped, so this list and
   * karmatimeTimeRequiredArray can differ in length, and index i in one need not match index i in
   * the other.
   */
  public final ArrayList<Integer> karmatimePointsArray;
  public final ArrayList<Integer> karmatimeTimeRequiredArray;
  /**
   * Read with an explicit null fallback, as is karmatimeRewardRequirementLabel.
   */
  public final String karmatimeTotalPointsStr;
  public final String karmatimeRewardRequirementLabel;

  public final String rewardTypeStr;
  public final String uniqueId;
  public final String title;
  public final String desc;
  public final String trackingLink;
  public final String iconUrl;
  public final String appstoreId;
  public final String userCountStr;
  public final String totalRewardedStr;
  public final boolean isNewOffer;
  public final ArrayList<OfferTagData> tagDataList;
  public final ArrayList<String> runtimeTagIdArray;
  public final ArrayList<String> tagIdArray;
  public final ArrayList<String> tagIdList;
  public final ArrayList<String> tagDispArray;
  public final String offerTagsStr;
  public final String onDeviceStr;
  public final String offerJsonDataStr;
  public final String strikeThroughPointsStr;
  public final String tagOfferPointsBoostPercentStr;
  public final String popupDisclaimer;

  /**
   * Assigns the list arguments directly, so a caller that changes a list afterwards also changes
   * this object's data.
   */
  public KarmaTimeData(boolean isKarmaTimeOffer,
                        ArrayList<Integer> karmatimePointsArray,
                        ArrayList<Integer> karmatimeTimeRequiredArray,
                        String karmatimeTotalPointsStr,
                        String karmatimeRewardRequirementLabel,
                        String rewardTypeStr, String uniqueId, String title, String desc,
                        String trackingLink, String iconUrl, String appstoreId, String userCountStr,
                        String totalRewardedStr, boolean isNewOffer,
                        ArrayList<OfferTagData> tagDataList, ArrayList<String> runtimeTagIdArray,
                        ArrayList<String> tagIdArray, ArrayList<String> tagIdList,
                        ArrayList<String> tagDispArray, String offerTagsStr, String onDeviceStr,
                        String offerJsonDataStr, String strikeThroughPointsStr,
                        String tagOfferPointsBoostPercentStr, String popupDisclaimer) {
    this.isKarmaTimeOffer = isKarmaTimeOffer;
    this.karmatimePointsArray = karmatimePointsArray;
    this.karmatimeTimeRequiredArray = karmatimeTimeRequiredArray;
    this.karmatimeTotalPointsStr = karmatimeTotalPointsStr;
    this.karmatimeRewardRequirementLabel = karmatimeRewardRequirementLabel;
    this.rewardTypeStr = rewardTypeStr;
    this.uniqueId = uniqueId;
    this.title = title;
    this.desc = desc;
    this.trackingLink = trackingLink;
    this.iconUrl = iconUrl;
    this.appstoreId = appstoreId;
    this.userCountStr = userCountStr;
    this.totalRewardedStr = totalRewardedStr;
    this.isNewOffer = isNewOffer;
    this.tagDataList = tagDataList;
    this.runtimeTagIdArray = runtimeTagIdArray;
    this.tagIdArray = tagIdArray;
    this.tagIdList = tagIdList;
    this.tagDispArray = tagDispArray;
    this.offerTagsStr = offerTagsStr;
    this.onDeviceStr = onDeviceStr;
    this.offerJsonDataStr = offerJsonDataStr;
    this.strikeThroughPointsStr = strikeThroughPointsStr;
    this.tagOfferPointsBoostPercentStr = tagOfferPointsBoostPercentStr;
    this.popupDisclaimer = popupDisclaimer;
  }

  /**
   * A missing key makes getJsonArrayByKey return null, so the getLength call throws. A value that is not
   * an array makes the cast inside getJsonArrayByKey throw. Both are caught and give an empty list, and a
   * failure midway keeps the entries already added.
   */
  public static ArrayList<KarmaTimeData> parseJsonDataList(
      final String tagForArray,
      final MyJson.MyJsonObject jsonObjectFull,
      PackageManager pm) {
    ArrayList<KarmaTimeData> result = new ArrayList<>();
    try {
      MyJson.MyJsonArray offerObjArray = jsonObjectFull.getJsonArrayByKey(tagForArray);
      for (int i = 0; i < offerObjArray.getLength(); i++) {
        // getByIndex casts to JSONObject outside parseSingleData's try, so a non-object element
        // throws out of the loop: the entries before it are kept and all entries after it are
        // lost.
        KarmaTimeData data = parseSingleData(offerObjArray.getByIndex(i), pm);

        // Null means parseSingleData caught an exception for this entry; it is skipped and the
        // loop moves on to the next one.
        if (data != null) {
          result.add(data);
        }
      }
    } catch (Exception e) {
    }
    return result;
  }

  /**
   * Works in two phases, each with its own try: diagnostic logging whose failure never blocks the
   * parse, then the parse itself, where any exception leaves the result null.
   */
  public static KarmaTimeData parseSingleData(MyJson.MyJsonObject offerObj,
      PackageManager pm) {
    // Debug: Print raw JSON to check the data type
    JSONObject rawJsonObj = offerObj.simpleJsonObject;
    try {
      Object pointsValue = rawJsonObj.get("karmatime_points_array");
      Object timeValue = rawJsonObj.get("karmatime_time_required_array");
      // Logs the simple class name of each value, or "null" when the key is absent, together with
      // its string form.
      Log.d(logTag, "KarmaTimeData.parseSingleData karmatime_points_array type=" + 
          (pointsValue != null ? pointsValue.getClass().getSimpleName() : "null") + 
          ", value=" + String.valueOf(pointsValue));
      Log.d(logTag, "KarmaTimeData.parseSingleData karmatime_time_required_array type=" + 
          (timeValue != null ? timeValue.getClass().getSimpleName() : "null") + 
          ", value=" + String.valueOf(timeValue));
    } catch (Exception e) {
    }

    // Stays null if anything in the following try throws.
    KarmaTimeData result = null;
    try {
      JSONObject rawOfferObj = offerObj.simpleJsonObject;

      boolean isKarmaTimeOffer = ParseJsonUtil.extractBoolean("isKarmaTimeOffer", false, rawOfferObj);
      // Direct casts: an absent key gives null and leaves the list empty, but a present value that
      // is not a JSONArray throws ClassCastException and the whole offer becomes null.
      JSONArray karmatimePointsArrayObj = (JSONArray) rawOfferObj.get("karmatime_points_array");
      JSONArray karmatimeTimeRequiredArrayObj = (JSONArray) rawOfferObj.get("karmatime_time_required_array");
      
      // Convert JSONArray to ArrayList<Integer>
      ArrayList<Integer> karmatimePointsArray = new ArrayList<>();
      ArrayList<Integer> karmatimeTimeRequiredArray = new ArrayList<>();
      
      if (karmatimePointsArrayObj != null) {
        for (int i = 0; i < karmatimePointsArrayObj.size(); i++) {
          try {
            // Handle both Long and Integer types from JSON
            karmatimePointsArray.add(((Number) karmatimePointsArrayObj.get(i)).intValue());
          } catch (Exception e) {
            // Skip invalid entries
          }
        }
      }
      
      if (karmatimeTimeRequiredArrayObj != null) {
        for (int i = 0; i < karmatimeTimeRequiredArrayObj.size(); i++) {
          try {
            // Handle both Long and Integer types from JSON
            karmatimeTimeRequiredArray.add(((Number) karmatimeTimeRequiredArrayObj.get(i)).intValue());
          } catch (Exception e) {
            // Skip invalid entries
          }
        }
      }
      String karmatimeTotalPointsStr = ParseJsonUtil.extractString("karmatime_total_points_str", null, rawOfferObj);
      String karmatimeRewardRequirementLabel = ParseJsonUtil.extractString("karmatime_reward_requirement_label", null, rawOfferObj);
      // Some keys are read through the MyJsonObject wrapper and others through rawOfferObj; both
      // see the same map, because rawOfferObj is offerObj.simpleJsonObject.
      String rewardTypeStr = ParseJsonUtil.extractString("offer_reward_type_str", offerObj);
      String uniqueId = ParseJsonUtil.extractString("unique_id", offerObj);
      String title = ParseJsonUtil.extractString("title", offerObj);
      String desc = ParseJsonUtil.extractString("desc", offerObj);
      String trackingLink = ParseJsonUtil.extractString("tracking_link_url", rawOfferObj);
      String iconUrl = ParseJsonUtil.extractString("icon_url", rawOfferObj);
      String appstoreId = ParseJsonUtil.extractString("appstore_id", rawOfferObj);
      String userCountStr = ParseJsonUtil.extractString("user_count_str", rawOfferObj);
      String totalRewardedStr = ParseJsonUtil.extractString("total_rewarded_str", rawOfferObj);
      boolean isNewOffer = ParseJsonUtil.extractBoolean("is_new_offer", false, rawOfferObj);
      // Tag data is parsed by OfferTagData from the "tag_data_array" key of the same offer object.
      ArrayList<OfferTagData> tagDataList = OfferTagData.parseDataList("tag_data_array", offerObj);
      ArrayList<String> runtimeTagIdArray = ParseJsonUtil.extractStringArray("runtime_tag_id_array", offerObj);
      ArrayList<String> tagIdArray = ParseJsonUtil.extractStringArray("tag_id_array", offerObj);
      ArrayList<String> tagIdList = ParseJsonUtil.extractStringArray("tag_id_list", offerObj);
      ArrayList<String> tagDispArray = ParseJsonUtil.extractStringArray("tag_disp_array", offerObj);
      String offerTagsStr = ParseJsonUtil.extractString("offer_tags_str", offerObj);
      String onDeviceStr = ParseJsonUtil.extractString("on_device_str", rawOfferObj);
      String offerJsonDataStr = ParseJsonUtil.extractString("offer_json_data_str", offerObj);
      String strikeThroughPointsStr = ParseJsonUtil.extractString("strike_through_pts_str", rawOfferObj);
      String tagOfferPointsBoostPercentStr = ParseJsonUtil.extractString(
          "karmatime_points_boost_percent_str", rawOfferObj);
      String popupDisclaimer = ParseJsonUtil.extractString("popup_disclaimer", rawOfferObj);

      // The arguments must follow the constructor's parameter order; many neighbouring parameters
      // are Strings or String lists, so a swap compiles and silently mislabels fields.
      result = new KarmaTimeData(isKarmaTimeOffer,
          karmatimePointsArray, karmatimeTimeRequiredArray,
          karmatimeTotalPointsStr, karmatimeRewardRequirementLabel,
          rewardTypeStr, uniqueId, title, desc, trackingLink,
          iconUrl, appstoreId, userCountStr, totalRewardedStr, isNewOffer, tagDataList,
          runtimeTagIdArray, tagIdArray, tagIdList, tagDispArray, offerTagsStr, onDeviceStr,
          offerJsonDataStr, strikeThroughPointsStr, tagOfferPointsBoostPercentStr,
          popupDisclaimer
      );
    } catch (Exception e) { }
    return result;
  }
}
