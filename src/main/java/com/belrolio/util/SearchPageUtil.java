package com.belrolio.util;

import com.belrolio.model.HomeData;
import com.belrolio.model.InProgressOfferData;
import com.belrolio.model.OfferData;
import com.belrolio.model.OfferTagData;
import com.belrolio.model.SearchPageData;

import java.util.ArrayList;
import java.util.HashSet;

public class SearchPageUtil {
    private SearchPageUtil() { }

    /**
     * Builds the list the search page filters, in this order: the tags, the in-progress offers,
     * then the offers and native surveys of homeDataList in their order. An offer listed in
     * several home categories is entered once, under its first appearance.
     *
     * Offers past the first maxNumShowOffers are the additional offers; they stay locked until
     * the server enables additional offers. A negative maxNumShowOffers locks none. Entries are
     * appended to resultList, which is returned.
     */
    public static ArrayList determineSearchPageDataList(ArrayList<HomeData> homeDataList, int maxNumShowOffers,
                                                        ArrayList inProgList, ArrayList allOfferTagList,
                                                        boolean enableAdditionalOffers, ArrayList<Object> resultList) {
        if (allOfferTagList != null) {
            for (int i = 0; i < allOfferTagList.size(); i++) {
                resultList.add(new SearchPageData((OfferTagData) allOfferTagList.get(i)));
            }
        }

        if (inProgList != null) {
            for (int i = 0; i < inProgList.size(); i++) {
                resultList.add(new SearchPageData((InProgressOfferData) inProgList.get(i)));
            }
        }

        if (homeDataList == null) {
            return resultList;
        }

        HashSet<String> seenOfferIds = new HashSet<>();
        int offerCount = 0;
        for (int i = 0; i < homeDataList.size(); i++) {
            HomeData homeData = homeDataList.get(i);

            if (homeData.mOfferData != null) {
                OfferData offerData = homeData.mOfferData;
                if (offerData.uniqueId != null && !seenOfferIds.add(offerData.uniqueId)) {
                    continue;
                }

                SearchPageData pageData = new SearchPageData(offerData);
                boolean isAdditional = maxNumShowOffers >= 0 && offerCount >= maxNumShowOffers;
                pageData.setIsLocked(isAdditional && !enableAdditionalOffers);
                offerCount++;
                resultList.add(pageData);
            } else if (homeData.mCPXNativeData != null) {
                resultList.add(new SearchPageData(homeData.mCPXNativeData));
            } else if (homeData.mInBrainNativeData != null) {
                resultList.add(new SearchPageData(homeData.mInBrainNativeData));
            } else if (homeData.mTapResearchNativeData != null) {
                resultList.add(new SearchPageData(homeData.mTapResearchNativeData));
            }
        }

        return resultList;
    }
}
