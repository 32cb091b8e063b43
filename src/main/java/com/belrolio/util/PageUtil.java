/*
 * Locates and removes offer, message and in-progress rows from the backing lists of RecyclerView
 * pages and tells the adapter what changed. Home and search pages keep a default list and a purge
 * list; a removal only happens when the item is found in both, and the adapter is notified with
 * the purge-list position, so the purge list is the one the adapter displays. Matching is by
 * object identity, except in-progress offers, which are matched by title and description text.
 */
package com.belrolio.util;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.belrolio.localcache.LibSharedPrefBool;
import com.belrolio.model.AppWallMessageData;
import com.belrolio.model.CategoryKarmaTimeOfferDataHoriz;
import com.belrolio.model.CategoryPromotedOfferData;
import com.belrolio.model.CategoryTaggedOfferDataHoriz;
import com.belrolio.model.HomeData;
import com.belrolio.model.InProgressOfferData;
import com.belrolio.model.KarmaTimeData;
import com.belrolio.model.OfferData;
import com.belrolio.model.SearchPageData;

import java.util.ArrayList;

public class PageUtil {

        /**
         * Compares by reference, so an equal but different InProgressOfferData instance is not
         * found and -1 is returned.
         */
        public static int findSearchPageRemoveIndex(InProgressOfferData offerData, ArrayList<SearchPageData> fullList){
            int ret = -1;
            for(int i = 0; i < fullList.size(); i++){
                SearchPageData searchpage_offerData = fullList.get(i);
                InProgressOfferData rowOfferData = searchpage_offerData.mInProgressOfferData;
                if(rowOfferData != null){
                    if( rowOfferData == offerData){
                        ret = i;
                        break;
                    }
                }
            }
            return ret;
        }

        public static int findSearchPageRemoveIndex(OfferData offerData, ArrayList<SearchPageData> fullList){
            int ret = -1;
            for(int i = 0; i < fullList.size(); i++){
                SearchPageData searchpage_offerData = fullList.get(i);
                OfferData rowOfferData = searchpage_offerData.mOfferData;
                if(rowOfferData != null){
                    if( rowOfferData == offerData){
                        ret = i;
                        break;
                    }
                }
            }
            return ret;
        }


        /**
         * Unlike the identity-based finders, matches the first row whose title and desc strings
         * are equal to the target's, so two distinct offers with the same text are treated as the
         * same entry.
         */
        public static int findInProgressOfferIndex(InProgressOfferData inprogOffer, ArrayList inprogOfferList){
            int ret = -1;
            for(int i = 0; i < inprogOfferList.size(); i++){
                InProgressOfferData listedOffer = (InProgressOfferData) inprogOfferList.get(i);
                String title1 = listedOffer.getTitle(null, null);
                String title2 = inprogOffer.getTitle(null, null);
                String desc1 = listedOffer.desc;
                String desc2 = inprogOffer.desc;
                if(title1.equals(title2) && desc1.equals(desc2)){
                    ret = i;
                    break;
                }
            }
            return ret;
        }

        /**
         * Identity match on the row's OfferData; rows without one, such as headers or message
         * rows, are skipped.
         */
        public static int findHomeOfferIndex(OfferData offerData, ArrayList homeList){
            int ret = -1;
            for(int i = 0; i < homeList.size(); i++){
                HomeData homeData = (HomeData) homeList.get(i);
                OfferData rowOfferData = homeData.mOfferData;
                if(rowOfferData != null){
                    if(offerData == rowOfferData){
                        ret = i;
                        break;
                    }
                }
            }
            return ret;
        }

        public static int findRemoveIndex(AppWallMessageData messageData, ArrayList<? extends HomeData> fullList){
            int ret = -1;
            for(int i = 0; i < fullList.size(); i++){
                HomeData homeData = fullList.get(i);
                if(homeData.mAppWallMessageData != null){
                    if(homeData.mAppWallMessageData == messageData ){
                        ret = i;
                        break;
                    }
                }
            }
            return ret;
        }

    /**
     * If the message is missing from either list nothing is removed and the dismissed flag is not
     * written.
     */
    public static void removeEntryAppMessage(AppWallMessageData messageData, ArrayList<? extends HomeData> defaultList, ArrayList<? extends HomeData> purgeList, RecyclerView.Adapter<?> adapter, Context ctx){
        int default_index = findRemoveIndex(messageData, defaultList);
        int purge_index = findRemoveIndex(messageData, purgeList);

        //Now Remove
        if(default_index >= 0 && purge_index >= 0){
            defaultList.remove(default_index);
            purgeList.remove(purge_index);
            adapter.notifyItemRemoved(purge_index);
            // Stores the message as disabled under its msgId, so the dismissal is remembered
            // beyond this adapter.
            LibSharedPrefBool.setBooleanFlag2(LibSharedPrefBool.BoolKey.PREFIX_MESSAGE_ENABLED, messageData.msgId, false, ctx);
        }
    }

