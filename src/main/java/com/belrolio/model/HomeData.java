/*
 * Turns a home-feed JSON array into HomeData wrappers, each carrying one typed section such as an
 * offer, a category row or a message. Each item is checked for a fixed set of keys in priority
 * order; only the first key present is parsed and wrapped, and items that parse to null or are
 * filtered out add nothing. App wall messages are filtered per msgId through LibSharedPrefBool.
 * Karma-time rows are kept only when the app name is "karmawhale". parseJsonDataList handles the
 * full set of section types. Both parseJsonDataListLite overloads handle only app wall messages
 * and offer_data.
 */
package com.belrolio.model;

import android.content.Context;
import android.content.pm.PackageManager;

import com.belrolio.core.LibResource;
import com.belrolio.localcache.LibSharedPrefBool;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * HomeData holds exactly one of the data objects below (the others are null).
 */
public class HomeData {

    public OfferData mOfferData;
    public DailyQuestData mDailyQuestData;

    public AppUpdateReminderData mAppUpdateReminderData;
    public AppWallMessageData mAppWallMessageData;

    public CategoryBadgeData mCategoryBadgeData;
    public CategoryPlayAppData mCategoryPlayAppData;
    public CategoryPromotedOfferData mCategoryPromotedOfferDataHoriz;
    public CategoryKarmaTimeOfferDataHoriz mCategoryKarmaTimeOfferDataHoriz;
    public CategoryTaggedOfferDataHoriz mCategoryTaggedOfferDataHoriz;
    public CategoryOfferData mCategoryOfferData;

    public CategoryInProgOfferData mCategoryInProgOfferData;
    public CategorySurveyData mCategorySurveyData;

    public CategoryArticleData mCategoryArticleData;

    public ProfileRewardLevelStatData mProfileRewardLevelStatData;

    public CPXNativeData mCPXNativeData;
    public InBrainNativeData mInBrainNativeData;
    public TapResearchNativeData mTapResearchNativeData;
    public ViewMoreData mViewMoreData;

    public DummyData mDummyData;

    /**
     * Leaves every section field null, the same state that clearAll produces.
     */
    public HomeData() {

    }

    public int posIndex;

    /**
     * Being final, it cannot be overridden, so constructors that call it always run this exact
     * body. On a new object the fields are already null, so it matters only when an existing
     * instance is reused. posIndex is not reset here.
     */
    public final void clearAll() {
        mAppUpdateReminderData = null;
        mAppWallMessageData = null;

        mOfferData = null;
        mDailyQuestData = null;

        mViewMoreData = null;

        mCategoryBadgeData = null;
        mCategoryPlayAppData = null;
        mCategoryPromotedOfferDataHoriz = null;
        mCategoryKarmaTimeOfferDataHoriz = null;
        mCategoryTaggedOfferDataHoriz = null;
        mCategoryOfferData = null;

        mCategoryInProgOfferData = null;
        mCategorySurveyData = null;

        mCategoryArticleData = null;

        mProfileRewardLevelStatData = null;

        mCPXNativeData = null;
        mInBrainNativeData = null;
        mTapResearchNativeData = null;

        mDummyData = null;
    }

    /**
     * Each single-argument constructor follows this pattern. A bare null argument is ambiguous
     * among these overloads and will not compile without a cast. A cast null yields a HomeData
     * with every section null.
     */
    public HomeData(DummyData dummyData) {
        clearAll();
        mDummyData = dummyData;
    }

    public HomeData(AppUpdateReminderData appUpdateReminderData) {
        clearAll();
        mAppUpdateReminderData = appUpdateReminderData;
    }

    public HomeData(AppWallMessageData appWallMessageData) {
        clearAll();
        mAppWallMessageData = appWallMessageData;
    }

    public HomeData(OfferData offerData) {
        clearAll();
        mOfferData = offerData;
    }

    public HomeData(DailyQuestData dailyQuestData) {
        clearAll();
        mDailyQuestData = dailyQuestData;
    }

    public HomeData(ViewMoreData viewMoreData) {
        clearAll();
        mViewMoreData = viewMoreData;
    }

    public HomeData(CategoryBadgeData categoryBadgeData) {
        clearAll();
        mCategoryBadgeData = categoryBadgeData;
    }

    public HomeData(CategoryPlayAppData categoryPlayAppData) {
        clearAll();
        mCategoryPlayAppData = categoryPlayAppData;
    }

