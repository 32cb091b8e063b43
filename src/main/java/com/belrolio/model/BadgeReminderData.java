/*
 * Holds one badge reminder card parsed from JSON, including its nested BadgeData read from
 * "badge_data".
 */
package com.belrolio.model;

import com.belrolio.util.ParseJsonUtil;

public class BadgeReminderData {
	
	public final String badgeId;
	public final String title;
	public final String desc;
	public final String iconUrl;
	public final String pointsStr;
	/**
	 * Unlike the other fields this one is not final, so it can be replaced after construction.
	 */
	public BadgeData badgeData;

	public BadgeReminderData(String badgeId, String title, String desc, String iconUrl, String pointsStr, BadgeData badgeData) {
		this.badgeId = badgeId;
		this.title = title;
		this.desc = desc;
		this.iconUrl = iconUrl;
		this.pointsStr = pointsStr;
		this.badgeData = badgeData;
	}

	/**
	 * Returns null for null input or when any extraction throws, since the catch swallows every
	 * exception; BonusPageData.parseJsonDataList drops null results, so a malformed reminder
	 * yields no card.
	 */
	public static BadgeReminderData parseSingleData(MyJson.MyJsonObject badgeReminderData) {
		if (badgeReminderData != null) {
			try {
				String badgeId = ParseJsonUtil.extractString("badge_id", badgeReminderData);
				String title = ParseJsonUtil.extractString("title", badgeReminderData);
				String desc = ParseJsonUtil.extractString("desc", badgeReminderData);
				String iconUrl = ParseJsonUtil.extractString("icon_url", badgeReminderData);
				String pointsStr = ParseJsonUtil.extractString("points_str", badgeReminderData);

				BadgeData badgeData = BadgeData.parseSingleData("badge_data", badgeReminderData);
				return new BadgeReminderData(badgeId, title, desc, iconUrl, pointsStr, badgeData);
			} catch (Exception e) {

			}
		}
		return null;
	}
}
