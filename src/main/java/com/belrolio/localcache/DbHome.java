/*
 * Caches home screen data in static lists: the home entries, the offers from the server and the
 * category configs, plus the count and tag used to pick suggested offers. Lookups go through
 * findIndexMatching with a predicate on which part a HomeData carries. The update methods use the
 * index it returns to replace or change that entry. getSuggestedOfferDataList reads the server
 * offers when both they and the category configs are non-empty, and the home entries otherwise.
 */
package com.belrolio.localcache;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.belrolio.model.CategoryConfig;
import com.belrolio.model.CategoryPlayAppData;
import com.belrolio.model.HomeData;
import com.belrolio.model.OfferData;
import com.belrolio.model.PlayWithAppSdkData;
import com.belrolio.model.PlaytimeCardData;
import com.belrolio.model.ProfileRewardLevelStatData;

import java.util.ArrayList;
import java.util.function.Predicate;

public class DbHome {

    public static ArrayList<HomeData> homeList = new ArrayList<>();
    public static ArrayList<HomeData> serverOfferList = new ArrayList<>();
    public static ArrayList<CategoryConfig> categoryConfigList = new ArrayList<>();

    /**
     * Maximum number of suggested offers, together with the tag id an offer must carry to be
     * suggested; setSuggestedOfferConfig sets both at once.
     */
    public static int suggestedOfferLimit = 10;
    public static String suggestedOfferTag = "tag_easy_reward";

    private DbHome() {
    }

    /**
     * Uses the last entry that carries category play app data, then returns its first SDK entry
     * with mAdjoePlaytimeData set, or null.
     */
    public static PlayWithAppSdkData findAdjoePlaytimeData() {
        int foundIndex = findIndexMatching(homeList, homeData -> homeData.mCategoryPlayAppData != null);
        if (foundIndex >= 0) {
            CategoryPlayAppData mCategoryPlayAppData = homeList.get(foundIndex).mCategoryPlayAppData;
            for (int i = 0; i < mCategoryPlayAppData.playWithAppSdkList.size(); i++) {
                PlayWithAppSdkData playWithAppSdkData = mCategoryPlayAppData.playWithAppSdkList.get(i);
                if (playWithAppSdkData.mAdjoePlaytimeData != null) {
                    return playWithAppSdkData;
                }
            }
        }

        return null;
    }

    public static int findDailyQuestDataIndex(ArrayList<HomeData> homeList) {
        return findIndexMatching(homeList, homeData -> homeData.mDailyQuestData != null);
    }

    /**
     * Scans the whole list without stopping, so it returns the index of the last match, not the
     * first, and -1 when nothing matches or the list is empty. Example: matches at 2 and 5 give 5.
     */
    public static int findIndexMatching(ArrayList<HomeData> homeList, Predicate<HomeData> predicate) {
        int foundIndex = -1;
        for (int i = 0; i < homeList.size(); i++) {
            HomeData homeData = homeList.get(i);

            if (predicate.test(homeData)) {
                foundIndex = i;
            }
        }
        return foundIndex;
    }

    public static int findProfileRewardLevelDataIndex(ArrayList<HomeData> homeList) {
        return findIndexMatching(homeList, homeData -> homeData.mProfileRewardLevelStatData != null);
    }

    /**
     * Exact, case-sensitive string match against each tag id.
     */
    public static boolean foundTagId(String tagId, ArrayList<String> tagIdList) {
        for (int i = 0; i < tagIdList.size(); i++) {
            if (tagIdList.get(i).equals(tagId)) {
                return true;
            }
        }
        return false;
    }


    public static ArrayList<CategoryConfig> getCategoryConfigList() {
        if (categoryConfigList == null) {
            categoryConfigList = new ArrayList<>();
        }

        return categoryConfigList;
    }

    /**
     * Rewrites each entry's posIndex to its current position on every call, so positions are
     * correct again after setHomeList or a set on the list.
     */
    public static ArrayList<HomeData> getHomeList(Context context) {
        if (homeList == null) {
            homeList = new ArrayList<>();
        }
        for (int i = 0; i < homeList.size(); i++) {
            HomeData homeData = homeList.get(i);
            homeData.posIndex = i;
        }

        return homeList;
    }

    /**
     * Counts the home entries that carry offer data.
     */
    public static int getOfferListCount(Activity activity) {
        ArrayList<OfferData> tempMainList = new ArrayList<>();
        for (int i = 0; i < homeList.size(); i++) {
            HomeData homeData = homeList.get(i);
            if (homeData.mOfferData != null) {
                tempMainList.add(homeData.mOfferData);
            }
        }

        return tempMainList.size();
    }

    public static ArrayList<HomeData> getServerOfferList() {
        if (serverOfferList == null) {
            serverOfferList = new ArrayList<>();
        }

        return serverOfferList;
    }