    /**
     * The field carries a Horiz suffix while the parameter type is CategoryPromotedOfferData.
     * parseJsonDataList fills it from "category_horiz_offer_data".
     */
    public HomeData(CategoryPromotedOfferData categoryPromotedOfferDataHoriz) {
        clearAll();
        mCategoryPromotedOfferDataHoriz = categoryPromotedOfferDataHoriz;
    }

    public HomeData(CategoryKarmaTimeOfferDataHoriz categoryKarmaTimeOfferDataHoriz) {
        clearAll();
        mCategoryKarmaTimeOfferDataHoriz = categoryKarmaTimeOfferDataHoriz;
    }

    public HomeData(CategoryTaggedOfferDataHoriz categoryTaggedOfferDataHoriz) {
        clearAll();
        mCategoryTaggedOfferDataHoriz = categoryTaggedOfferDataHoriz;
    }

    public HomeData(CategoryOfferData categoryOfferData) {
        clearAll();
        mCategoryOfferData = categoryOfferData;
    }

    public HomeData(CategoryInProgOfferData categoryInProgOfferData) {
        clearAll();
        mCategoryInProgOfferData = categoryInProgOfferData;
    }

    public HomeData(CategorySurveyData categorySurveyData) {
        clearAll();
        mCategorySurveyData = categorySurveyData;
    }

    public HomeData(CategoryArticleData categoryArticleData) {
        clearAll();
        mCategoryArticleData = categoryArticleData;
    }

    public HomeData(ProfileRewardLevelStatData profileRewardLevelStatData) {
        clearAll();
        mProfileRewardLevelStatData = profileRewardLevelStatData;
    }

    public HomeData(CPXNativeData cpxNativeData) {
        clearAll();
        mCPXNativeData = cpxNativeData;
    }

    public HomeData(InBrainNativeData inBrainNativeData) {
        clearAll();
        mInBrainNativeData = inBrainNativeData;
    }

    public HomeData(TapResearchNativeData tapResearchNativeData) {
        clearAll();
        mTapResearchNativeData = tapResearchNativeData;
    }

    /**
     * Checks the four tag-bearing kinds in this order and returns null for every other kind,
     * including all category sections.
     */
    public ArrayList<String> getTagIdList() {
        if (mOfferData != null) return mOfferData.tagIdList;
        else if(mCPXNativeData != null) return mCPXNativeData.getTagIdList();
        else if(mInBrainNativeData != null) return mInBrainNativeData.getTagIdList();
        else if(mTapResearchNativeData != null) return mTapResearchNativeData.getTagIdList();
        else return null;
    }

