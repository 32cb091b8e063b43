/*
 * Applies a sniff-and-tell configuration action. It stores the next range time, the sleep time,
 * survey_id and the current time in SniffAndTellConfig and saves them. It then starts special
 * ranging with the stored sleep and range values.
 */
package com.nortafen.m2m.internal.actions;

import android.content.Context;

import com.nortafen.m2m.internal.BeaconServiceControl;
import com.nortafen.m2m.internal.data.SniffAndTellConfig;
import com.nortafen.m2m.internal.geofence.LocationManager;
import com.nortafen.m2m.internal.log.Log;

import java.util.Date;

import org.json.JSONObject;

public class SATConfigActionHandler extends ActionHandler {
    public static String logTag = "inmarket." + SATConfigActionHandler.class.getSimpleName();


    /**
     * Set on each handle call and used for the log line and the ranging call.
     */
    public Context androidContext = null;

    public SATConfigActionHandler(JSONObject config) {
        super(config);
    }


    @Override
    public void handle(ActionHandlerContext handlerContext) {

        this.androidContext = handlerContext.androidContext();


        final SniffAndTellConfig satConfig = new SniffAndTellConfig(handlerContext.androidContext());


        int finalRangeInterval = 0;

        // optLong falls back to 0, and the int cast wraps large values: 3,000,000,000 becomes
        // -1,294,967,296. The result is only logged.
        finalRangeInterval = (int)config.optLong("sleep_before_range_time", 0);


        // The current interval is read only for the log line below.
        int currentInterval = LocationManager.singleton(handlerContext.androidContext()).getCurrentInterval(handlerContext.androidContext());

        Log.PUB_INFO.i("inmarket.M2M", "static startSleeping() SPECIAL entered for " + androidContext.getPackageName() + " for " + currentInterval + " with " + finalRangeInterval);


        // set the survey in the sat store

        satConfig.setRange_for_next_notify_wild(config.optLong("next_range_time", 0));
        // A missing sleep_before_range_time is stored as 0.
        satConfig.setSleep_for_next_notify_wild(config.optLong("sleep_before_range_time", 0));
        // With a null fallback, an absent survey_id is stored as null.
        satConfig.setSurvey_id(config.optString("survey_id", null));
        // Milliseconds since the epoch, whereas the queued interstitial's timestamp is in seconds.
        satConfig.setSurveyTimesatamp((new Date()).getTime());
        satConfig.save();


        // start special ranging with these new settings


        BeaconServiceControl.doSpecialRanging(androidContext,(int) satConfig.getSleep_for_next_notify_wild(), (int) satConfig.getRange_for_next_notify_wild());

    }
}
