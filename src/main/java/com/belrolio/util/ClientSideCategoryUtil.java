/*
 * Builds horizontal category sections on the client from a flat list of home items.
 * createCategorizedHomeSections calls extractOffersForCategory for each category config, in the
 * config order. It trims each result with limitOffers and wraps it in a
 * CategoryTaggedOfferDataHoriz inside a new HomeData. Then it appends one "others" section built
 * from extractUncategorizedOffers. An offer tagged with several configured categories appears in
 * each of those sections. createFlatOfferList separately turns home items into a list of offers
 * with duplicates removed by uniqueId.
 */
package com.belrolio.util;

import android.util.Log;

import com.belrolio.model.CategoryConfig;
import com.belrolio.model.CategoryTaggedOfferDataHoriz;
import com.belrolio.model.HomeData;
import com.belrolio.model.OfferData;

import java.util.ArrayList;
import java.util.HashSet;

public class ClientSideCategoryUtil {

    /**
     * Returns the same list instance, not a copy, when it is null or already within the limit.
     * Otherwise it builds a new list of the first maxCount offers. Example: 5 offers with maxCount
     * 3 gives offers 0 to 2. A maxCount of 0 or less with a non-empty list gives an empty list.
     */
    public static ArrayList limitOffers(ArrayList<OfferData> offers, int maxCount) {
        if (offers == null || offers.size() <= maxCount) {
            return offers;
        }

        ArrayList<OfferData> limitedOffers = new ArrayList<>();
        for (int i = 0; i < maxCount && i < offers.size(); i++) {
            limitedOffers.add(offers.get(i));
        }

        return limitedOffers;
    }

    public static ArrayList<HomeData> createCategorizedHomeSections(ArrayList<HomeData> allOffers, ArrayList<CategoryConfig> categories, String othersName, int othersMaxOffers) {
        ArrayList<HomeData> categorizedSections = new ArrayList<>();

        if (allOffers == null || categories == null) {
            return categorizedSections;
        }

        for (CategoryConfig category : categories) {

            // Offers keep their order from allOffers.
            ArrayList<OfferData> categoryOffers = extractOffersForCategory(allOffers, category.tagId);

            // A category with no matching offers gets no section at all.
            if (!categoryOffers.isEmpty()) {

                ArrayList<OfferData> limitedOffers = limitOffers(categoryOffers, category.maxHorizontalOffers);

                // categoryOffers is non-empty here, so this only happens when maxHorizontalOffers
                // is 0 or negative; the category is logged and skipped.
                if (limitedOffers.isEmpty()) {
                    Log.e("ClientSideCategoryUtil", "EDGE_CASE_FIX_5: Limited offers became empty despite non-empty input | " +
                            "File: ClientSideCategoryUtil.java | Method: createCategorizedHomeSections | " +
                            "CategoryId: " + category.tagId + " | CategoryName: " + category.displayName + " | " +
                            "OriginalCount: " + categoryOffers.size() + " | MaxHorizontal: " + category.maxHorizontalOffers + " | " +
                            "Action: Skipping empty category section | " +
                            "Impact: Preventing empty category header from being displayed");
                    continue;
                }

                // The total count is the size before limiting. For example, 8 matching offers with
                // a max of 5 gives 5 offers shown and a total of 8.
                CategoryTaggedOfferDataHoriz categoryData = new CategoryTaggedOfferDataHoriz(
                        category.tagId,
                        category.maxHorizontalOffers,
                        categoryOffers.size(),
                        category.displayName,
                        null,
                        limitedOffers,
                        3
                );

                HomeData categoryHomeData = new HomeData();
                categoryHomeData.mCategoryTaggedOfferDataHoriz = categoryData;

                categorizedSections.add(categoryHomeData);
            }
        }

        // Offers are uncategorized if they carry none of the configured tag ids, including offers
        // whose tag list is null.
        ArrayList<OfferData> uncategorizedOffers = extractUncategorizedOffers(allOffers, categories);

        if (!uncategorizedOffers.isEmpty()) {
            ArrayList<OfferData> limitedUncategorizedOffers = limitOffers(uncategorizedOffers, othersMaxOffers);

            if (limitedUncategorizedOffers.isEmpty()) {
                Log.e("ClientSideCategoryUtil", "EDGE_CASE_FIX_5: Limited Others offers became empty despite non-empty input | " +
                        "File: ClientSideCategoryUtil.java | Method: createCategorizedHomeSections | " +
                        "CategoryId: others | CategoryName: " + (othersName != null ? othersName : "Others") + " | " +
                        "OriginalCount: " + uncategorizedOffers.size() + " | MaxHorizontal: " + othersMaxOffers + " | " +
                        "Action: Skipping empty Others category section | " +
                        "Impact: Preventing empty Others category header from being displayed");
                // Returns early because the others section is the last step; any category sections
                // built so far are still returned.
                return categorizedSections;
            }

            CategoryTaggedOfferDataHoriz othersSection = new CategoryTaggedOfferDataHoriz(
                    "others",
                    othersMaxOffers,
                    uncategorizedOffers.size(),
                    othersName != null ? othersName : "Others",
                    null,
                    limitedUncategorizedOffers,
                    3
            );

            HomeData othersHomeData = new HomeData();
            othersHomeData.mCategoryTaggedOfferDataHoriz = othersSection;

            categorizedSections.add(othersHomeData);
        }

        return categorizedSections;
    }

