/*
 * Holds three process-wide in-memory lists of native survey offer data, one per provider, in
 * static fields that are never written to storage. Each getter creates an empty list on first use
 * and then hands out that same shared list, so callers see each other's changes. setNativeDataList
 * swaps in all three lists at once.
 */
package com.belrolio.localcache;

import com.belrolio.model.CPXNativeData;
import com.belrolio.model.InBrainNativeData;
import com.belrolio.model.TapResearchNativeData;

import java.util.ArrayList;

/**
 * Memory only. Not persisted.
 */
public class DbNativeOffer {
    public static ArrayList cpxNativeList;
    public static ArrayList inBrainNativeList;
    public static ArrayList tapResearchNativeList;

    private DbNativeOffer() {
    }

    /**
     * Passing null for a list to setNativeDataList makes the matching getter build a fresh empty
     * list on its next call instead of returning null.
     */
    public static ArrayList<CPXNativeData> getNativeListCpx() {
        if (cpxNativeList == null) {
            cpxNativeList = new ArrayList<CPXNativeData>();
        }
        return cpxNativeList;
    }

    public static ArrayList<InBrainNativeData> getNativeListInBrain() {
        if (inBrainNativeList == null) {
            inBrainNativeList = new ArrayList<InBrainNativeData>();
        }
        return inBrainNativeList;
    }

    public static ArrayList<TapResearchNativeData> getNativeListTapResearch() {
        if (tapResearchNativeList == null) {
            tapResearchNativeList = new ArrayList<TapResearchNativeData>();
        }
        return tapResearchNativeList;
    }

    public static void setNativeDataList(ArrayList<CPXNativeData> inCpxNativeOfferList, ArrayList<InBrainNativeData> inInBrainNativeOfferList, ArrayList<TapResearchNativeData> inTapResearchNativeOfferList) {
        cpxNativeList = inCpxNativeOfferList;
        inBrainNativeList = inInBrainNativeOfferList;
        tapResearchNativeList = inTapResearchNativeOfferList;
    }



}
