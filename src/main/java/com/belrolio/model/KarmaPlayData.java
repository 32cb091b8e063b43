/*
 * Holds one KarmaPlay entry parsed from a JSON object: its state, display strings, offer numbers,
 * a countdown reference and the PackageInfo found for its package when it was parsed.
 * parseDataList walks a MyJsonArray and hands each element to parseSingleData, which maps
 * "karmaplay_state" to an enum through findState, reads the other keys through ParseJsonUtil and
 * looks the package up through DeviceUtil. getIsOnDevice, getIconDrawable and getTitle each branch
 * on whether packageInfo is null. For NOT_READY entries setTimerResponse runs a TimerLoop that
 * rewrites the mutable numMillisLeft on each tick and reports through ILoopResponse, and
 * clearTimerLoop stops whatever loop mTimerLoop holds.
 */
package com.belrolio.model;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.belrolio.util.DeviceUtil;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.widget.TimerLoop;

import java.util.ArrayList;

import org.json.simple.JSONObject;

public class KarmaPlayData {

    /**
     * Fixed at construction; setTimerResponse starts a countdown only when this is NOT_READY.
     */
    public final KarmaPlayState mState;

    public final String title;
    public final String goalTitle;
    public final String expirationStr;
    public final String iconUrl;
    public final String pkgName;
    /**
     * parseSingleData passes -1 as the fallback to extractInt for this value, as it does for
     * offerPoints and refTimeRemainingMillis.
     */
    public final int playsRemainingInt;
    public final String playsRemainingMsg;

    public final String offerSource;
    public final int offerPoints;
    public final String offerRevStr;

    public final String tagStatusStr;
    public final String playNowStr;

    public final String tagTimeFormattedMsg;
    public final String tagPlayNowStr;
    public final String tagNotAvailableStr;

    public final String ctaStr1;
    public final String ctaStrAlt;

    public final ScratcherData.LavelTypeEnum scratcherLevelTypeEnum;
    public final String scratcherQtyStr;
    public final String readyToCollectMsg1;
    public final String readyToCollectMsg2;
    public final String availableStr;
    public final String popupNotAvailableMsg;

    public final String popupMissingOnDeviceSubtitle;
    public final String popupMissingOnDeviceMsg;

    public final String popupPlayReadyDesc;
    public final String popupPlayReadyWarningMsg;

    //--- Not Ready Countdown data
    public final int refTimeRemainingMillis;
    /**
     * Starts equal to refTimeRemainingMillis and is then overwritten on each timer tick with
     * refTimeRemainingMillis minus the elapsed time, so with 5000 and 1600 elapsed it holds 3400.
     */
    public int numMillisLeft;

    /**
     * Read with an explicit null fallback, unlike the other strings, which use the two-argument
     * extractString.
     */
    public final String playJsonDataStr;

    /**
     * Null means DeviceUtil found no package for pkgName at parse time; parseSingleData sets it
     * only once, so a package installed later is not seen through this object.
     */
    public PackageInfo packageInfo;

    public boolean showKpFtue = false; // to show KarmaPlay FTUE popup

    /**
     * Null whenever no countdown runs; it is replaced in setTimerResponse and set back to null
     * when the countdown runs out or clearTimerLoop is called.
     */
    public TimerLoop mTimerLoop;



