/*
 * Reorders bonus page entries that hold karma play container data so that those whose first entry
 * is on the device come first, while every other entry keeps its position. The slots these entries
 * occupied are collected in order and refilled with the on-device entries first, then the rest.
 * Every entry's posIndex is then rewritten to its final index.
 */
package com.belrolio.util;

import android.content.Context;

import com.belrolio.model.BonusPageData;

import java.util.ArrayList;

public class BonusPagePopulateUtil {
    private BonusPagePopulateUtil() {}

    /**
     * Writes the on-device entries, then the other entries, back into the collected positions.
     */
    public static void mergeFilteredLists(ArrayList dataset,
                                          ArrayList originalPositions, ArrayList onDeviceList, ArrayList noDeviceList) {
        // counter walks originalPositions across both loops, and the two list sizes add up to its
        // size, so each collected slot is written once. For example, slots [1,3,4] with on-device
        // [E4] and others [E1,E3] give E4 at 1, E1 at 3 and E3 at 4.
        int counter = 0;

        for (int i = 0; i < onDeviceList.size(); i++) {
            BonusPageData data = (BonusPageData) onDeviceList.get(i);

            int pos = (Integer) originalPositions.get(counter);
            dataset.set(pos, data);

            counter++;
        }

        for (int i = 0; i < noDeviceList.size(); i++) {
            BonusPageData data = (BonusPageData) noDeviceList.get(i);

            int pos = (Integer) originalPositions.get(counter);
            dataset.set(pos, data);

            counter++;
        }
    }

    /**
     * Works in place on the given list and returns that same list.
     */
    public static ArrayList<BonusPageData> initFilteredOffers(ArrayList<BonusPageData> bonusPageDatasetForMerge, Context context) {
        // Step 1: Group 1 and group 2
        ArrayList<Integer> originalPositions = new ArrayList<>();
        ArrayList<BonusPageData> onDeviceList = new ArrayList<>();
        ArrayList<BonusPageData> noDeviceList = new ArrayList<>();

        for (int i = 0; i < bonusPageDatasetForMerge.size(); i++) {
            BonusPageData data = bonusPageDatasetForMerge.get(i);

            // Entries without karma play data are not collected, so they stay where they are.
            if (data.mKarmaPlayContainerData != null) {
                if (data.mKarmaPlayContainerData.getFirstEntry().getIsOnDevice() == true) {
                    originalPositions.add(i);
                    onDeviceList.add(data);
                } else {
                    originalPositions.add(i);
                    noDeviceList.add(data);
                }
            }
        }

        // Step 2: Merge
        mergeFilteredLists(bonusPageDatasetForMerge, originalPositions, onDeviceList, noDeviceList);

        // Update positions
        for (int i = 0; i < bonusPageDatasetForMerge.size(); i++) {
            BonusPageData data = bonusPageDatasetForMerge.get(i);
            // posIndex is rewritten for every entry, whether it moved or not.
            data.posIndex = i;
        }

        return bonusPageDatasetForMerge;
    }
}
