/*
 * Holds one item of a search page: a tag, an offer, an in-progress offer or one of three native
 * survey kinds, plus a lock flag. Each constructor first clears every payload field and then sets
 * the one it receives, so only that field can be non-null. getTagIdList checks the payloads in a
 * fixed order and returns the tag id list of the first one present.
 */
package com.belrolio.model;

import java.util.ArrayList;

public class SearchPageData {

    public OfferTagData mTagData;
    public OfferData mOfferData;
    public InProgressOfferData mInProgressOfferData;
    public InBrainNativeData mInBrainNativeData;
    public TapResearchNativeData mTapResearchNativeData;
    public CPXNativeData mCPXNativeData;
    /**
     * Starts false and changes only through setIsLocked.
     */
    public boolean isLocked;


    public SearchPageData(OfferTagData mTagData) {
        clearAllData();
        this.mTagData = mTagData;
    }

    public SearchPageData(OfferData mOfferData) {
        clearAllData();
        this.mOfferData = mOfferData;
    }

    public SearchPageData(InProgressOfferData mInProgressOfferData) {
        clearAllData();
        this.mInProgressOfferData = mInProgressOfferData;
    }

    public SearchPageData(CPXNativeData mCPXNativeData) {
        clearAllData();
        this.mCPXNativeData = mCPXNativeData;
    }

    public SearchPageData(InBrainNativeData mInBrainNativeData) {
        clearAllData();
        this.mInBrainNativeData = mInBrainNativeData;
    }

    public SearchPageData(TapResearchNativeData mTapResearchNativeData) {
        clearAllData();
        this.mTapResearchNativeData = mTapResearchNativeData;
    }

    /**
     * Being final keeps the calls from the constructors from reaching an override in a subclass.
     */
    public final void clearAllData() {
        mTagData = null;
        mOfferData = null;
        mInProgressOfferData = null;
        mInBrainNativeData = null;
        mTapResearchNativeData = null;
        mCPXNativeData = null;
    }

    public boolean getIsLocked() {
        return isLocked;
    }

    public ArrayList<String> getTagIdList() {
        // Order matters only if more than one payload were set; a tag or in-progress item falls
        // through to null.
        if (mOfferData != null) {
            return mOfferData.tagIdList;
        } else if (mCPXNativeData != null) {
            return mCPXNativeData.getTagIdList();
        } else if (mInBrainNativeData != null) {
            return mInBrainNativeData.getTagIdList();
        } else if (mTapResearchNativeData != null) {
            return mTapResearchNativeData.getTagIdList();
        } else {
            return null;
        }
    }

    public void setIsLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }
}
