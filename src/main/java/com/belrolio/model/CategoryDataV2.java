/*
 * Models a bonus-page category header as a type plus title and subtitle parsed from JSON, with a
 * helper that turns a JSON array into PlayWithAppSdkData entries.
 */
package com.belrolio.model;

import android.content.Context;

import com.belrolio.util.ParseJsonUtil;

import java.util.ArrayList;

public class CategoryDataV2 {
	public final CategoryType entryType;
	public final String categoryTitle;
	public final String categorySubtitle;
	
	public CategoryDataV2(CategoryType entryType, String categoryTitle, String categorySubtitle) {
		this.entryType = entryType;
		this.categoryTitle = categoryTitle;
		this.categorySubtitle = categorySubtitle;
	}
	
	public static enum CategoryType {
		GENERAL_MORE_EARNINGS,
		REMINDER;
		
		public static CategoryType[] allTypes() {
			return new CategoryType[] {GENERAL_MORE_EARNINGS, REMINDER};
		}
	}
	
	/** -----------------------------------------------------------------------------------------------------------------------------------------------
	 * All parsing helper methods described below for finding card data from JSON
	 */
	public static ArrayList<PlayWithAppSdkData> parseDataArrayPlayWithAppSdk(MyJson.MyJsonArray jsonSarArray) {
		// A null array yields an empty list, and elements whose parse returns null are dropped, so
		// the list can be shorter than the array.
		ArrayList<PlayWithAppSdkData> data = new ArrayList<PlayWithAppSdkData>();
		if (jsonSarArray != null) {
			for (int i=0; i<jsonSarArray.getLength(); i++) {
				MyJson.MyJsonObject jsonSarObj = jsonSarArray.getByIndex(i);
				PlayWithAppSdkData sarData = PlayWithAppSdkData.parseSingleData(jsonSarObj);
				if (sarData != null) {
					data.add(sarData);
				}
			}
		}
		return data;
	}
	
	/*
	 * helper method to parse all sub-elements
	 */
	public static CategoryDataV2 parseSingleData(MyJson.MyJsonObject jsonCategoryDataV2Obj, Context mContext) {
		CategoryDataV2 data = null;
		String categoryTypeStr = ParseJsonUtil.extractString("category_type", jsonCategoryDataV2Obj);
		CategoryType categoryType = null;
		// Only "type_general_more_earnings" and "type_reminder" map to a type; a missing or any
		// other value leaves categoryType null.
		if ("type_general_more_earnings".equals(categoryTypeStr)) {
			categoryType = CategoryType.GENERAL_MORE_EARNINGS;	
		} else if ("type_reminder".equals(categoryTypeStr)) {
			categoryType = CategoryType.REMINDER;
		}
		if (categoryType != null) {
			String categoryText1 = ParseJsonUtil.extractString("category_text_1", jsonCategoryDataV2Obj);
			String categoryText2 = ParseJsonUtil.extractString("category_text_2", jsonCategoryDataV2Obj);
			data = new CategoryDataV2(categoryType, categoryText1, categoryText2);
		}
			
		// Null when the category type is unrecognized, which makes BonusPageData skip the element;
		// the two text fields are read only for a known type.
		return data;
	}
}
