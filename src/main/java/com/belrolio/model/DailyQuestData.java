/*
 * Represents one daily quest entry parsed from JSON and drives its on-screen countdown.
 * parseSingleData maps string codes to EntryStateEnum and ScratcherData.LavelTypeEnum, reads
 * progress and timing values, and returns null on any exception. After construction only
 * numMillisLeft and mTimerLoop change: setTimerResponse starts a TimerLoop whose ticks recompute
 * numMillisLeft from refTimeRemainingMillis and notify a listener, and clearTimerLoop stops it.
 * Calling setTimerResponse again replaces any running loop, because it clears the old one first.
 */
package com.belrolio.model;

import android.util.Log;

import com.belrolio.util.ExceptionUtil;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.widget.TimerLoop;

import java.util.ArrayList;

public class DailyQuestData {
    /**
     * Callback for countdown ticks; countdownIndex is passed back unchanged, and hitZero is true
     * only on the final tick, after which the loop has already been stopped.
     */
    public interface ILoopResponse {
        public void onUpdateLoop(int countdownIndex, boolean hitZero);
    }

    /**
     * Each constant's entryStateStr is the server code that findEntryStateeEnum compares against.
     */
    public static enum EntryStateEnum {
        READY_TO_UNLOCK("ready_to_unlock_quest"),
        UNLOCKED_COUNTDOWN("active_quest_inprogress"),
        NOT_READY_NEED_TO_COMPLETE_OFFER("not_ready_no_offer_completed")
        ;

        public final String entryStateStr;
        private EntryStateEnum(String strVal) {
            entryStateStr = strVal;
        }

        public static EntryStateEnum[] getAllStates() {
            return new EntryStateEnum[] {
                READY_TO_UNLOCK, UNLOCKED_COUNTDOWN, NOT_READY_NEED_TO_COMPLETE_OFFER,
            };
        }
    }

    public final EntryStateEnum entryStateEnum;
    public final String title;
    public final String desc1;
    public final ScratcherData.LavelTypeEnum scratcherLevelTypeEnum;
    public final String scratcherQtyStr;

    public final String countdownTimerStr;

    public final int progressVal;
    public final int progressGoalVal;
    public final float progressBarScaleVal;
    public final ArrayList<SingleCompletedItemData> completedItemList;

    public final String rewardPointsStr;

    /**
     * Fixed starting budget; numMillisLeft is recomputed from it on each tick rather than
     * decremented.
     */
    public final int refTimeRemainingMillis;

    public int numMillisLeft;
    public TimerLoop mTimerLoop;

    public DailyQuestData(
            EntryStateEnum entryStateEnum_, String title_, String desc1_,
            ScratcherData.LavelTypeEnum scratcherLevelTypeEnum_, String scratcherQtyStr_,
            String countdownTimerStr_,
            int progressVal_, int progressGoalVal_,
            ArrayList<SingleCompletedItemData> completedItemList_,
            String rewardPointsStr_, int refTimeRemainingMillis_) {
        entryStateEnum = entryStateEnum_;
        title = title_;
        desc1 = desc1_;
        scratcherLevelTypeEnum = scratcherLevelTypeEnum_;
        scratcherQtyStr = scratcherQtyStr_;
        countdownTimerStr = countdownTimerStr_;
        progressVal = progressVal_;
        progressGoalVal = progressGoalVal_;
        // Zero or missing (-1) progress gives the -1 scale; otherwise the scale is the fraction of
        // the goal, e.g. 3 of 4 gives 0.75.
        if (progressVal_ > 0) {
            progressBarScaleVal = ((float)progressVal_)/((float)progressGoalVal_);
        }
        else {
            progressBarScaleVal = -1.0f;
        }
        completedItemList = completedItemList_;
        rewardPointsStr = rewardPointsStr_;
        refTimeRemainingMillis = refTimeRemainingMillis_;
        // numMillisLeft starts equal to the reference time, so it holds a value before any timer
        // runs.
        numMillisLeft = refTimeRemainingMillis_;
    }

