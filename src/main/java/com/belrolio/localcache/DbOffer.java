/*
 * Caches offer data in static memory: a tag list with no expiry, a search page list stamped with
 * the time it was stored, and per-key view-more lists that each have their own stored time.
 * Setters record the current time from TimeUtil alongside the data. The check methods pass that
 * time and a 300000 ms (five minute) lifetime to TimeUtil.timeStampIsOutdated, so callers check
 * age before trusting a getter and refill through a setter.
 */
package com.belrolio.localcache;

import com.belrolio.model.OfferPageData;
import com.belrolio.model.OfferTagData;
import com.belrolio.model.SearchPageData;
import com.belrolio.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * In-memory offer data with timestamps for a 5 minute cache lifetime.
 */
public class DbOffer {
    public static ArrayList allOfferTagList;
    public static ArrayList searchPageDataList;
    public static long searchPageDataTimestamp;
    public static HashMap viewMoreOfferLists = new HashMap();
    public static HashMap viewMoreOfferTimestamps = new HashMap();

    private DbOffer() {
    }

    /**
     * searchPageDataTimestamp starts at 0 and is set only by setSearchPageDataList, so before the
     * first store the check is made against timestamp 0.
     */
    public static boolean checkSearchPageDataListOutdated() {
        return TimeUtil.timeStampIsOutdated(300000L,
                searchPageDataTimestamp);
    }

    // Reads the timestamp recorded by setViewMoreOfferList.
    public static boolean checkViewMoreOfferListOutdated(String listKey) {
        // A null key maps to "additional_offer", the same default the getter and setter use, so
        // every call with a null key reads and writes one shared slot.
        listKey = listKey == null ? "additional_offer" : listKey;
        long currentTime = TimeUtil.getCurrentTimeMs();
        // get returns the stored timestamp, and a key never seen before yields null, checked as
        // timestamp 0. Only setViewMoreOfferList stores a timestamp, so the list stays outdated
        // until a list is stored.
        Long prevTimestamp = (Long) viewMoreOfferTimestamps.get(listKey);
        return TimeUtil.timeStampIsOutdated(300000L,
                prevTimestamp != null ? prevTimestamp.longValue() : 0L);
    }

    public static ArrayList<OfferTagData> getAllOfferTagList() {
        return allOfferTagList;
    }

    public static ArrayList<SearchPageData> getSearchPageDataList() {
        return searchPageDataList;
    }

    /**
     * Returns null for a key that was never stored; the list's age is not checked here.
     */
    public static ArrayList<OfferPageData> getViewMoreOfferList(String listKey) {
        listKey = listKey == null ? "additional_offer" : listKey;
        return (ArrayList<OfferPageData>) viewMoreOfferLists.get(listKey);
    }

    public static void setAllOfferTagList(ArrayList<OfferTagData> inAllOfferTagList) {
        allOfferTagList = inAllOfferTagList;
    }

    public static void setSearchPageDataList(ArrayList<SearchPageData> inSearchPageDataList) {
        searchPageDataList = inSearchPageDataList;
        searchPageDataTimestamp = TimeUtil.getCurrentTimeMs();
    }

    public static void setViewMoreOfferList(String listKey, ArrayList<OfferPageData> viewMoreOfferList) {
        listKey = listKey == null ? "additional_offer" : listKey;
        long currentTime = TimeUtil.getCurrentTimeMs();
        viewMoreOfferLists.put(listKey, viewMoreOfferList);
        viewMoreOfferTimestamps.put(listKey, currentTime);
    }
}
