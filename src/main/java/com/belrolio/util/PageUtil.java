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
         * Matches by reference, not equals, and returns the first match or -1.
         */
        public static int findSearchPageRemoveIndex(InProgressOfferData offerData, ArrayList<SearchPageData> fullList){
            int ret = -1;
            for(int i = 0; i < fullList.size(); i++){
                SearchPageData searchpage_offerData = fullList.get(i);
                InProgressOfferData data1 = searchpage_offerData.mInProgressOfferData;
                if(data1 != null){
                    if( data1 == offerData){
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
                OfferData data1 = searchpage_offerData.mOfferData;
                if(data1 != null){
                    if( data1 == offerData){
                        ret = i;
                        break;
                    }
                }
            }
            return ret;
        }


        /**
         * Matches by title and desc value, not reference. List elements need a non-null desc,
         * since equals is called on it.
         */
        public static int findInProgressOfferIndex(InProgressOfferData inprogOffer, ArrayList inprogOfferList){
            int ret = -1;
            for(int i = 0; i < inprogOfferList.size(); i++){
                InProgressOfferData obj1 = (InProgressOfferData) inprogOfferList.get(i);
                String title1 = obj1.getTitle(null, null);
                String title2 = inprogOffer.getTitle(null, null);
                String desc1 = obj1.desc;
                String desc2 = inprogOffer.desc;
                if(title1.equals(title2) && desc1.equals(desc2)){
                    ret = i;
                    break;
                }
            }
            return ret;
        }

        public static int findHomeOfferIndex(OfferData offerData, ArrayList homeList){
            int ret = -1;
            for(int i = 0; i < homeList.size(); i++){
                // Every element must be a HomeData or the cast throws. The match is by reference.
                HomeData homeData = (HomeData) homeList.get(i);
                OfferData offerData1 = homeData.mOfferData;
                if(offerData1 != null){
                    if(offerData == offerData1){
                        ret = i;
                        break;
                    }
                }
            }
            return ret;
        }

        /**
         * Rows without a message are skipped, and the match is by reference.
         */
        public static int findRemoveIndex(AppWallMessageData messageData1, ArrayList<? extends HomeData> fullList){
            int ret = -1;
            for(int i = 0; i < fullList.size(); i++){
                HomeData data1 = fullList.get(i);
                if(data1.mAppWallMessageData != null){
                    if(data1.mAppWallMessageData == messageData1 ){
                        ret = i;
                        break;
                    }
                }
            }
            return ret;
        }

    /**
     * Nothing changes unless the message is in both lists. The adapter is notified with the
     * purgeList index, so it must be backed by purgeList. The persisted flag keeps this message
     * disabled after removal.
     */
    public static void removeEntryAppMessage(AppWallMessageData messageData, ArrayList<? extends HomeData> defaultList, ArrayList<? extends HomeData> purgeList, RecyclerView.Adapter<?> adapter, Context ctx){
        int purge_index = findRemoveIndex(messageData, defaultList);
        int purge_index2 = findRemoveIndex(messageData, purgeList);

        //Now Remove
        if(purge_index >= 0 && purge_index2 >= 0){
            defaultList.remove(purge_index);
            purgeList.remove(purge_index2);
            adapter.notifyItemRemoved(purge_index2);
            LibSharedPrefBool.setBooleanFlag2(LibSharedPrefBool.BoolKey.PREFIX_MESSAGE_ENABLED, messageData.msgId, false, ctx);
        }
    }

    /**
     * Only the first promoted or tagged horizontal row is searched, because the loop stops there.
     * Karma-time rows before it are searched by uniqueId and return on the first match. In a row,
     * promoted is checked before tagged and karma-time.
     */
    public static void removeEntryHorizOffer(OfferData offerData, ArrayList<HomeData> fullList, RecyclerView.Adapter<?> adapter){
        ArrayList list1 = null;
        int parent_pos = -1;

        for(int i = 0; i < fullList.size(); i++){
            HomeData homeData = fullList.get(i);

            CategoryPromotedOfferData horizOffer1 = homeData.mCategoryPromotedOfferDataHoriz;
            if(horizOffer1 != null) {
                parent_pos = i;
                list1 = horizOffer1.offerDataList;
                break;
            }

            CategoryTaggedOfferDataHoriz horizOffer2 = homeData.mCategoryTaggedOfferDataHoriz;
            if(horizOffer2 != null) {
                parent_pos = i;
                list1 = horizOffer2.offerDataList;
                break;
            }

            CategoryKarmaTimeOfferDataHoriz horizOffer3 = homeData.mCategoryKarmaTimeOfferDataHoriz;
            if(horizOffer3 != null) {
                parent_pos = i;

                ArrayList<KarmaTimeData> the_list = horizOffer3.karmatimeDataList;
                if(the_list != null){
                    for(int j = 0; j < the_list.size(); j++){
                        KarmaTimeData data2 = the_list.get(j);
                        // Karma-time entries match by uniqueId value, while offer rows below match
                        // by reference.
                        if(data2 != null && data2.uniqueId.equals(offerData.uniqueId)){
                            the_list.remove(j);
                            adapter.notifyItemChanged(parent_pos);
                            return;
                        }
                    }
                }
            }

        }

        //Now Remove
        if(list1 != null){

            for(int j = 0; j < list1.size(); j++){
                OfferData offerData1 = (OfferData) list1.get(j);
                if(offerData1 == offerData){
                    list1.remove(j);
                    adapter.notifyItemChanged(parent_pos);
                    return;
                }
            }

            // The offer was not in that row's list, so the whole adapter is refreshed.
            adapter.notifyDataSetChanged();

        }
        else{
            //Could be karmatime
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Returns true only when an entry was removed. Any exception, such as a null desc, is
     * swallowed and yields false.
     */
    public static boolean removeEntryInProgOffer(InProgressOfferData offerData, ArrayList<InProgressOfferData> fullList, RecyclerView.Adapter<?> adapter){
        boolean ret = false;
        try{
            int index = findInProgressOfferIndex(offerData, fullList);
            if(index >= 0){
               fullList.remove(index);
                if(fullList.size() > 0){
                    adapter.notifyItemRemoved(index);
                }
                else {
                    // When the last entry is removed, the whole adapter is refreshed instead of a
                    // single removal.
                    adapter.notifyDataSetChanged();
                }
                ret = true;
            }
        }
        catch(Exception e){
        }

        return ret;
    }

    /**
     * Nothing changes unless the offer is in both lists. The notified index is from purgeList, so
     * the adapter must be backed by it.
     */
    public static void removeEntryOffer(OfferData offerData, ArrayList<HomeData> defaultList, ArrayList<HomeData> purgeList, RecyclerView.Adapter<?> adapter){
        int purge_index = findHomeOfferIndex(offerData, defaultList);
        int purge_index2 = findHomeOfferIndex(offerData, purgeList);

        //Now Remove
        if(purge_index >= 0 && purge_index2 >= 0){
            defaultList.remove(purge_index);
            purgeList.remove(purge_index2);

            if(defaultList.size() > 0 || purgeList.size() > 0){
                adapter.notifyItemRemoved(purge_index2);
            }
            else {
                // Once both lists are empty, the whole adapter is refreshed.
                adapter.notifyDataSetChanged();
            }
        }
    }

    public static void removeEntrySearchPageInProgOffer(InProgressOfferData offerData, ArrayList<SearchPageData> defaultList, ArrayList<SearchPageData> purgeList, RecyclerView.Adapter<?> adapter, Context ctx){
        int purge_index = findSearchPageRemoveIndex(offerData, defaultList);
        int purge_index2 = findSearchPageRemoveIndex(offerData, purgeList);

        //Now Remove
        if(purge_index >= 0 && purge_index2 >= 0){
            defaultList.remove(purge_index);
            purgeList.remove(purge_index2);

            adapter.notifyItemRemoved(purge_index2);
        }
    }

    public static void removeEntrySearchPageOffer(OfferData offerData, ArrayList<SearchPageData> defaultList, ArrayList<SearchPageData> purgeList, RecyclerView.Adapter<?> adapter, Context ctx){
        int purge_index = findSearchPageRemoveIndex(offerData, defaultList);
        int purge_index2 = findSearchPageRemoveIndex(offerData, purgeList);

        //Now Remove
        if(purge_index >= 0 && purge_index2 >= 0){
            defaultList.remove(purge_index);
            purgeList.remove(purge_index2);

            adapter.notifyItemRemoved(purge_index2);
        }
    }


}
