/*
 * Builds one survey card from a survey's id, time and points plus a shared UI template, then
 * packages the finished title, description and points into a NativeClickReqData.
 */
package com.belrolio.model;

import com.belrolio.util.MyMathUtil;

import java.util.ArrayList;

@SuppressWarnings("all")
public class CPXNativeData {
	public final int index;
	public final String surveyId;
	public final String title;
	public final String desc;
	public final ArrayList tagIds;
	public final String points;
	public final String iconURL;
	public NativeClickReqData nativeReqData;
	
	public CPXNativeData(int index, String surveyId, int minToComplete, String pointsStr, NativeTemplateUIData nativeTemplateUIData, String kPrivateField) {
		this.index = index;
		this.surveyId = surveyId;
		this.title = nativeTemplateUIData.title;
		// The template's desc is a format string filled with minToComplete, e.g. "%d min" with 5
		// gives "5 min".
		this.desc = String.format(nativeTemplateUIData.desc, minToComplete);
		this.tagIds = new ArrayList();
		for (int i=0; i<nativeTemplateUIData.tagDataList.size(); i++) {
			tagIds.add(nativeTemplateUIData.tagDataList.get(i).tagId);
		}
		this.points = roundPoints(pointsStr);
		
		// random select iconURL from urlList
		int randomIndex = MyMathUtil.getRanomInt(0, nativeTemplateUIData.iconUrlList.size()-1);
		// The random index is used only if it falls below the list size; otherwise iconURL is
		// null.
		if (randomIndex < nativeTemplateUIData.iconUrlList.size()) {
			this.iconURL = nativeTemplateUIData.iconUrlList.get(randomIndex);
		} else {
			this.iconURL = null;
		}
		
		// create a nativeReqData
		this.nativeReqData = new NativeClickReqData(nativeTemplateUIData.nativeSdkId, this.title, this.desc, this.getPointsStr(), kPrivateField);
	}
	
	/**
	 * Rounds a numeric string to the nearest whole number, e.g. "12.6" gives "13". For a
	 * non-numeric or null input Double.valueOf throws, the exception is caught, and the original
	 * string is returned unchanged.
	 */
	public static String roundPoints(String pointsStr) {
		String resultStr = pointsStr;
		try {
			Double d = Double.valueOf(pointsStr);
			long l = Math.round(d);
			resultStr = Integer.toString((int) l);
		} catch (Exception e) { 
		}
		return resultStr;
	}

	public String getPointsStr() {
		return this.points;
	}

	public ArrayList<String> getTagIdList() {
		return this.tagIds;
	}
}