    /**
     * Walks the chosen list in order, keeps the offers whose tag list holds suggestedOfferTag, and
     * stops once the limit is reached. Offers with a null tag list are skipped. Example: a limit
     * of 10 with 15 tagged offers gives the first 10. The size check runs after each add, so a
     * limit of zero or less still returns one offer if any match.
     */
    public static ArrayList<OfferData> getSuggestedOfferDataList() {
        android.util.Log.e("SuggestedOffers", "getSuggestedOfferDataList called - limit: " + suggestedOfferLimit + ", tag: " + suggestedOfferTag);
        ArrayList<OfferData> suggestedList = new ArrayList<>();
        
        // Check if categories are enabled
        boolean isCategoriesEnabled = categoryConfigList != null && !categoryConfigList.isEmpty() && serverOfferList != null && !serverOfferList.isEmpty();
        
        // Use server offers if categories are enabled, otherwise use regular homeList
        ArrayList<HomeData> sourceList = isCategoriesEnabled ? serverOfferList : homeList;
        
        android.util.Log.e("SuggestedOffers", "Using " + (isCategoriesEnabled ? "serverOfferList for categorized mode - size: " + serverOfferList.size() : "homeList for non-categorized mode - size: " + homeList.size()));
        
        for (int i = 0; i < sourceList.size(); i++) {
            HomeData homeData = sourceList.get(i);
            if (homeData.mOfferData != null) {
                ArrayList<String> tagIdList = homeData.mOfferData.tagIdList;
                if (tagIdList != null && foundTagId(suggestedOfferTag, tagIdList)) {
                    suggestedList.add(homeData.mOfferData);
                    android.util.Log.e("SuggestedOffers", "Found suggested offer: " + homeData.mOfferData.uniqueId + " with tag: " + suggestedOfferTag);
                    if (suggestedList.size() >= suggestedOfferLimit) {
                        break;
                    }
                }
            }
        }
        android.util.Log.e("SuggestedOffers", "Returning " + suggestedList.size() + " suggested offers from " + (isCategoriesEnabled ? "server" : "home") + " list");
        return suggestedList;
    }


    public static void setCategoryConfigList(ArrayList<CategoryConfig> categoryConfigList) {
        DbHome.categoryConfigList = categoryConfigList;
    }

    /**
     * Keeps the caller's list object itself, so later changes by the caller show here; positions
     * are set on the next getHomeList.
     */
    public static void setHomeList(ArrayList<HomeData> changedHomeList) {
        homeList = changedHomeList;
    }

    public static void setServerOfferList(ArrayList<HomeData> srvOfferList) {
        serverOfferList = srvOfferList;
    }

    public static void setSuggestedOfferConfig(int newLimit, String newTagId) {
        android.util.Log.e("SuggestedOffers", "Setting config - limit: " + newLimit + ", tag: " + newTagId);
        suggestedOfferLimit = newLimit;
        suggestedOfferTag = newTagId;
        android.util.Log.e("SuggestedOffers", "Config set - limit: " + suggestedOfferLimit + ", tag: " + suggestedOfferTag);
    }

    /**
     * Stops the old daily quest's timer loop before replacing that entry. Returns its index, or -1
     * with no change when there is no daily quest entry.
     */
    public static int updateDailyQuestEntry(HomeData newDailyQuestHomeData, Context context) {
        ArrayList<HomeData> localHomeData = getHomeList(context);
        int foundIndex = findDailyQuestDataIndex(localHomeData);
        if (foundIndex >= 0) {
            localHomeData.get(foundIndex).mDailyQuestData.clearTimerLoop();
            localHomeData.set(foundIndex, newDailyQuestHomeData);
        }
        return foundIndex;
    }

    /**
     * Changes the category play entry in place rather than replacing the HomeData, and returns its
     * index or -1.
     */
    public static int updatePlaytimeEntry(PlaytimeCardData mNewPlaytimeCardData, Context context) {
        ArrayList<HomeData> localHomeData = getHomeList(context);
        int foundIndex = findIndexMatching(localHomeData, homeData -> homeData.mCategoryPlayAppData != null);
        if (foundIndex >= 0) {
            HomeData homeData = localHomeData.get(foundIndex);
            CategoryPlayAppData mCategoryPlayAppData = homeData.mCategoryPlayAppData;
            mCategoryPlayAppData.setPlaytimeCardData(mNewPlaytimeCardData);
        }
        return foundIndex;
    }


    /**
     * The global copy in GlobalVar is set only when a reward stats entry exists; that entry is
     * then replaced with a new HomeData built from the stats.
     */
    public static void updateRewardLevelStatsEntry(ProfileRewardLevelStatData sProfileRewardLevelStatData, Context context) {
        ArrayList<HomeData> localHomeData = getHomeList(context);
        int foundIndex = findProfileRewardLevelDataIndex(localHomeData);
        if (foundIndex >= 0) {
            GlobalVar.sProfileRewardLevelStatData = sProfileRewardLevelStatData;
            HomeData homeData = localHomeData.get(foundIndex);
            homeData.mProfileRewardLevelStatData = sProfileRewardLevelStatData;
            localHomeData.set(foundIndex, new HomeData(sProfileRewardLevelStatData));
        }
    }
}