    public static ArrayList<OfferData> createFlatOfferList(ArrayList<HomeData> homeDataList) {
        ArrayList<OfferData> flatOfferList = new ArrayList<>();

        if (homeDataList == null) {
            return flatOfferList;
        }

        // Only the first occurrence of each uniqueId is kept. Items with a null offer or a null
        // uniqueId are dropped, not kept as distinct entries.
        HashSet<String> addedOfferIds = new HashSet<>();

        for (HomeData homeData : homeDataList) {

            if (homeData != null && homeData.mOfferData != null && homeData.mOfferData.uniqueId != null) {

                if (!addedOfferIds.contains(homeData.mOfferData.uniqueId)) {
                    addedOfferIds.add(homeData.mOfferData.uniqueId);
                    flatOfferList.add(homeData.mOfferData);
                }
            }
        }

        return flatOfferList;
    }

    public static ArrayList<OfferData> extractOffersForCategory(ArrayList<HomeData> allOffers, String targetTagId) {
        ArrayList<OfferData> categoryOffers = new ArrayList<>();

        if (allOffers == null || targetTagId == null) {
            return categoryOffers;
        }

        for (HomeData homeData : allOffers) {

            if (homeData != null && homeData.mOfferData != null && homeData.mOfferData.tagIdList != null) {

                // The break adds an offer once even if its tag list holds the target id more than
                // once.
                for (String tagId : homeData.mOfferData.tagIdList) {
                    if (targetTagId.equals(tagId)) {
                        categoryOffers.add(homeData.mOfferData);
                        break;
                    }
                }
            }
        }

        return categoryOffers;
    }

    public static ArrayList<OfferData> extractUncategorizedOffers(ArrayList<HomeData> allOffers, ArrayList<CategoryConfig> categories) {
        ArrayList<OfferData> uncategorizedOffers = new ArrayList<>();

        if (allOffers == null || categories == null) {
            return uncategorizedOffers;
        }

        // Null tag ids from the configs are left out of the set. Example: with categories {a, b},
        // an offer tagged [c] is uncategorized and an offer tagged [b, c] is not.
        HashSet<String> categoryTagIds = new HashSet<>();
        for (CategoryConfig category : categories) {
            if (category.tagId != null) {
                categoryTagIds.add(category.tagId);
            }
        }

        for (HomeData homeData : allOffers) {

            if (homeData != null && homeData.mOfferData != null) {

                boolean hasAnyCategoryTag = false;

                if (homeData.mOfferData.tagIdList != null) {

                    for (String tagId : homeData.mOfferData.tagIdList) {
                        if (categoryTagIds.contains(tagId)) {
                            hasAnyCategoryTag = true;
                            break;
                        }
                    }
                }

                if (!hasAnyCategoryTag) {
                    uncategorizedOffers.add(homeData.mOfferData);
                }
            }
        }

        return uncategorizedOffers;
    }

}
