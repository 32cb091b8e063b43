/*
 * Builds gift card records from org.json.simple objects, one at a time or from an array under a
 * key, and runs a repeating per-card timer whose ticks are passed to a listener. parseData reads
 * every field through ParseJsonUtil and returns null if any read throws. parseGcReceivedList keeps
 * the cards that parse and numbers them by their list position. createCardTimerLoop starts a
 * TimerLoop whose ticks call mTimerResponseUpdate, if set, with this card, the tick value and the
 * Context given at creation. stopCardTimerLoop and getCardTimeMillisEllapsed both act on the most
 * recently created loop.
 */
package com.belrolio.model;

import android.content.Context;

import com.belrolio.util.ParseJsonUtil;
import com.belrolio.widget.TimerLoop;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class GiftCardReceivedData {

    /**
     * Callback for each timer tick: redeemData is the card that owns the loop, currMilliSecEnd is
     * the value TimerLoop hands to onTimerResponse, and context is the one passed to
     * createCardTimerLoop.
     */
    public interface IResponseUpdate {
        void onUpdate(GiftCardReceivedData redeemData, int currMilliSecEnd, Context context);
    }

    /**
     * Index of this card within the list parseGcReceivedList returns. Set by parseGcReceivedList,
     * not by the constructor.
     */
    public int posIndex;
    /**
     * Null until createCardTimerLoop first runs. Each later call replaces it. stopCardTimerLoop
     * leaves the reference in place, so getCardTimeMillisEllapsed still reads from the stopped
     * loop.
     */
    public TimerLoop timerLoop;
    /**
     * Read again on every tick, so it can be set before or after the loop starts. While it is
     * null, ticks are dropped.
     */
    public IResponseUpdate mTimerResponseUpdate;

    public final String cardId;
    public final String brandType;
    public final String cardTitle;
    /**
     * The only card field that is not final, so it can change after parsing.
     */
    public boolean isLocked;

    /**
     * parseData passes -1 as the fallback to extractInt for this value.
     */
    public final int refTimeRemainingMillis;
    public final String pinValue;
    public final String expireMsg;
    public final String cardCodeValue;
    public final String detailNumberMsg;
    public final String clickType;

    public final String targetGcAccessValueStr;
    public final String targetGcEventValueStr;
    public final String issuedDateMsg;
    public final String terms;
    public final String validityMsg;
    public final String validityLabel;
    public final String validityGeo;
    public final String iconUrl;
    /**
     * parseData passes 0 as the fallback to extractInt for this value.
     */
    public final int bgColorHex;

    public GiftCardReceivedData(String cardId,
                                String brandType,
                                String cardTitle,
                                boolean isLocked,
                                String pinValue,
                                String expireMsg,
                                String cardCodeValue,
                                String detailNumberMsg,
                                String clickType,
                                String targetGcAccessValueStr,
                                String targetGcEventValueStr,
                                String issuedDateMsg,
                                String terms,
                                String validityMsg,
                                String validityLabel,
                                String validityGeo,
                                int refTimeRemainingMillis,
                                String iconUrl,
                                int bgColorHex) {

        this.cardId = cardId;
        this.brandType = brandType;
        this.cardTitle = cardTitle;
        this.isLocked = isLocked;
        this.pinValue = pinValue;
        this.expireMsg = expireMsg;
        this.cardCodeValue = cardCodeValue;
        this.detailNumberMsg = detailNumberMsg;
        this.clickType = clickType;
        this.targetGcAccessValueStr = targetGcAccessValueStr;
        this.targetGcEventValueStr = targetGcEventValueStr;
        this.issuedDateMsg = issuedDateMsg;
        this.terms = terms;
        this.validityMsg = validityMsg;
        this.validityLabel = validityLabel;
        this.validityGeo = validityGeo;
        this.refTimeRemainingMillis = refTimeRemainingMillis;
        this.iconUrl = iconUrl;
        this.bgColorHex = bgColorHex;
    }

    /**
     * A failure in any single field makes the whole result null rather than a partly filled card.
     * parseGcReceivedList relies on that null to skip the item.
     */
    public static GiftCardReceivedData parseData(JSONObject json) {
        try {
            String card_id = ParseJsonUtil.extractString("card_id", json);
            String brand_type = ParseJsonUtil.extractString("brand_type", json);
            String card_title = ParseJsonUtil.extractString("card_title", json);
            // true is passed as the fallback, unlike the -1 and 0 fallbacks used for the int
            // fields.
            boolean is_locked = ParseJsonUtil.extractBoolean("is_locked", true, json);
            String pin_val_str = ParseJsonUtil.extractString("pin_val_str", json);
            String expire_msg = ParseJsonUtil.extractString("expire_msg", json);
            String card_code_value = ParseJsonUtil.extractString("card_code_value", json);
            String detail_number_msg = ParseJsonUtil.extractString("detail_number_msg", json);
            String click_type = ParseJsonUtil.extractString("click_type", json);
            String target_gc_access_val_str = ParseJsonUtil.extractString("target_gc_access_val_str", json);
            String target_gc_event_val_str = ParseJsonUtil.extractString("target_gc_event_val_str", json);
            String issued_date_msg = ParseJsonUtil.extractString("issued_date_msg", json);
            String terms = ParseJsonUtil.extractString("terms", json);
            String validity_msg = ParseJsonUtil.extractString("validity_msg", json);
            String validity_label = ParseJsonUtil.extractString("validity_label", json);
            String validity_geo = ParseJsonUtil.extractString("validity_geo", json);
            int ref_time_remaining_millisec = ParseJsonUtil.extractInt("ref_time_remaining_millisec", -1, json);
            String icon_url = ParseJsonUtil.extractString("icon_url", json);
            int bg_color_hex = ParseJsonUtil.extractInt("bg_color_hex", 0, json);

            return new GiftCardReceivedData(card_id,
                brand_type,
                card_title,
                is_locked,
                pin_val_str,
                expire_msg,
                card_code_value,
                detail_number_msg,
                click_type,
                target_gc_access_val_str,
                target_gc_event_val_str,
                issued_date_msg,
                terms,
                validity_msg,
                validity_label,
                validity_geo,
                ref_time_remaining_millisec,
                icon_url,
                bg_color_hex);
        }
        catch (Exception ignore) {
            return null;
        }
    }

    /**
     * Parses the array under key. Any exception ends the loop, including a missing key or a
     * non-object item, and items added before it stay in the list. Items that parseData cannot
     * build are skipped. The result can therefore be a prefix of the array with skipped items left
     * out, or empty, but is never null.
     */
    public static ArrayList<GiftCardReceivedData> parseGcReceivedList(String key, JSONObject json) {
        ArrayList<GiftCardReceivedData> list = new ArrayList<GiftCardReceivedData>();
        try {
            JSONArray jsonArr = (JSONArray)json.get(key);
            for (int i = 0; i < jsonArr.size(); i++) {

                JSONObject item = (JSONObject)jsonArr.get(i);
                GiftCardReceivedData data = parseData(item);
                if (data == null) continue;
                // posIndex is the position in the list, so it matches list order also when an
                // item is skipped.
                data.posIndex = list.size();
                list.add(data);

            }
        }
        catch (Exception ignore) {
        }

        return list;
    }

    /**
     * Unlike parseData, the lookup and cast are outside any try. A value under key that is not a
     * JSONObject throws ClassCastException to the caller. A missing key passes null on to
     * parseData.
     */
    public static GiftCardReceivedData parseSingleData(String key, JSONObject json) {
        JSONObject jsonObj = (JSONObject)json.get(key);
        return parseData(jsonObj);
    }

    /**
     * Each call stops any loop started by an earlier call, then replaces the timerLoop reference.
     */
    public void createCardTimerLoop(Context context) {
        // Stops the previous loop before the reference is replaced. Otherwise the earlier loop's
        // callback, which also points at this card, could keep reporting ticks alongside the new
        // one.
        if (timerLoop != null) timerLoop.disableTimerLoop();
        timerLoop = new TimerLoop();
        timerLoop.startTimerLoop(800L, new TimerLoop.IResponseTimer() {
            @Override
            public void onTimerResponse(int milliSecEnd) {
                // on the response event
                if (mTimerResponseUpdate != null) {
                    // GiftCardReceivedData.this is the card itself, not the anonymous
                    // IResponseTimer. context is the effectively final parameter that the callback
                    // captures.
                    mTimerResponseUpdate.onUpdate(GiftCardReceivedData.this, milliSecEnd, context);
                }
            }
        });
    }

    /**
     * Returns -1 only when no loop was ever created. After stopCardTimerLoop it still returns
     * whatever the stopped loop reports.
     */
    public int getCardTimeMillisEllapsed()
    { return ((timerLoop != null) ? timerLoop.getMilliEllapsed() : -1); }

    /**
     * Does nothing when no loop exists. It does not clear timerLoop, so a later
     * createCardTimerLoop call disables this loop again before replacing it.
     */
    public void stopCardTimerLoop() {
        if (timerLoop != null) timerLoop.disableTimerLoop();
    }

}
