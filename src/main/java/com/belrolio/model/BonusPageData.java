/*
 * Wraps one bonus-page card, holding a single payload out of several model types, and turns a JSON
 * array of card objects into a list of these wrappers. Every constructor calls clearFields first
 * and then sets one field, so at most one payload is non-null after construction.
 * parseJsonDataList checks each element's keys in a fixed priority order, delegates to the
 * matching model's parser, and wraps the result only when parsing succeeds.
 */
package com.belrolio.model;

import android.content.Context;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class BonusPageData {
	/**
	 * No constructor here assigns it, so it starts at 0 until a caller sets it.
	 */
	public int posIndex;
	public BonusPageData(BadgeReminderData badgeReminderData) {
		clearFields();
		mBadgeReminderData = badgeReminderData;
	}
	public BonusPageData(GeneralTypeCoreData generalTypeData) {
		clearFields();
		mGeneralTypeData = generalTypeData;
	}
	public BonusPageData(AppLinkReminderData mAppLinkReminderData) {
		clearFields();
		this.mAppLinkReminderData = mAppLinkReminderData;
	}
	public BonusPageData(CategoryDataV2 categoryData) {
		clearFields();
		mCategoryDataV2 = categoryData;
	}
	public BonusPageData(QuizData quizData) {
		clearFields();
		mQuizData = quizData;
	}
	public BonusPageData(KarmaPlayContainerData karmaPlayContainerData) {
		clearFields();
		mKarmaPlayContainerData = karmaPlayContainerData;
	}
	public BonusPageData(CategoryKarmaPlayData categoryKarmaPlayData) {
		clearFields();
		mCategoryKarmaPlayData = categoryKarmaPlayData;
	}
	public BonusPageData(CategoryScratcherData categoryScratcherData) {
		clearFields();
		mCategoryScratcherData = categoryScratcherData;
	}
	public BonusPageData(InviteReminderData inviteData) {
		clearFields();
		mInviteReminderData = inviteData;
	}
	
	/**
	 * Final, so a subclass cannot change what the constructors run; it nulls all nine payload
	 * fields, so a new payload type must be added here too to keep the one-field rule.
	 */
	public final void clearFields() {
		mAppLinkReminderData = null;
		mBadgeReminderData = null;
		mGeneralTypeData = null;
		mCategoryDataV2 = null;
		mCategoryScratcherData = null;
		mCategoryKarmaPlayData = null;
		mKarmaPlayContainerData = null;
		mQuizData = null;
		mInviteReminderData = null;
	}
	
	public BadgeReminderData mBadgeReminderData;	// only one of these fields can be non-NULL !!!
	public GeneralTypeCoreData mGeneralTypeData;	// only one of these fields can be non-NULL !!!
	public AppLinkReminderData mAppLinkReminderData;	// only one of these fields can be non-NULL !!!
	public CategoryDataV2 mCategoryDataV2;	// only one of these fields can be non-NULL !!!
	public CategoryScratcherData mCategoryScratcherData;	// only one of these fields can be non-NULL !!!
	public CategoryKarmaPlayData mCategoryKarmaPlayData;	// only one of these fields can be non-NULL !!!
	public KarmaPlayContainerData mKarmaPlayContainerData;	// only one of these fields can be non-NULL !!!
	/**
	 * The one-non-null rule holds for this field and the next as well, since clearFields nulls
	 * them and their constructors set only them.
	 */
	public QuizData mQuizData;
	public InviteReminderData mInviteReminderData;
	
	/*===========================================================================================================================
	 * parse JSON for bonus page only. This will create BonusPageData objects!
	 */
	public static ArrayList<BonusPageData> parseHomeDataList(String arrayName, JSONObject obj, Context mContext) {
		// obj must hold an array under arrayName, since parseJsonDataList calls size() on it
		// without a null check.
		final JSONArray dataArray = (JSONArray) obj.get(arrayName);
		return parseJsonDataList(dataArray, mContext);
	}
	
	public static ArrayList<BonusPageData> parseJsonDataList(JSONArray dataArray, Context mContext) {
		ArrayList<BonusPageData> dataList = new ArrayList<BonusPageData>();
		for (int i=0; i<dataArray.size(); i++) {
			// Every element must be a JSON object, or this cast throws ClassCastException.
			JSONObject obj = (JSONObject) dataArray.get(i);
			MyJson.MyJsonObject topLevelObj = new MyJson.MyJsonObject(obj);
			
			MyJson.MyJsonObject jsonAppLinkReminderObj = topLevelObj.getJsonObjectByKey("app_link_reminder_data");
			MyJson.MyJsonObject jsonCategoryDataV2Obj = topLevelObj.getJsonObjectByKey("category_data_v2");
			MyJson.MyJsonObject jsonCategoryScratcherObj = topLevelObj.getJsonObjectByKey("category_scratcher_data");
			MyJson.MyJsonObject jsonCategoryKarmaPlayObj = topLevelObj.getJsonObjectByKey("category_karmaplay_data");
			MyJson.MyJsonObject jsonBadgeReminderObj = topLevelObj.getJsonObjectByKey("badge_reminder_data");
			MyJson.MyJsonObject jsonGeneralTypeObj = topLevelObj.getJsonObjectByKey("general_type_data");
			MyJson.MyJsonArray jsonKarmaPlayArray = topLevelObj.getJsonArrayByKey("karma_play_data_array");
			MyJson.MyJsonObject jsonQuizDataObj = topLevelObj.getJsonObjectByKey("quiz_data");
			MyJson.MyJsonObject jsonInviteDataObj = topLevelObj.getJsonObjectByKey("invite_reminder_data");
			// Only the first present key in this chain is used: app link, category v2, scratcher,
			// karma play category, badge, general type, karma play array, quiz, invite. E.g. an
			// element holding both "quiz_data" and "badge_reminder_data" becomes a badge card and
			// the quiz object is ignored.
			if (jsonAppLinkReminderObj != null) {
				AppLinkReminderData d = AppLinkReminderData.parseSingleData(jsonAppLinkReminderObj);
				if (d != null) {
					dataList.add(new BonusPageData(d));
				}
			} else if (jsonCategoryDataV2Obj != null) {
				// category_data_v2
				CategoryDataV2 data = CategoryDataV2.parseSingleData(jsonCategoryDataV2Obj, mContext);
				if (data != null) {
					dataList.add(new BonusPageData(data));
				}
			} else if (jsonCategoryScratcherObj != null) {
				// category_scratcher_data
				CategoryScratcherData categoryScratcherData = CategoryScratcherData.parseSingleData(jsonCategoryScratcherObj, mContext);
				if (categoryScratcherData != null) {
					dataList.add(new BonusPageData(categoryScratcherData));
				}
			} else if (jsonCategoryKarmaPlayObj != null) {
				// category_karmaplay_data
				CategoryKarmaPlayData categoryKarmaPlayData = CategoryKarmaPlayData.parseSingleData(jsonCategoryKarmaPlayObj, mContext);
				if (categoryKarmaPlayData != null) {
					dataList.add(new BonusPageData(categoryKarmaPlayData));
				}
			} else if (jsonBadgeReminderObj != null) {
				// badge_reminder_data
				BadgeReminderData badgeReminderData = BadgeReminderData.parseSingleData(jsonBadgeReminderObj);
				if (badgeReminderData != null) {
					dataList.add(new BonusPageData(badgeReminderData));
				}
			} else if (jsonGeneralTypeObj != null) {
				// general_type_data
				GeneralTypeCoreData generalTypeData = GeneralTypeCoreData.parseSingleData(jsonGeneralTypeObj);
				if (generalTypeData != null) {
					dataList.add(new BonusPageData(generalTypeData));
				}
			} else if (jsonKarmaPlayArray != null) {
				// karma_play_data_array
				ArrayList<KarmaPlayData> karmaPlayDataList = KarmaPlayData.parseDataList(jsonKarmaPlayArray, mContext.getPackageManager());
			
				// A null or empty karma play list adds no card, so every container built here
				// holds at least one entry.
				if (karmaPlayDataList != null && karmaPlayDataList.size() > 0) {
					KarmaPlayContainerData karmaPlayContainerData = new KarmaPlayContainerData(karmaPlayDataList);
					dataList.add(new BonusPageData(karmaPlayContainerData));
				}
			} else if (jsonQuizDataObj != null) {
				// quiz_data
				QuizData quizData = QuizData.parseSingleData(jsonQuizDataObj, mContext.getPackageManager());
				if (quizData != null) {
					dataList.add(new BonusPageData(quizData));
				}
			} else if (jsonInviteDataObj != null) {
				//invite_reminder_data
				InviteReminderData inviteData = InviteReminderData.parseSingleData(jsonInviteDataObj);
				if (inviteData != null) {
					dataList.add(new BonusPageData(inviteData));
				}
			}
		}
		
		// Elements with none of the keys, or whose parser returned null, are skipped, so the
		// result can be shorter than the input array and index i need not match list position.
		return dataList;
	}	
}
