package com.belrolio.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.belrolio.model.CPXNativeData;
import com.belrolio.model.CategoryInProgOfferData;
import com.belrolio.model.CategoryOfferData;
import com.belrolio.model.HomeData;
import com.belrolio.model.InBrainNativeData;
import com.belrolio.model.OfferPageData;
import com.belrolio.model.TapResearchNativeData;

import java.util.ArrayList;

/**
 * Home list helpers: finding the category headers, counting and filtering offer rows, and
 * splitting the offer rows between the home list and the view-more page.
 */
public class HomeUtil {

    private HomeUtil() {}

    /**
     * Split of the offer rows: the first ones stay on home, the rest open from view more.
     */
    public static class OfferGroupInfo {
        public final ArrayList<HomeData> homeOfferList;
        public final ArrayList<OfferPageData> additionalOfferlList;

        public OfferGroupInfo(ArrayList<HomeData> homeOfferList, ArrayList<OfferPageData> additionalOfferlList) {
            this.homeOfferList = homeOfferList;
            this.additionalOfferlList = additionalOfferlList;
        }
    }

    /**
     * A tap on the empty view, or on its button, runs the listener (a reload).
     */
    public static void initEmptyView(View emptyView, Activity activity, View.OnClickListener listener) {
        emptyView.setOnClickListener(listener);
        View button = ResourceUtil.getViewByString("generic_empty_button", emptyView, activity);
        if (button != null) {
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(listener);
        }
    }

    /**
     * The first category offer header, or null.
     */
    public static CategoryOfferData findCategoryOfferData(ArrayList<HomeData> homeDataList) {
        for (int i = 0; i < homeDataList.size(); i++) {
            if (homeDataList.get(i).mCategoryOfferData != null) {
                return homeDataList.get(i).mCategoryOfferData;
            }
        }
        return null;
    }

    public static CategoryInProgOfferData findCategoryInProgOfferData(ArrayList<HomeData> homeDataList) {
        for (int i = 0; i < homeDataList.size(); i++) {
            if (homeDataList.get(i).mCategoryInProgOfferData != null) {
                return homeDataList.get(i).mCategoryInProgOfferData;
            }
        }
        return null;
    }

    /**
     * Offer rows are offers and the three native survey kinds: the rows that carry tags.
     */
    public static boolean checkIsOffer(HomeData homeData) {
        return homeData.mOfferData != null || homeData.mCPXNativeData != null
                || homeData.mInBrainNativeData != null || homeData.mTapResearchNativeData != null;
    }

    /**
     * Whether the tag id is among the row's tags; a row without tags has none.
     */
    public static boolean checkFoundTag(String tagId, ArrayList<String> tagIdList) {
        return MyArrayUtil.findIndexPos(tagId, tagIdList) >= 0;
    }

    public static int findOfferDataCount(ArrayList<HomeData> homeDataList) {
        int count = 0;
        for (int i = 0; i < homeDataList.size(); i++) {
            if (checkIsOffer(homeDataList.get(i))) {
                count++;
            }
        }
        return count;
    }

    /**
     * The server's offer rows with the native surveys spread at random places among the first
     * maxShowOffers rows (OfferWallUtil.intersperseNativeDataTop). The server list is not changed.
     */
    public static ArrayList createNewOfferContainerList(ArrayList<HomeData> serverOfferList, ArrayList cpxList,
                                                        ArrayList inBrainList, ArrayList tapResearchList,
                                                        int maxShowOffers, Context context) {
        ArrayList<HomeData> fullList = MyArrayUtil.createArrayListCopy(serverOfferList);
        int maxPos = Math.max(0, Math.min(fullList.size(), maxShowOffers));
        OfferWallUtil.<HomeData>intersperseNativeDataTop(fullList,
                (ArrayList<CPXNativeData>) cpxList, (ArrayList<InBrainNativeData>) inBrainList,
                (ArrayList<TapResearchNativeData>) tapResearchList,
                HomeData::new, HomeData::new, HomeData::new, 0, maxPos);
        return fullList;
    }

    /**
     * The first maxShowOffers rows stay on home. Offer rows after them move to the view-more list;
     * other rows after them are dropped.
     */
    public static OfferGroupInfo separateOutHomeAndAdditionalArray(ArrayList offerContainerList, int maxShowOffers) {
        ArrayList<HomeData> homeList = new ArrayList<HomeData>();
        ArrayList<OfferPageData> additionalList = new ArrayList<OfferPageData>();
        for (int i = 0; i < offerContainerList.size(); i++) {
            HomeData homeData = (HomeData) offerContainerList.get(i);
            if (i < maxShowOffers) {
                homeList.add(homeData);
            } else if (homeData.mOfferData != null) {
                additionalList.add(new OfferPageData(homeData.mOfferData));
            } else if (homeData.mCPXNativeData != null) {
                additionalList.add(new OfferPageData(homeData.mCPXNativeData));
            } else if (homeData.mInBrainNativeData != null) {
                additionalList.add(new OfferPageData(homeData.mInBrainNativeData));
            } else if (homeData.mTapResearchNativeData != null) {
                additionalList.add(new OfferPageData(homeData.mTapResearchNativeData));
            }
        }
        return new OfferGroupInfo(homeList, additionalList);
    }
}
