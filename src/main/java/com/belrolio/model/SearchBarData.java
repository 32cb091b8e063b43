/*
 * Holds the offer tag list for a search bar. parseSingleData only checks for a non-null input and
 * returns an instance with no tags, while parseSingleDataLEGACY also reads offer_tag_list and
 * stores it through setOfferTagList.
 */
package com.belrolio.model;

import com.belrolio.core.LibConstants;
import com.belrolio.util.MyArrayUtil;

import java.util.ArrayList;

public class SearchBarData {


    public ArrayList offerTagList;


    public static SearchBarData parseSingleData(MyJson.MyJsonObject MyJsonObjectSearchBar) {

        if (MyJsonObjectSearchBar != null) {

            return new SearchBarData();
        } else {
            return null;
        }
    }

    public static SearchBarData parseSingleDataLEGACY(MyJson.MyJsonObject MyJsonObjectDashboard) {

        if (MyJsonObjectDashboard != null) {

            // WE HAVE THE SEARCHBARDATA - now we need the offertags
            ArrayList<OfferTagData> offerTagList = OfferTagData.parseDataList("offer_tag_list", MyJsonObjectDashboard);


            SearchBarData searchBarData = new SearchBarData();
            searchBarData.setOfferTagList(offerTagList);

            return searchBarData;
        } else {
            return null;
        }
    }


    public ArrayList<OfferTagData> getTagIdList() {
        return this.offerTagList;
    }


    public void setOfferTagList(ArrayList<OfferTagData> offerTagList) {
        // When the constant is on, the end argument passed is the smaller of 3 and the last index:
        // 10 tags give 3, 2 tags give 1.
        if (LibConstants.HACK_REDUCE_TAGS) {
            // Keep only the first few tags
            offerTagList = MyArrayUtil.createArraySublist(0, Math.min(offerTagList.size() - 1, 3), offerTagList);
        }

        this.offerTagList = offerTagList;

    }


}
