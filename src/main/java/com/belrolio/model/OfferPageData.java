/*
 * Wraps one offer-like item so that a single list can mix full offers with the native data types.
 * Each constructor clears every field and then sets one. getTagIdList reads whichever field is
 * set, so callers can ask any entry for its tag ids without checking its kind.
 */
package com.belrolio.model;

import java.util.ArrayList;

/**
 * Model wrapper for any offer data - that is offer (full offer JSON), cpx, inbrain, or tap research
 */
public class OfferPageData {
    public OfferData mOfferData;
    public CPXNativeData mCPXNativeData;
    public InBrainNativeData mInBrainNativeData;
    public TapResearchNativeData mTapResearchNativeData;
    public TapResearchNativeData mTapResearchData;


    public OfferPageData(OfferData singleData) {
        clearFields();
        mOfferData = singleData;
    }

    public OfferPageData(CPXNativeData cpxData) {
        clearFields();
        mCPXNativeData = cpxData;
    }

    public OfferPageData(InBrainNativeData inBrainData) {
        clearFields();
        mInBrainNativeData = inBrainData;
    }

    public OfferPageData(TapResearchNativeData trData) {
        clearFields();
        mTapResearchData = trData;
    }


    /**
     * Keeps the input order and creates one wrapper per offer. The input list must be non-null.
     */
    public static ArrayList<OfferPageData> convertToOfferPageDataList(ArrayList<OfferData> offerDataList) {
        ArrayList<OfferPageData> newList = new ArrayList<OfferPageData>();
        for (int i = 0; i < offerDataList.size(); i++) {
            newList.add(new OfferPageData(offerDataList.get(i)));
        }
        return newList;
    }

    /**
     * Declared final so that calling it from the constructors cannot run a subclass override on a
     * half-built object.
     */
    public final void clearFields() {
        mOfferData = null;
        mCPXNativeData = null;
        mInBrainNativeData = null;
        mTapResearchNativeData = null;
        mTapResearchData = null;
    }

    /**
     * Checks the fields in a fixed order and returns the tags of the first non-null one, or null
     * when none is set. For a full offer this returns the OfferData's own list, not a copy.
     */
    public ArrayList<String> getTagIdList() {
        if (mOfferData != null) {
            return mOfferData.tagIdList;
        } else if (mCPXNativeData != null) {
            return mCPXNativeData.getTagIdList();
        } else if (mInBrainNativeData != null) {
            return mInBrainNativeData.getTagIdList();
        }
        else if (mTapResearchData != null){
            return mTapResearchData.getTagIdList();
        }
        else {
            return null;
        }
    }


}
