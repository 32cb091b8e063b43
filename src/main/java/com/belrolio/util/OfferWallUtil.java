/*
 * Mixes native survey-wall entries into an offer list at random but spread-out positions and
 * merges tag lists without duplicate ids. intersperseNativeDataTop converts each native source to
 * the list's element type, shuffles them together, and hands them to insertAtRandomPositions,
 * which picks target slots with pickSpreadIndices. Slot indices are offset so that inserting in
 * ascending order lands each entry at its chosen original position.
 */
package com.belrolio.util;

import com.belrolio.core.LibConstants;
import com.belrolio.model.CPXNativeData;
import com.belrolio.model.InBrainNativeData;
import com.belrolio.model.OfferTagData;
import com.belrolio.model.TapResearchNativeData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.function.Function;

public class OfferWallUtil {
    private OfferWallUtil() {}

    /**
     * Returns count insertion indices drawn from minPos..maxPos. Example: minPos 5, maxPos 7,
     * count 2 might pick 7 then 5, sort to [5,7], and offset to [5,8]; inserting in that order
     * puts the entries before the original items at 5 and 7.
     */
    public static ArrayList<Integer> pickSpreadIndices(int minPos, int maxPos, int count) {
        // Step 1: Generate list of all positions from minPos..maxPos
        ArrayList<Integer> positions = new ArrayList<>();
        for (int i = minPos; i <= maxPos; i++) {
            positions.add(i);
        }

        // Step 2: Pad cycle if not enough positions
        if (positions.size() < count) {
            // Cycles through the range to repeat positions; with range [5,6,7] and count 5 the
            // pool becomes [5,6,7,5,6], and repeated picks end up adjacent after the offset step.
            int i = 0;
            while (positions.size() < count) {
                positions.add(positions.get(i));
                i++;
            }
        }

        // Step 3: Randomly pick positions without replacement
        ArrayList<Integer> picked = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int idx = MyMathUtil.getRanomInt(0, positions.size() - 1);
            int val = positions.get(idx);
            // Removing the chosen slot is what makes each pool entry usable once.
            positions.remove(idx);
            picked.add(val);
        }

        // Step 4: Sort ascending
        Collections.sort(picked);

        // Step 5: Space them with +i gap
        for(int i = 0; i < picked.size(); i++){
            // Each earlier insertion shifts later items right by one, so index i is raised by i to
            // keep pointing at the same original item.
            picked.set(i, picked.get(i) + i);
        }

        return picked;
    }

    /**
     * Inserted entries never land before minPos+4 unless that exceeds maxPos; for example minPos
     * 0, maxPos 10 gives slots 4..10, and minPos 8, maxPos 10 gives only 10. Every offset index
     * must stay within fullList's size at the moment of its insertion.
     */
    public static void insertAtRandomPositions(ArrayList fullList, ArrayList nativeList, int minPos, int maxPos) {

        ArrayList<Integer> spreads = pickSpreadIndices( Math.min(minPos + 4, maxPos), maxPos, nativeList.size());

        for(int i = 0; i < nativeList.size(); i++){
            int index = spreads.get(i);
            fullList.add(index, nativeList.get(i));
        }
    }

    /**
     * Keyed by tagId, first occurrence wins: all offerTagList entries come first in their order,
     * followed by tags from allTagList whose id was not already seen.
     */
    public static ArrayList<OfferTagData> createFullList(ArrayList<OfferTagData> offerTagList, ArrayList<OfferTagData> allTagList) {
        ArrayList<OfferTagData> ret = new ArrayList<>();

        HashMap map = new HashMap();
        for(int i = 0; i < offerTagList.size(); i++){
            OfferTagData data = offerTagList.get(i);
            OfferTagData existing = (OfferTagData) map.get(data.tagId);
            if(existing == null){
                map.put(data.tagId, data);
                ret.add(data);
            }
        }

        for(int i = 0; i < allTagList.size(); i++){
            OfferTagData data = allTagList.get(i);
            OfferTagData existing = (OfferTagData) map.get(data.tagId);
            if(existing == null){
                map.put(data.tagId, data);
                ret.add(data);
            }
        }

        return ret;
    }

    public static <T_CLASS> void intersperseNativeDataTop(ArrayList<T_CLASS> fullList,  ArrayList<CPXNativeData> cpxDataList, ArrayList<InBrainNativeData> inBrainDataList, ArrayList<TapResearchNativeData> tapResearchDataList, Function<CPXNativeData, T_CLASS> cpxConverter,
                                                                 Function<InBrainNativeData, T_CLASS> inBrainConverter, Function<TapResearchNativeData, T_CLASS> tapResearchConverter, int minPos, int maxPos) {
        ArrayList<T_CLASS> nativeDataList = new ArrayList<>();

        ArrayList<T_CLASS> cpxList = new ArrayList<>();
        for(int i = 0; i < cpxDataList.size(); i++){
            CPXNativeData data = cpxDataList.get(i);
            T_CLASS obj = cpxConverter.apply(data);
            cpxList.add(obj);
        }
        nativeDataList.addAll(cpxList);

        ArrayList<T_CLASS> inBrainList = new ArrayList<>();
        for(int i = 0; i < inBrainDataList.size(); i++){
            InBrainNativeData data = inBrainDataList.get(i);
            T_CLASS obj = inBrainConverter.apply(data);
            inBrainList.add(obj);
        }
        nativeDataList.addAll(inBrainList);

        // With the flag off, tapResearchDataList is never read and may be null.
        if(LibConstants.ENABLE_TAPRESEARCH_NATIVE){
            // Add TapResearch native data list
            ArrayList<T_CLASS> tapResearchList = new ArrayList<>();
            for(int i = 0; i < tapResearchDataList.size(); i++){
                TapResearchNativeData data = tapResearchDataList.get(i);
                T_CLASS obj = tapResearchConverter.apply(data);
                tapResearchList.add(obj);
            }
            nativeDataList.addAll(tapResearchList);
        }


        // Shuffling mixes the sources so slot order does not follow source order, since
        // pickSpreadIndices returns ascending positions.
        Collections.shuffle(nativeDataList);

        insertAtRandomPositions(fullList, nativeDataList, minPos, maxPos);

    }
}
