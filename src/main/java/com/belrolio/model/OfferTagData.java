/*
 * Keeps two values from each server tag object, the tag id and its display choice, and parses them
 * from a JSON array. parseDataList passes each element to parseSingleData and collects the
 * non-null results. OfferData builds its tagIdList from these ids.
 */
package com.belrolio.model;

import com.belrolio.model.MyJson.MyJsonArray;
import com.belrolio.model.MyJson.MyJsonObject;
import com.belrolio.util.ParseJsonUtil;

import java.util.ArrayList;

//Small reduction of the server's tag json...

public class OfferTagData {
    public final String tagId;
    public final String tagChoiceDisp;

    public static ArrayList<OfferTagData> parseDataList(String topLevelField, MyJsonObject topMyJson) {
        ArrayList<OfferTagData> dataList = new ArrayList<OfferTagData>();
        try {
            // A missing array key or a failing access ends parsing and returns what was collected.
            // The returned list itself is never null.
            MyJsonArray dataJsonArray = topMyJson.getJsonArrayByKey(topLevelField);
            for (int j = 0; j < dataJsonArray.getLength(); j++) {
                MyJsonObject jsonObj = dataJsonArray.getByIndex(j);
                OfferTagData singleData = parseSingleData(jsonObj);
                if (singleData != null) {
                    dataList.add(singleData);
                }
            }
        } catch (Exception e) {
        }
        return dataList;
    }

    public OfferTagData(String tagId, String tagChoiceDisp) {
        this.tagId = tagId;
        this.tagChoiceDisp = tagChoiceDisp;
    }

    public static OfferTagData parseSingleData(MyJsonObject jsonObj) {
        try {
            // Neither value is checked, so a tag with absent fields is still kept, holding
            // whatever extractString returned.
            String tagId = ParseJsonUtil.extractString("tag_id", jsonObj);
            String tagChoiceDisp = ParseJsonUtil.extractString("tag_choice_disp", jsonObj);
            return new OfferTagData(tagId, tagChoiceDisp);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Prefixes the display text with a hash: tagChoiceDisp "Games" gives "#Games". A null value
     * gives "#null" through string concatenation.
     */
    public String getTagDispHash() {
        return "#" + tagChoiceDisp;
    }

}