    /**
     * A null string returns null, but a non-null string matching no entryStateStr throws
     * RuntimeException, which parseSingleData catches, so that whole entry becomes null.
     */
    public static EntryStateEnum findEntryStateeEnum(String checkEntryStateStr) {
        EntryStateEnum returEnum = null;
        if (checkEntryStateStr != null) {
            for (EntryStateEnum someState : EntryStateEnum.values()) {
                if (someState.entryStateStr.equals(checkEntryStateStr)) {
                    returEnum = someState;
                    break;
                }
            }
            if (returEnum == null) {
                throw new RuntimeException("Unknown state "+checkEntryStateStr);
            }
        }
        return returEnum;
    }

    /**
     * Absent progress and time values default to -1; an unknown entry_state or any other exception
     * makes the result null, so callers must handle null.
     */
    public static DailyQuestData parseSingleData(MyJson.MyJsonObject jsonObj) {
        try {
            String entryStateStr = ParseJsonUtil.extractString("entry_state", jsonObj);
            EntryStateEnum entryState = null;
            if (entryStateStr != null) {
                entryState = findEntryStateeEnum(entryStateStr);
            }
            String title_ = ParseJsonUtil.extractString("title", jsonObj);
            String desc1_ = ParseJsonUtil.extractString("desc_1", jsonObj);

            ScratcherData.LavelTypeEnum scratcherLevel = null;
            String scratchStr = ParseJsonUtil.extractString("scratcher_level_str", jsonObj);
            if (scratchStr != null) {
                scratcherLevel = ScratcherData.findLevelTypeEnum(scratchStr);
            }

            String scratcherQty = ParseJsonUtil.extractString("scratcher_qty_str", jsonObj);

            String countdownStr = ParseJsonUtil.extractString("countdown_timer_str", jsonObj);

            int progressVal = ParseJsonUtil.extractInt("progress_value", -1, jsonObj);
            int progressGoalVal = ParseJsonUtil.extractInt("progress_goal_value", -1, jsonObj);
            ArrayList<SingleCompletedItemData> completedItemList = SingleCompletedItemData.parseList(
                    "progress_completed_item_array", jsonObj);

            String rewardPointsStr = ParseJsonUtil.extractString("reward_points_str", jsonObj);

            int refTimeMillis = ParseJsonUtil.extractInt("ref_time_remaining_millisec", -1, jsonObj);
            return new DailyQuestData(
                    entryState, title_, desc1_, scratcherLevel, scratcherQty,
                    countdownStr, progressVal, progressGoalVal, completedItemList,
                    rewardPointsStr, refTimeMillis
            );
        }
        catch (Exception err) {
            ExceptionUtil.getFullStringFromException(err);
            Log.d("HELLO", "HELLO");
            return null;
        }
    }

    public void clearTimerLoop() {
        if (mTimerLoop != null) {
            mTimerLoop.disableTimerLoop();
            mTimerLoop = null;
        }
    }

    public void setTimerResponse(final int countdownIndex, final ILoopResponse listener) {
        // The loop runs only for UNLOCKED_COUNTDOWN entries with a non-negative index; any other
        // call just stops an existing loop.
        if ((countdownIndex >= 0) && (entryStateEnum == EntryStateEnum.UNLOCKED_COUNTDOWN)) {
            // Clearing first keeps at most one TimerLoop per entry.
            clearTimerLoop();
            mTimerLoop = new TimerLoop();
            // Each tick derives numMillisLeft by subtracting totalElapsed from the fixed
            // reference, e.g. 5000 minus 1600 leaves 3400.
            mTimerLoop.startTimerLoop(800, new TimerLoop.IResponseTimer() {
                @Override
                public void onTimerResponse(int totalElapsed) {
                    // numMillisLeft is refreshed only when a listener is present.
                    if (listener != null) {
                        numMillisLeft = refTimeRemainingMillis-totalElapsed;
                        if (numMillisLeft >= 0) {
                            listener.onUpdateLoop(countdownIndex, false);
                        }
                        else {
                            mTimerLoop.disableTimerLoop();
                            mTimerLoop = null;
                            listener.onUpdateLoop(countdownIndex, true);
                        }
                    }
                }
            });
        }
        else {
            clearTimerLoop();
        }
    }
}
