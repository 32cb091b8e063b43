/*
 * Keeps the bonus page entries in one static list and offers lookups and removals keyed by quiz
 * id, badge id, scratcher id or karma play data. Each BonusPageData is checked for the part it
 * carries: a scratcher category, a play container, a quiz or a badge reminder. Quiz and reminder
 * removal build a new list and swap it in. Karma play removal and updates change the list in
 * place, and scratcher removal edits the nested scratcher list.
 */
package com.belrolio.localcache;

import android.content.Context;

import com.belrolio.model.BadgeReminderData;
import com.belrolio.model.BonusPageData;
import com.belrolio.model.CategoryScratcherData;
import com.belrolio.model.KarmaPlayContainerData;
import com.belrolio.model.KarmaPlayData;
import com.belrolio.model.QuizData;
import com.belrolio.util.BonusPagePopulateUtil;

import java.util.ArrayList;

public class DbBonusPage {

    /**
     * Replaced by reference in saveBonusPageList and in the quiz and reminder deletes, so callers
     * holding an earlier list do not see later swaps.
     */
    public static ArrayList<BonusPageData> bonusPageList = new ArrayList<>();

    private DbBonusPage() {
    }

    /**
     * Returns the first scratcher category in list order, or null when there is none;
     * deleteSingleScratcher edits that same object.
     */
    public static CategoryScratcherData findCategoryScratcherData() {
        for (int i = 0; i < bonusPageList.size(); i++) {
            CategoryScratcherData mCategoryScratcherData = bonusPageList.get(i).mCategoryScratcherData;
            if (mCategoryScratcherData != null) {
                return mCategoryScratcherData;
            }
        }
        return null;
    }

    /**
     * Matches on the play JSON string of each container's first entry only. It removes the first
     * hit and returns its index, or -1 when nothing matched.
     */
    public static int deleteSingleKarmaPlay(KarmaPlayData karmaPlayData) {
        int foundIndex = -1;
        String playJsonDataStr = karmaPlayData.playJsonDataStr;
        for (int i = 0; i < bonusPageList.size(); i++) {
            BonusPageData bonusPageData = bonusPageList.get(i);
            KarmaPlayContainerData mKarmaPlayContainerData = bonusPageData.mKarmaPlayContainerData;
            if (mKarmaPlayContainerData != null) {
                if (mKarmaPlayContainerData.getFirstEntry().playJsonDataStr.equals(playJsonDataStr)) {
                    foundIndex = i;
                    break;
                }
            }
        }
        if (foundIndex != -1) {
            bonusPageList.remove(foundIndex);
        }

        return foundIndex;
    }

    /**
     * Drops every quiz with this id and returns the index, in the old list, of the last one
     * dropped, or -1. The new list is assigned only after the loop, so an exception leaves the old
     * list unchanged.
     */
    public static int deleteSingleQuiz(String quizStrId) {
        int foundIndex = -1;
        try {
            ArrayList<BonusPageData> tempList = new ArrayList<>();
            for (int i = 0; i < bonusPageList.size(); i++) {
                BonusPageData data = bonusPageList.get(i);
                QuizData mQuizData = data.mQuizData;
                if (mQuizData != null) {
                    if (mQuizData.quizStrId.equals(quizStrId)) {
                        foundIndex = i;
                        continue;
                    }
                }
                tempList.add(data);
            }
            bonusPageList = tempList;
        } catch (Exception e) {
        }

        return foundIndex;
    }

    /**
     * Removes all reminders with this badge id by rebuilding the list; an exception keeps the old
     * list.
     */
    public static void deleteSingleReminder(String badgeId) {
        try {
            ArrayList<BonusPageData> tempList = new ArrayList<>();
            for (int i = 0; i < bonusPageList.size(); i++) {
                BonusPageData data = bonusPageList.get(i);
                BadgeReminderData mBadgeReminderData = data.mBadgeReminderData;
                if (mBadgeReminderData != null) {
                    if (mBadgeReminderData.badgeId.equals(badgeId)) {
                        continue;
                    }
                }
                tempList.add(data);
            }
            bonusPageList = tempList;
        } catch (Exception e) {
        }
    }

    /**
     * Removes only the first scratcher with this id, from the first scratcher category, changing
     * that nested list in place.
     */
    public static boolean deleteSingleScratcher(String scratcherId) {
        boolean isDeleted = false;
        try {

            CategoryScratcherData mCategoryScratcherData = findCategoryScratcherData();
            if (mCategoryScratcherData != null) {
                for (int i = 0; i < mCategoryScratcherData.scratcherDataList.size(); i++) {
                    if (mCategoryScratcherData.scratcherDataList.get(i).scratcherId.equals(scratcherId)) {
                        mCategoryScratcherData.scratcherDataList.remove(i);
                        isDeleted = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }

        return isDeleted;
    }

    public static ArrayList<BonusPageData> getFilteredBonusPageList(Context context) {
        if (bonusPageList == null) {
            bonusPageList = new ArrayList<>();
        }

        return BonusPagePopulateUtil.initFilteredOffers(bonusPageList, context);
    }

    /**
     * Flattens the play data of every container into one new list, keeping list order.
     */
    public static ArrayList<KarmaPlayData> getKarmaPlayDataList() {
        ArrayList<KarmaPlayData> playDataList = new ArrayList<>();
        for (int i = 0; i < bonusPageList.size(); i++) {
            KarmaPlayContainerData mKarmaPlayContainerData = bonusPageList.get(i).mKarmaPlayContainerData;
            if (mKarmaPlayContainerData != null) {
                playDataList.addAll(mKarmaPlayContainerData.getKarmaPlayDataList());
            }
        }

        return playDataList;
    }


    public static void saveBonusPageList(ArrayList<BonusPageData> newPageList) {
        bonusPageList = newPageList;
    }

    /**
     * Finds the first container whose first entry has the same package name and stops that old
     * entry's timer loop. It then puts the new data first and wraps the container in a fresh
     * BonusPageData at the same index.
     */
    public static void updateSingleKarmaPlayData(KarmaPlayData karmaPlayData) {
        int foundIndex = -1;
        KarmaPlayContainerData mKarmaPlayContainerData = null;
        for (int i = 0; i < bonusPageList.size(); i++) {
            BonusPageData bonusPageData = bonusPageList.get(i);
            mKarmaPlayContainerData = bonusPageData.mKarmaPlayContainerData;
            if (mKarmaPlayContainerData != null) {

                if (mKarmaPlayContainerData.getFirstEntry().pkgName.equals(karmaPlayData.pkgName)) {
                    foundIndex = i;
                    break;
                }
            }
        }
        if (foundIndex < 0) {
            mKarmaPlayContainerData = null;
        }

        KarmaPlayData existingKarmaPlayData = mKarmaPlayContainerData.getFirstEntry();
        existingKarmaPlayData.clearTimerLoop();
        mKarmaPlayContainerData.setFirstEntry(karmaPlayData);
        bonusPageList.set(foundIndex, new BonusPageData(mKarmaPlayContainerData));
    }
}
