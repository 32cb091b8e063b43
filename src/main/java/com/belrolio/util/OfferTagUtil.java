/*
 * Works out which tag chips to show for a page by collecting the tag ids used by its offers and
 * keeping, in master-list order, the tags from allOfferTagList whose id appears among them. The
 * three typed entry points differ only in the extractor that reads tag ids from home, offer-page
 * or search-page rows. A null offer list is logged with diagnostic context and yields an empty
 * result.
 */
package com.belrolio.util;

import android.os.Build;
import android.util.Log;

import com.belrolio.localcache.DbOffer;
import com.belrolio.model.HomeData;
import com.belrolio.model.OfferPageData;
import com.belrolio.model.OfferTagData;
import com.belrolio.model.SearchPageData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

public class OfferTagUtil {
    private OfferTagUtil() {}

    /**
     * Example: offers tagged [a,b] and [b,c] with allOfferTagList [tag_all,a,d,c] give
     * [tag_all,a,c]; the result follows allOfferTagList's order and keeps any duplicates it
     * contains.
     */
    public static <T> ArrayList<OfferTagData> determineOfferTagListGeneric(ArrayList<T> offerList, ArrayList<OfferTagData> allOfferTagList, Function<T, List<String>> tagExtractor) {
                Set<String> tagIdListSet = new HashSet<>();

                // Handle null offerList
                if (offerList == null) {
                    boolean hasFallback = false;
                    try {
                        // The database lookup only feeds the log message below; its result is
                        // never returned.
                        ArrayList<OfferTagData> hasAllOfferTagList = DbOffer.getAllOfferTagList();
                        hasFallback = hasAllOfferTagList != null && !hasAllOfferTagList.isEmpty();
                    } catch (Exception e) {
                        // Ignore DB errors, just log
                    }
                    String allOfferTagListSizeStr = allOfferTagList != null ? String.valueOf(allOfferTagList.size()) : "null";
                    String warningMsg = "EDGE_CASE_FIX_OFFER_TAG: OfferList null in determineOfferTagListGeneric | File: OfferTagUtil.java | Method: determineOfferTagListGeneric | allOfferTagListSize: " + allOfferTagListSizeStr + " | hasAllOfferTagList: " + hasFallback + " | Impact: Returning empty tag list to prevent crash | Device: " + Build.MODEL + " API:" + Build.VERSION.SDK_INT;
                    Log.e("OfferTagUtil", warningMsg);
                    return new ArrayList<>(); // Return empty instead of crash
                }

                for(int i = 0; i < offerList.size(); i++) {
                    T offerData = offerList.get(i);
                    List<String> tagIds = tagExtractor.apply(offerData);
                    // Rows whose extractor yields null contribute no tags, and the set merges ids
                    // repeated across offers.
                    if (tagIds != null) {
                        tagIdListSet.addAll(tagIds);
                    }
                }
        ArrayList<String> tagIdList = new ArrayList(tagIdListSet);
        // Adding the all-tag id lets the master list's catch-all entry pass the filter whenever it
        // is present there.
        tagIdList.add(0, "tag_all");

        ArrayList<OfferTagData> ret = new ArrayList<>();
        for(int i = 0; i < allOfferTagList.size(); i++) {
            OfferTagData the_tag_data = allOfferTagList.get(i);
            int search_result = MyArrayUtil.findIndexPos(the_tag_data.tagId, tagIdList);
            // A non-negative result from findIndexPos is treated as the tag id being present in
            // the collected list.
            if (search_result >= 0) {
                ret.add(the_tag_data);
            }
        }
        return ret;
    }

    public static ArrayList<OfferTagData> determineOfferTagList(ArrayList<HomeData> offerList, ArrayList<OfferTagData> allOfferTagList) {
        return determineOfferTagListGeneric(offerList, allOfferTagList, HomeData::getTagIdList);
    }

    public static ArrayList<OfferTagData> determineOfferTagList2(ArrayList<OfferPageData> offerList, ArrayList<OfferTagData> allOfferTagList) {
        return determineOfferTagListGeneric(offerList, allOfferTagList, OfferPageData::getTagIdList);
    }

    public static ArrayList<OfferTagData> determineOfferTagList3(ArrayList<SearchPageData> offerList, ArrayList<OfferTagData> allOfferTagList) {
        return determineOfferTagListGeneric(offerList, allOfferTagList, SearchPageData::getTagIdList);
    }
}