    /**
     * Scans rows in order and stops at the first promoted or tagged horizontal row, whether or not
     * it holds the offer; karma-time rows are instead searched in place by uniqueId and scanning
     * continues past them when there is no match.
     */
    public static void removeEntryHorizOffer(OfferData offerData, ArrayList<HomeData> fullList, RecyclerView.Adapter<?> adapter){
        ArrayList rowOfferList = null;
        int parent_pos = -1;

        for(int i = 0; i < fullList.size(); i++){
            HomeData homeData = fullList.get(i);

            CategoryPromotedOfferData promotedRow = homeData.mCategoryPromotedOfferDataHoriz;
            if(promotedRow != null) {
                parent_pos = i;
                rowOfferList = promotedRow.offerDataList;
                break;
            }

            CategoryTaggedOfferDataHoriz taggedRow = homeData.mCategoryTaggedOfferDataHoriz;
            if(taggedRow != null) {
                parent_pos = i;
                rowOfferList = taggedRow.offerDataList;
                break;
            }

            CategoryKarmaTimeOfferDataHoriz karmaTimeRow = homeData.mCategoryKarmaTimeOfferDataHoriz;
            if(karmaTimeRow != null) {
                parent_pos = i;

                ArrayList<KarmaTimeData> the_list = karmaTimeRow.karmatimeDataList;
                if(the_list != null){
                    for(int j = 0; j < the_list.size(); j++){
                        KarmaTimeData karmaTimeData = the_list.get(j);
                        if(karmaTimeData != null && karmaTimeData.uniqueId.equals(offerData.uniqueId)){
                            the_list.remove(j);
                            // Only the parent row is refreshed, since the removed item lives in
                            // that row's inner list rather than the outer one.
                            adapter.notifyItemChanged(parent_pos);
                            return;
                        }
                    }
                }
            }

        }

        //Now Remove
        if(rowOfferList != null){

            for(int j = 0; j < rowOfferList.size(); j++){
                OfferData rowOfferData = (OfferData) rowOfferList.get(j);
                if(rowOfferData == offerData){
                    rowOfferList.remove(j);
                    adapter.notifyItemChanged(parent_pos);
                    return;
                }
            }

            // The chosen row did not contain the offer by identity, so the whole list is refreshed
            // instead of one row.
            adapter.notifyDataSetChanged();

        }
        else{
            //Could be karmatime
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Returns true only when a matching row was removed; any exception during lookup or removal is
     * swallowed and reported as false.
     */
    public static boolean removeEntryInProgOffer(InProgressOfferData offerData, ArrayList<InProgressOfferData> fullList, RecyclerView.Adapter<?> adapter){
        boolean ret = false;
        try{
            int index = findInProgressOfferIndex(offerData, fullList);
            if(index >= 0){
               fullList.remove(index);
                // When the last row is removed, a full refresh is used instead of a single-item
                // removal.
                if(fullList.size() > 0){
                    adapter.notifyItemRemoved(index);
                }
                else {
                    adapter.notifyDataSetChanged();
                }
                ret = true;
            }
        }
        catch(Exception e){
        }

        return ret;
    }

    public static void removeEntryOffer(OfferData offerData, ArrayList<HomeData> defaultList, ArrayList<HomeData> purgeList, RecyclerView.Adapter<?> adapter){
        int default_index = findHomeOfferIndex(offerData, defaultList);
        int purge_index = findHomeOfferIndex(offerData, purgeList);

        //Now Remove
        if(default_index >= 0 && purge_index >= 0){
            defaultList.remove(default_index);
            purgeList.remove(purge_index);

            // A full refresh is used only once both lists are empty after the removal.
            if(defaultList.size() > 0 || purgeList.size() > 0){
                adapter.notifyItemRemoved(purge_index);
            }
            else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Same two-list removal as the offer variant, but matched by the row's in-progress data
     * reference.
     */
    public static void removeEntrySearchPageInProgOffer(InProgressOfferData offerData, ArrayList<SearchPageData> defaultList, ArrayList<SearchPageData> purgeList, RecyclerView.Adapter<?> adapter, Context ctx){
        int default_index = findSearchPageRemoveIndex(offerData, defaultList);
        int purge_index = findSearchPageRemoveIndex(offerData, purgeList);

        //Now Remove
        if(default_index >= 0 && purge_index >= 0){
            defaultList.remove(default_index);
            purgeList.remove(purge_index);

            adapter.notifyItemRemoved(purge_index);
        }
    }

    public static void removeEntrySearchPageOffer(OfferData offerData, ArrayList<SearchPageData> defaultList, ArrayList<SearchPageData> purgeList, RecyclerView.Adapter<?> adapter, Context ctx){
        int default_index = findSearchPageRemoveIndex(offerData, defaultList);
        int purge_index = findSearchPageRemoveIndex(offerData, purgeList);

        //Now Remove
        if(default_index >= 0 && purge_index >= 0){
            defaultList.remove(default_index);
            purgeList.remove(purge_index);

            adapter.notifyItemRemoved(purge_index);
        }
    }


}
