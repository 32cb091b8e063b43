/*
 * Groups the gift card choices of one brand in insertion order; the brand-level name, icon,
 * popular text and brand type are all read from the first card added.
 */
package com.cynerix.app.model;

import java.util.ArrayList;

public class GiftCardBrandChoiceData {

    private ArrayList<GiftCardChoiceData> mGcChoiceList;

    public GiftCardBrandChoiceData() {
        mGcChoiceList = new ArrayList<GiftCardChoiceData>();
    }

    public ArrayList<GiftCardChoiceData> getGiftCardList(){
        return mGcChoiceList;
    }

    public GiftCardChoiceData getGiftCard(int index){
        return( mGcChoiceList.get(index) );
    }

    /**
     * Needs at least one card added first: on an empty list get(0) throws
     * IndexOutOfBoundsException, and the same holds for every first-card getter.
     */
    public String getName() {
        return( mGcChoiceList.get( 0 ).name );
    }

    public String getIconUrl() {
        return( mGcChoiceList.get( 0 ).iconUrl );
    }

    public String getPopularTxt() {
        return( mGcChoiceList.get( 0 ).popularTxt );
    }

    public String getPointsRange() {
        // Takes the first and last cards as the low and high ends, so cards must be added in
        // ascending points. Example: 500, 1000, 2500 gives "500 pts - 2500 pts"; a single 500 card
        // gives "500 pts"; no cards leaves "-".
        String ptRange = "-";
        if( mGcChoiceList.size() > 1 ) {
            int maxTarget = mGcChoiceList.size() - 1;
            String lowPtsTxt = Integer.toString( mGcChoiceList.get( 0 ).pointVal ) + " pts";
            String highPtsTxt = Integer.toString( mGcChoiceList.get( maxTarget ).pointVal ) + " pts";
            ptRange = lowPtsTxt + " - " + highPtsTxt;
        }
        else if( mGcChoiceList.size() == 1 ) {
            ptRange = Integer.toString( mGcChoiceList.get( 0 ).pointVal ) + " pts";
        }
        return( ptRange );
    }

    public void addGiftCard( GiftCardChoiceData giftCard ) {
        mGcChoiceList.add( giftCard );
    }

    public String getBrandTrypeStr() {
        return( mGcChoiceList.get( 0 ).brandType );
    }
}