    /**
     * No try block: exceptions reach the caller. A missing key leaves jsonArr null and fails at
     * size(). An array item that is not an object fails the cast. context must be non-null because
     * getPackageManager is called on it.
     */
    public static ArrayList<HomeData> parseJsonDataList(String key,
                                                         JSONObject json,
                                                         Context context,
                                                         CategoryOfferData.CategoryParseInfo categoryOfferParseInfo) {
        ArrayList<HomeData> list = new ArrayList<HomeData>();

        JSONArray jsonArr = (JSONArray)json.get(key);

        // get package manager for checking later
        PackageManager packageManager = context.getPackageManager();

        for (int i = 0; i < jsonArr.size(); i++) {
            JSONObject item = (JSONObject)jsonArr.get(i);
            // Wraps the item so that getJsonObjectByKey can be used. Each lookup is null when its key is
            // absent.
            MyJson.MyJsonObject jsonObj = new MyJson.MyJsonObject(item);
            // detect object type first
            MyJson.MyJsonObject appUpdateReminderJson = jsonObj.getJsonObjectByKey("app_update_reminder_data");
            MyJson.MyJsonObject appWallMessageJson = jsonObj.getJsonObjectByKey("app_wall_message_data");

            // nullable json
            MyJson.MyJsonObject categoryBadgeJson = jsonObj.getJsonObjectByKey("category_badge_data");

            MyJson.MyJsonObject categoryPlayAppJson = jsonObj.getJsonObjectByKey("category_play_app_data");

            MyJson.MyJsonObject categoryHorizOfferJson = jsonObj.getJsonObjectByKey("category_horiz_offer_data");
            MyJson.MyJsonObject categoryKarmaTimeOfferJson = jsonObj.getJsonObjectByKey("category_karmatime_offer_data");
            MyJson.MyJsonObject categoryOfferJson = jsonObj.getJsonObjectByKey("category_offer_data");

            MyJson.MyJsonObject categoryInProgOfferJson = jsonObj.getJsonObjectByKey("category_inprog_offer_data");
            MyJson.MyJsonObject categorySurveyJson = jsonObj.getJsonObjectByKey("category_survey_data");

            MyJson.MyJsonObject categoryArticleObj = jsonObj.getJsonObjectByKey("category_article_data");

            // The order of these lookups does not matter; the if-chain below sets priority: app
            // update reminder, app wall message, daily quest, badge, play app, karma-time,
            // horizontal offer, category offer, in-progress offer, survey, article, profile reward
            // level stat. For example, an item with both daily_quest_data and category_badge_data
            // yields only a daily quest entry. If that entry fails to parse, the item is dropped
            // rather than falling back to the badge.
            MyJson.MyJsonObject dailyQuestJson = jsonObj.getJsonObjectByKey("daily_quest_data");
            MyJson.MyJsonObject profileRewardLevelStatJson = jsonObj.getJsonObjectByKey("profile_reward_level_stat_data");

            // parse based on the first type present, in this order
            if (appUpdateReminderJson != null) {
                AppUpdateReminderData appUpdateReminderData = AppUpdateReminderData.parseSingleData(appUpdateReminderJson);
                // A null parse result drops the item; the same rule holds in every branch below.
                if (appUpdateReminderData != null) {
                    HomeData homeData = new HomeData(appUpdateReminderData);
                    list.add(homeData);
                }
            }
            else if (appWallMessageJson != null) {

                AppWallMessageData appWallMessageData = AppWallMessageData.parseSingleData(appWallMessageJson);
                if (appWallMessageData != null) {
                    // CHECK IF ENABLED
                    boolean isMessageEnabled = LibSharedPrefBool.getBooleanFlagDefault2(
                            LibSharedPrefBool.BoolKey.PREFIX_MESSAGE_ENABLED,
                            appWallMessageData.msgId,
                            true,
                            context
                            );
                    // The flag is looked up by PREFIX_MESSAGE_ENABLED together with the message's
                    // msgId, with true passed as the default. A message is therefore left out only
                    // when its stored flag reads false.
                    if (isMessageEnabled) {
                        HomeData homeData = new HomeData(appWallMessageData);
                        list.add(homeData);
                    }
                }
            }
            else if (dailyQuestJson != null) {
                DailyQuestData dailyQuestData = DailyQuestData.parseSingleData(dailyQuestJson);
                if (dailyQuestData != null) {
                    HomeData homeData = new HomeData(dailyQuestData);
                    list.add(homeData);
                }
            }
            else if (categoryBadgeJson != null) {
                CategoryBadgeData categoryBadgeData = CategoryBadgeData.parseSingleData(categoryBadgeJson, context);
                if (categoryBadgeData != null) {
                    HomeData homeData = new HomeData(categoryBadgeData);
                    list.add(homeData);
                }
            }
            else if (categoryPlayAppJson != null) {
                CategoryPlayAppData categoryPlayAppData = CategoryPlayAppData.parseSingleData(categoryPlayAppJson, context);
                if (categoryPlayAppData != null) {

                    HomeData homeData = new HomeData(categoryPlayAppData);
                    list.add(homeData);
                }
            }

            else if (categoryKarmaTimeOfferJson != null) {
                // CHECK IF IN APP IS KARMAWHALE
                String appName = LibResource.getAppName(context);
                // In any other app the item is dropped. Because this else-if has matched, the same
                // item is not tried as a horizontal offer or any later type.
                if (appName.equals("karmawhale")) {
                    CategoryKarmaTimeOfferDataHoriz categoryKarmaTimeOfferData = CategoryKarmaTimeOfferDataHoriz.parseSingleData(categoryKarmaTimeOfferJson, packageManager, context);
                    if (categoryKarmaTimeOfferData != null) {
                        HomeData homeData = new HomeData(categoryKarmaTimeOfferData);
                        list.add(homeData);
                    }
                }
            }
            // horizontal offer data: promoted offer, else tagged offer
            else if (categoryHorizOfferJson != null) {
                // The same JSON is tried as a promoted offer first; only when that returns null is
                // it parsed as a tagged offer.
                CategoryPromotedOfferData categoryPromotedOfferData = CategoryPromotedOfferData.parseSingleData(categoryHorizOfferJson, packageManager);
                if (categoryPromotedOfferData != null) {

                    HomeData homeData = new HomeData(categoryPromotedOfferData);
                    list.add(homeData);
                }
                else {
                    CategoryTaggedOfferDataHoriz categoryTaggedOfferData = CategoryTaggedOfferDataHoriz.parseSingleData(categoryHorizOfferJson, packageManager);
                    if (categoryTaggedOfferData != null) {

                        HomeData homeData = new HomeData(categoryTaggedOfferData);
                        list.add(homeData);
                    }
                }
            }
            else if (categoryOfferJson != null) {
                // The only branch that uses categoryOfferParseInfo.
                CategoryOfferData categoryOfferData = CategoryOfferData.parseSingleData(categoryOfferJson, categoryOfferParseInfo, context);
                if (categoryOfferData != null) {
                    HomeData homeData = new HomeData(categoryOfferData);
                    list.add(homeData);
                }
            }
            else if (categoryInProgOfferJson != null) {
                CategoryInProgOfferData categoryInProgOfferData = CategoryInProgOfferData.parseSingleData(categoryInProgOfferJson, context);
                if (categoryInProgOfferData != null) {
                    HomeData homeData = new HomeData(categoryInProgOfferData);
                    list.add(homeData);
                }
            }
            else if (categorySurveyJson != null) {
                CategorySurveyData categorySurveyData = CategorySurveyData.parseSingleData(categorySurveyJson, context);
                if (categorySurveyData != null) {
                    HomeData homeData = new HomeData(categorySurveyData);
                    list.add(homeData);
                }
            }

            else if (categoryArticleObj != null) {
                CategoryArticleData categoryArticleData = CategoryArticleData.parseSingleData(categoryArticleObj, context);
                if (categoryArticleData != null) {
                    HomeData homeData = new HomeData(categoryArticleData);
                    list.add(homeData);
                }
            }

            else if (profileRewardLevelStatJson != null) {
                ProfileRewardLevelStatData profileRewardLevelStatData = ProfileRewardLevelStatData.parseSingleData(profileRewardLevelStatJson);
                if (profileRewardLevelStatData != null) {

                    HomeData homeData = new HomeData(profileRewardLevelStatData);
                    list.add(homeData);                }
            }

            // OTHERWISE DO NOTHING
        }

        // Items with none of the recognised keys add nothing. The list may be empty but is never
        // null when the method returns normally.
        return list;
    }

