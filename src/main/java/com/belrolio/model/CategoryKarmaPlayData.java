/*
 * Parses a karma play category header from JSON, recording its title, its subtitle and whether its
 * nested "entry_array" had any entries.
 */
package com.belrolio.model;

import android.content.Context;

import com.belrolio.util.ParseJsonUtil;

import java.util.ArrayList;

public class CategoryKarmaPlayData {
	public final String categoryTitle;
	public final String categorySubtitle;
	public final boolean empty;
	
	public CategoryKarmaPlayData(String categoryTitle, String categorySubtitle, boolean isEmpty) {
		this.categoryTitle = categoryTitle;
		this.categorySubtitle = categorySubtitle;
		this.empty = isEmpty;
	}
	
	/*===========================================================================================================================
	 * parse JSON for Home, or Offer only
	 */
	public static CategoryKarmaPlayData parseSingleData(MyJson.MyJsonObject jsonCategoryKarmaPlayObj, Context mContext) {
		String categoryText1 = ParseJsonUtil.extractString("category_text_1", jsonCategoryKarmaPlayObj);
		String categoryText2 = ParseJsonUtil.extractString("category_text_2", jsonCategoryKarmaPlayObj);
		boolean isEmpty = true;
		
		// The entry array is used without a null check, so the object must contain "entry_array".
		MyJson.MyJsonArray jsonKarmaPlayDataObj = ParseJsonUtil.getJsonArray("entry_array", jsonCategoryKarmaPlayObj);

		ArrayList<KarmaPlayContainerData> karmaPlayDataList = new ArrayList<KarmaPlayContainerData>();
		// One container is added per inner array even when its parsed list is empty, so isEmpty
		// turns false as soon as entry_array has one element. The containers themselves are not
		// kept; only the count is used.
		for (int i=0; i<jsonKarmaPlayDataObj.getLength(); i++) {
			MyJson.MyJsonArray jsonKarmaPlayObjArray = jsonKarmaPlayDataObj.getJsonArrayByIndex(i);
			
			ArrayList<KarmaPlayData> karmaPlayDataEachList = KarmaPlayData.parseDataList(jsonKarmaPlayObjArray, mContext.getPackageManager());
			KarmaPlayContainerData karmaPlayData = new KarmaPlayContainerData(karmaPlayDataEachList);
			karmaPlayDataList.add(karmaPlayData);
		}
		if (karmaPlayDataList.size() > 0) {
			isEmpty = false;
		}    
		return new CategoryKarmaPlayData(categoryText1, categoryText2, isEmpty);
	}
	
	public boolean checkIsEmpty() {
		return this.empty;
	}
}