    /**
     * Stores each argument by reference, in parameter order; several neighbouring parameters are
     * Strings, so swapping two arguments still compiles and silently swaps the fields.
     */
    public KarmaPlayData(KarmaPlayState state, String title, String goalTitle, String expirationStr, String iconUrl,
                         String pkgName, int playsRemainingInt, String playsRemainingMsg,
                         String offerSource, int offerPoints, String offerRevStr,
                         String tagStatusStr, String playNowStr,
                         String tagTimeFormattedMsg, String tagPlayNowStr, String tagNotAvailableStr,
                         String ctaStr1, String ctaStrAlt,
                         ScratcherData.LavelTypeEnum scratcherLevelTypeEnum, String scratcherQtyStr,
                         String readyToCollectMsg1, String readyToCollectMsg2,
                         String availableStr, String popupNotAvailableMsg,
                         String popupMissingOnDeviceSubtitle, String popupMissingOnDeviceMsg,
                         String popupPlayReadyDesc, String popupPlayReadyWarningMsg,
                         int refTimeRemainingMillis,
                         String playJsonDataStr,
                         PackageInfo packageInfo) {
        this.mState = state;
        this.title = title;
        this.goalTitle = goalTitle;
        this.expirationStr = expirationStr;
        this.iconUrl = iconUrl;
        this.pkgName = pkgName;
        this.playsRemainingInt = playsRemainingInt;
        this.playsRemainingMsg = playsRemainingMsg;
        this.offerSource = offerSource;
        this.offerPoints = offerPoints;
        this.offerRevStr = offerRevStr;
        this.tagStatusStr = tagStatusStr;
        this.playNowStr = playNowStr;
        this.tagTimeFormattedMsg = tagTimeFormattedMsg;
        this.tagPlayNowStr = tagPlayNowStr;
        this.tagNotAvailableStr = tagNotAvailableStr;
        this.ctaStr1 = ctaStr1;
        this.ctaStrAlt = ctaStrAlt;
        this.scratcherLevelTypeEnum = scratcherLevelTypeEnum;
        this.scratcherQtyStr = scratcherQtyStr;
        this.readyToCollectMsg1 = readyToCollectMsg1;
        this.readyToCollectMsg2 = readyToCollectMsg2;
        this.availableStr = availableStr;
        this.popupNotAvailableMsg = popupNotAvailableMsg;
        this.popupMissingOnDeviceSubtitle = popupMissingOnDeviceSubtitle;
        this.popupMissingOnDeviceMsg = popupMissingOnDeviceMsg;
        this.popupPlayReadyDesc = popupPlayReadyDesc;
        this.popupPlayReadyWarningMsg = popupPlayReadyWarningMsg;
        this.refTimeRemainingMillis = refTimeRemainingMillis;
        // Seeding from the reference value means numMillisLeft reads as the full remaining time
        // before the first tick arrives.
        this.numMillisLeft = refTimeRemainingMillis;
        this.playJsonDataStr = playJsonDataStr;
        this.packageInfo = packageInfo;
        // Always ends up false here; parsing never sets it, so any code that wants the popup has
        // to set it afterwards.
        this.showKpFtue = false;
    }

    //---------------STATE ENUM
    public enum KarmaPlayState {
        /**
         * Each constant carries the string that "karmaplay_state" holds in the JSON; findState
         * scans the constants in this declaration order.
         */
        NOT_ACTIVE("kp_not_active"),
        DUP_PACKAGE_NOT_AVAILABLE("kp_not_available"),
        READY_TO_COLLECT("kp_ready_to_collect"),
        INPROGRESS("kp_inprogress"),
        READY_TO_BEGIN("kp_ready_to_begin"),
        NOT_READY("kp_not_ready");

        public final String stateStr;
        KarmaPlayState(String stateStr) {
            this.stateStr = stateStr;
        }

        /**
         * Builds a new array on every call, in declaration order, so a caller may change it
         * without affecting other callers.
         */
        public static KarmaPlayState[] allStates() {
            return new KarmaPlayState[] {
                    NOT_ACTIVE, DUP_PACKAGE_NOT_AVAILABLE, READY_TO_COLLECT, INPROGRESS, READY_TO_BEGIN, NOT_READY
            };
        }
    }

    /**
     * Linear scan matching stateStr against each constant, so "kp_inprogress" gives INPROGRESS. A
     * null argument matches nothing, because equals(null) is false, and ends in the exception.
     */
    public static KarmaPlayState findState(String stateStr) {
        KarmaPlayState result = null;
        for (KarmaPlayState m : KarmaPlayState.values()) {
            if (m.stateStr.equals(stateStr)) {
                result = m;
                break;
            }
        }
        // No default state exists; the exception leaves parseSingleData and is caught per entry in
        // parseDataList.
        if (result == null) {
            throw new RuntimeException("Unknown state " + stateStr);
        }
        return result;
    }