    /**
     * A lighter pass that recognises only app_wall_message_data and offer_data, with the message
     * taking priority. Like parseJsonDataList it has no try block, so a null jsonArr or a
     * non-object item throws.
     */
    public static ArrayList<HomeData> parseJsonDataListLite(JSONArray jsonArr, Context context) {
        ArrayList<HomeData> list = new ArrayList<HomeData>();

        // get package manager for checking later
        PackageManager packageManager = context.getPackageManager();

        for (int i = 0; i < jsonArr.size(); i++) {
            JSONObject item = (JSONObject)jsonArr.get(i);

            MyJson.MyJsonObject jsonObj = new MyJson.MyJsonObject(item);
            // detect object type first
            MyJson.MyJsonObject appWallMessageJson = jsonObj.getJsonObjectByKey("app_wall_message_data");

            MyJson.MyJsonObject offerJson = jsonObj.getJsonObjectByKey("offer_data");

            // parse based on the first type present, in this order
            if (appWallMessageJson != null) {
                AppWallMessageData appWallMessageData = AppWallMessageData.parseSingleData(appWallMessageJson);
                if (appWallMessageData != null) {
                    // CHECK IF ENABLED
                    boolean isMessageEnabled = LibSharedPrefBool.getBooleanFlagDefault2(
                            LibSharedPrefBool.BoolKey.PREFIX_MESSAGE_ENABLED,
                            appWallMessageData.msgId,
                            true,
                            context
                    );
                    // The same per-msgId enabled check as in parseJsonDataList, with true as the
                    // default.
                    if (isMessageEnabled) {
                        HomeData homeData = new HomeData(appWallMessageData);
                        list.add(homeData);
                    }
                }
            }
            // only support offerData
            else if (offerJson != null) {
                // offer_data is recognised only by this method; parseJsonDataList never builds an
                // OfferData entry.
                OfferData offerData = OfferData.parseSingleData(offerJson, packageManager);
                if (offerData != null) {
                    HomeData homeData = new HomeData(offerData);
                    list.add(homeData);
                }
            }
        }

        return list;

    }

    /**
     * Throws if the key is missing from json, since the result of getJsonArrayByKey is used without a null
     * check.
     */
    public static ArrayList<HomeData> parseJsonDataListLite(String key, MyJson.MyJsonObject json, Context context) {

        // The array is taken out of its MyJson wrapper and passed in org.json.simple form, so both
        // overloads apply identical rules.
        MyJson.MyJsonArray myJsonArray = json.getJsonArrayByKey(key);
        // parse via the simpleJson array
        JSONArray jsonArr = myJsonArray.getSimpleJsonArray();
        return parseJsonDataListLite(jsonArr, context);
    }

}
