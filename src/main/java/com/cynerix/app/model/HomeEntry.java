/*
 * Tagged union for one home list item: each constructor clears all five slots and then fills one,
 * so callers tell the kind by which getter returns non-null. There are no setters, so the kind is
 * fixed for the object's life.
 */
package com.cynerix.app.model;

public class HomeEntry {

    private ReminderData    mReminderEntry;
    private OfferData       mOffer;
    private VideoSdkEntry   mVideoSdkEntry;
    private GeneralSdkData  mGeneralSdkEntry;
    private CategoryEntry   mCategoryEntry;


    public HomeEntry( ReminderData reminderEntry ) {
        // clear() runs first so the other four slots are explicitly null; passing a null argument
        // leaves every getter returning null.
        clear();
        mReminderEntry = reminderEntry;
    }

    public HomeEntry( OfferData offerEntry ) {
        clear();
        mOffer = offerEntry;
    }

    public HomeEntry( GeneralSdkData generalSdkEntry ) {
        clear();
        mGeneralSdkEntry = generalSdkEntry;
    }

    public HomeEntry( VideoSdkEntry videoSdkEntry ) {
        clear();
        mVideoSdkEntry = videoSdkEntry;
    }

    public HomeEntry( CategoryEntry categoryEntry ) {
        clear();
        mCategoryEntry = categoryEntry;
    }

    public ReminderData getReminderEntry() {
        return mReminderEntry;
    }


    public OfferData getOfferEntry() {
        return mOffer;
    }

    public VideoSdkEntry getVideoSdkEntry() {
        return mVideoSdkEntry;
    }

    public GeneralSdkData getGeneralSdkEntry() {
        return mGeneralSdkEntry;
    }

    public CategoryEntry getCategoryEntry() {
        return mCategoryEntry;
    }

    private void clear() {
        mReminderEntry   = null;
        mGeneralSdkEntry = null;
        mVideoSdkEntry   = null;
        mOffer           = null;
        mCategoryEntry   = null;
    }


} // HomeEntry