    /**
     * Keeps entries in input order and skips null results. An entry that throws, such as one with
     * an unknown state, is skipped and the later entries are still parsed.
     */
    public static ArrayList<KarmaPlayData> parseDataList(MyJson.MyJsonArray inJsonArray, PackageManager pm) {
        ArrayList<KarmaPlayData> dataList = new ArrayList<>();
        try {
            // getLength returns 0 when the wrapped array is null, so that gives an empty list; a
            // null inJsonArray throws here and the outer catch returns the empty list.
            for (int i = 0; i < inJsonArray.getLength(); i++) {
                try {
                    // getByIndex casts the element to JSONObject, so an element that is not an
                    // object throws ClassCastException and only that entry is skipped.
                    MyJson.MyJsonObject myJsonObject = inJsonArray.getByIndex(i);
                    KarmaPlayData data = parseSingleData(myJsonObject.simpleJsonObject, pm);
                    if (data != null) {
                        dataList.add(data);
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        return dataList;
    }

    /**
     * The state is read first, so an unknown or missing state throws before any other key is read
     * and before the package lookup runs; nothing in this method catches, so every failure reaches
     * the caller.
     */
    public static KarmaPlayData parseSingleData(JSONObject simpleJsonObject, PackageManager pm) {
        KarmaPlayState state = findState(
                ParseJsonUtil.extractString("karmaplay_state", simpleJsonObject)
        );

        String title = ParseJsonUtil.extractString("title", simpleJsonObject);
        String goalTitle = ParseJsonUtil.extractString("goal_title", simpleJsonObject);
        String expirationStr = ParseJsonUtil.extractString("expiration_str", simpleJsonObject);
        String iconUrl = ParseJsonUtil.extractString("icon_url", simpleJsonObject);
        String pkgName = ParseJsonUtil.extractString("pkg_name", simpleJsonObject);
        int playsRemainingInt = ParseJsonUtil.extractInt("plays_remaining_int", -1, simpleJsonObject);
        String playsRemainingMsg = ParseJsonUtil.extractString("plays_remaining_msg", simpleJsonObject);

        String offerSource = ParseJsonUtil.extractString("offer_source", simpleJsonObject);
        int offerPoints = ParseJsonUtil.extractInt("offer_points", -1, simpleJsonObject);
        String offerRevStr = ParseJsonUtil.extractString("offer_rev_str", simpleJsonObject);

        String tagStatusStr = ParseJsonUtil.extractString("tag_status_str", simpleJsonObject);
        String playNowStr = ParseJsonUtil.extractString("play_now_str", simpleJsonObject);

        String tagTimeFormattedMsg = ParseJsonUtil.extractString("tag_time_formatted_msg", simpleJsonObject);
        String tagPlayNowStr = ParseJsonUtil.extractString("tag_play_now_str", simpleJsonObject);
        String tagNotAvailableStr = ParseJsonUtil.extractString("tag_not_available_str", simpleJsonObject);

        String ctaStr1 = ParseJsonUtil.extractString("cta_str_1", simpleJsonObject);
        String ctaStrAlt = ParseJsonUtil.extractString("cta_str_alt", simpleJsonObject);

        ScratcherData.LavelTypeEnum scratcherLevelTypeEnum = ScratcherData.findLevelTypeEnum(
                ParseJsonUtil.extractString("scratcher_level_str", simpleJsonObject)
        );
        String scratcherQtyStr = ParseJsonUtil.extractString("scratcher_qty_str", simpleJsonObject);
        String readyToCollectMsg1 = ParseJsonUtil.extractString("ready_to_collect_msg_1", simpleJsonObject);
        String readyToCollectMsg2 = ParseJsonUtil.extractString("ready_to_collect_msg_2", simpleJsonObject);
        String availableStr = ParseJsonUtil.extractString("available_str", simpleJsonObject);
        String popupNotAvailableMsg = ParseJsonUtil.extractString("popup_not_available_msg", simpleJsonObject);

        String popupMissingOnDeviceSubtitle = ParseJsonUtil.extractString("popup_missing_on_device_subtitle", simpleJsonObject);
        String popupMissingOnDeviceMsg = ParseJsonUtil.extractString("popup_missing_on_device_msg", simpleJsonObject);

        String popupPlayReadyDesc = ParseJsonUtil.extractString("popup_playready_desc", simpleJsonObject);
        String popupPlayReadyWarningMsg = ParseJsonUtil.extractString("popup_playready_warning_msg", simpleJsonObject);

        int refTimeRemainingMillis = ParseJsonUtil.extractInt("ref_time_remaining_millisec", -1, simpleJsonObject);

        String playJsonDataStr = ParseJsonUtil.extractString("play_json_data_str", null, simpleJsonObject);

        // The lookup uses the PackageManager passed in at parse time; the result becomes
        // packageInfo, which the icon, title and on-device checks treat as installed when it is
        // not null.
        PackageInfo pkgInfo = DeviceUtil.findPackageOnDevice(pkgName, pm);

        return new KarmaPlayData(state, title, goalTitle, expirationStr, iconUrl,
                pkgName, playsRemainingInt, playsRemainingMsg,
                offerSource, offerPoints, offerRevStr,
                tagStatusStr, playNowStr,
                tagTimeFormattedMsg, tagPlayNowStr, tagNotAvailableStr,
                ctaStr1, ctaStrAlt,
                scratcherLevelTypeEnum, scratcherQtyStr,
                readyToCollectMsg1, readyToCollectMsg2,
                availableStr, popupNotAvailableMsg,
                popupMissingOnDeviceSubtitle, popupMissingOnDeviceMsg,
                popupPlayReadyDesc, popupPlayReadyWarningMsg,
                refTimeRemainingMillis,
                playJsonDataStr,
                pkgInfo
        );
    }

    //true if package available on device
    public Boolean getIsOnDevice() { return (packageInfo != null); }

    // only in NOT_READY state a countdown loop is started; otherwise any running loop is cleared
    public void setTimerResponse(final int millisLeft, final ILoopResponse listener) {
        // A negative millisLeft or any state other than NOT_READY falls to the else branch and
        // only clears an existing loop.
        if ((millisLeft >= 0) && (mState == KarmaPlayState.NOT_READY)) {
            // Clearing first keeps a single loop per object; otherwise an earlier loop would keep
            // firing after its reference was lost.
            clearTimerLoop();
            mTimerLoop = new TimerLoop();
            // startTimerLoop receives 800L and a callback; the millisEllapsed value it passes is
            // taken as time elapsed since the start.
            mTimerLoop.startTimerLoop(800L, new TimerLoop.IResponseTimer() {
                @Override
                public void onTimerResponse(int millisEllapsed) {
                    //-- ON RESPONSE
                    if (listener != null) {
                        // Counts down from refTimeRemainingMillis, not from millisLeft; with 3000,
                        // a tick at 2400 gives 600 and keeps going, while one at 3200 gives -200
                        // and ends the loop. With a null listener, numMillisLeft is never updated.
                        numMillisLeft = refTimeRemainingMillis - millisEllapsed;

                        // Zero still counts as running; the loop ends only once the value is
                        // strictly negative. The listener gets the unchanged millisLeft argument
                        // on every tick, not the remaining time.
                        if (numMillisLeft >= 0) {
                            listener.onUpdateLoop(millisLeft, false);
                        }
                        else {
                            // The loop is stopped and dropped before the listener hears
                            // markForDelete, so a listener that calls setTimerResponse or
                            // clearTimerLoop finds no loop left.
                            mTimerLoop.disableTimerLoop();
                            mTimerLoop = null;
                            listener.onUpdateLoop(millisLeft, true);
                        }
                    }
                } //onTimerResponse
            });
        }
        else {
            clearTimerLoop();
        }
    } //setTimerResponse

    /**
     * Calling it again once the loop is gone does nothing, because mTimerLoop is already null.
     */
    public void clearTimerLoop() {
        if (mTimerLoop != null) {
            mTimerLoop.disableTimerLoop();
            mTimerLoop = null;
        }
    }

    /**
     * Returns null when the package is not installed; iconUrl is not used here, so the caller must
     * load a remote icon itself.
     */
    public Drawable getIconDrawable(PackageManager pm) {
        Drawable result = null;
        if (packageInfo != null) {
            result = pm.getApplicationIcon(packageInfo.applicationInfo);
        }
        return result;
    }

    // uses the installed app's label if the package is on the device, otherwise the title
    public String getTitle(PackageManager pm) {
        // The label is fetched from PackageManager on each call rather than stored, so it follows
        // the installed app's current label.
        if (packageInfo != null) {
            //use installed app label
            return pm.getApplicationLabel(packageInfo.applicationInfo).toString();
        }
        return title;
    }

    /**
     * Defines a callback for updating the loop timer
     */
    public interface ILoopResponse {
        /**
         * Callback for when the countdown timer fired
         *
         * @param totalMilisec The value that was passed to setTimerResponse
         * @param markForDelete If true then the countdown ran out and the loop was stopped; otherwise, false
         */
        void onUpdateLoop(int totalMilisec, boolean markForDelete);
    }
}
