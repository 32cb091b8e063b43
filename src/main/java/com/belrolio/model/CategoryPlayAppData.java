/*
 * Holds a titled list of PlayWithAppSdkData parsed from a category JSON object and lets callers
 * find or replace the entry carrying playtime data. parseSingleData reads category_text_1 and
 * entry_array, delegating each element to PlayWithAppSdkData.parseSingleData. The list reference
 * is final but its contents are not: setPlaytimeCardData swaps an element in place, and both the
 * find and set methods locate that element through findPlaytimeCardIndex.
 */
package com.belrolio.model;

import android.content.Context;

import com.belrolio.util.ParseJsonUtil;

import java.util.ArrayList;

public class CategoryPlayAppData {
    public final String categoryTitle;
    public final ArrayList<PlayWithAppSdkData> playWithAppSdkList;

    public CategoryPlayAppData(
            String categoryTitle_, ArrayList<PlayWithAppSdkData> playWithAppSdkList_) {
        categoryTitle = categoryTitle_;
        playWithAppSdkList = playWithAppSdkList_;
    }

    /**
     * A null array yields an empty list, and elements whose parse returns null are dropped, so
     * list indexes need not match JSON indexes.
     */
    public static ArrayList<PlayWithAppSdkData> parseDataArrayPlayWithAppSdk(
            MyJson.MyJsonArray jsonArray) {

        ArrayList<PlayWithAppSdkData> arrayList = new ArrayList<>();
        if (jsonArray != null) {
            for (int indx = 0; indx < jsonArray.getLength(); ++indx) {
                MyJson.MyJsonObject jsonObj = jsonArray.getByIndex(indx);
                PlayWithAppSdkData singleData = PlayWithAppSdkData.parseSingleData(jsonObj);
                if (singleData != null) {
                    arrayList.add(singleData);
                }
            }
        }
        return arrayList;
    }

    public static CategoryPlayAppData parseSingleData(MyJson.MyJsonObject jsonObj, Context ctx_) {
        String categoryTitle_ = ParseJsonUtil.extractString("category_text_1", jsonObj);
        MyJson.MyJsonArray entryArrayObj = jsonObj.getJsonArrayByKey("entry_array");
        ArrayList<PlayWithAppSdkData> playWithAppSdkList = parseDataArrayPlayWithAppSdk(entryArrayObj);

        return new CategoryPlayAppData(categoryTitle_, playWithAppSdkList);
    }

    /**
     * Returns the index of the first entry with non-null mAdjoePlaytimeData, or -1 when none has
     * it; entries [none, data, data] give 1.
     */
    public final int findPlaytimeCardIndex() {
        for (int indx = 0; indx < playWithAppSdkList.size(); ++indx) {
            PlayWithAppSdkData somePlaySdkData = playWithAppSdkList.get(indx);
            if (somePlaySdkData.mAdjoePlaytimeData != null) {
                return indx;
            }
        }
        return -1;
    }

    public PlaytimeCardData findPlaytimeCardData() {
        int indx = findPlaytimeCardIndex();
        if (indx >= 0) {
            PlayWithAppSdkData playWithSdkData = playWithAppSdkList.get(indx);
            return playWithSdkData.mAdjoePlaytimeData;
        }
        else {
            return null;
        }
    }

    /**
     * Does nothing when no playtime entry exists, so it can only replace a card, never add one;
     * the replacement is a new PlayWithAppSdkData wrapping newData.
     */
    public void setPlaytimeCardData(PlaytimeCardData newData) {
        int indx = findPlaytimeCardIndex();
        if (indx >= 0) {
            playWithAppSdkList.set(indx, new PlayWithAppSdkData(newData));
        }
    }
}
