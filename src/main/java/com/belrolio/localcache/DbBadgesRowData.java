/*
 * Holds the badge grid rows in one static list shared across the app; the list is created empty on
 * first read and replaced whole by saveEntries, and checkHasBadgeAchieved scans it for a badge
 * with an achieved date.
 */
package com.belrolio.localcache;

import com.belrolio.model.BadgeData;
import com.belrolio.model.BadgesRowData;

import java.util.ArrayList;

public class DbBadgesRowData {

    public static ArrayList<BadgesRowData> badgesRowList;


    private DbBadgesRowData() {
    }


    /**
     * Reads columns 0 to 3 of every row, so each row must hold four badges. A matching id with a
     * null achievedDateMsg does not stop the scan, and an empty list gives false.
     */
    public static boolean checkHasBadgeAchieved(String badgeId) {
        boolean hasBadgeAchieved = false;
        ArrayList<BadgesRowData> allRows = getAllRows();
        for (int i = 0; i < allRows.size(); i++) {
            BadgesRowData badgesRowData = allRows.get(i);

            for (int colIdx = 0; colIdx < 4; colIdx++) {
                BadgeData badgeData = badgesRowData.getBadgeData(colIdx);
                if (badgeData.badgeId.equals(badgeId)) {
                    if (badgeData.achievedDateMsg != null) {
                        hasBadgeAchieved = true;
                        break;
                    }
                }
            }
            if (hasBadgeAchieved == true) {
                break;
            }
        }

        return hasBadgeAchieved;
    }


    public static ArrayList<BadgesRowData> getAllRows() {
        if (badgesRowList == null) {
            badgesRowList = new ArrayList<>();
        }
        return badgesRowList;
    }

    public static void saveEntries(ArrayList<BadgesRowData> addedBadgesRowList) {
        badgesRowList = addedBadgesRowList;
    }
}
