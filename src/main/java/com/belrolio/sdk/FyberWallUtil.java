/*
 * Starts Fyber with the user's client id and credentials held in resources, and opens the offer
 * wall by polling the result of an asynchronous request. tryShowOfferWall resets the shared status
 * fields and sends an OfferWallRequester carrying the placement. A TimerLoop then checks every 500
 * until the request callback has written a status or the 5000 timeout passes. The callback and the
 * loop communicate only through the static status, intent, format and error fields, so overlapping
 * requests share them.
 */
package com.belrolio.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.user.User;
import com.belrolio.model.UserLibInfo;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.ToastUtil;
import com.belrolio.widget.TimerLoop;

public class FyberWallUtil {

    private FyberWallUtil() {}

    public static Intent offerIntent;
    public static String status;
    public static AdFormat lastFormat;
    public static RequestError lastError;

    public final static Boolean enabled = true;

    public static class FyberConfig {

        public final String appId;
        public final String securityToken;

        public FyberConfig(String appId, String securityToken) {
            this.appId = appId;
            this.securityToken = securityToken;
        }
    }

    public static String getStatus() {
        return status;
    }

    public static String setStatus(String s) {
        status = s;
        return status;
    }

    public static Intent getOfferIntent() {
        return offerIntent;
    }

    public static Intent setOfferIntent(Intent offerIntent_) {
        offerIntent = offerIntent_;
        return offerIntent;
    }

    public static AdFormat setLastFormat(AdFormat lastFormat_) {
        lastFormat = lastFormat_;
        return lastFormat;
    }

    public static RequestError setLastError(RequestError lastError_) {
        lastError = lastError_;
        return lastError;
    }

    /**
     * Each outcome sets status to "success", "not_available" or "error" and stores its detail. The
     * polling loop in tryShowOfferWall reads only the status and the intent.
     */
    public static RequestCallback createRequestCallback() {
        return new RequestCallback() {

            // called when a new intent was generated for the offer wall
            @Override
            public void onAdAvailable(Intent intent) {
                setStatus("success");
                setOfferIntent(intent);
            }

            // called when the ad request could not fill the impression
            @Override
            public void onAdNotAvailable(AdFormat adFormat) {
                setStatus("not_available");
                setLastFormat(adFormat);
            }

            // called in case of errors
            @Override
            public void onRequestError(RequestError requestError) {
                setStatus("error");
                setLastError(requestError);
            }
        };
    }

    public static void initialize(UserLibInfo userInfo, Activity activity) {

        if (enabled) {
            FyberConfig config = createConfig(activity);

            // userInfo must be non-null here, because its client id becomes the Fyber user id.
            final String userIdentifier = userInfo.clientUserId;

            Fyber.with(config.appId, activity)
                    .withUserId(userIdentifier)
                    .withSecurityToken(config.securityToken)
                    .start();

            User.setGdprConsent(true, activity);
        }

    }

    /**
     * Both values are looked up by resource name through ResourceUtil: fyber_appid and
     * fyber_security_token.
     */
    public static FyberConfig createConfig(Context context) {
        String fyberAppId = ResourceUtil.getResourceString("fyber_appid", context);
        String fyberSecurityToken = ResourceUtil.getResourceString("fyber_security_token", context);

        return new FyberConfig(fyberAppId, fyberSecurityToken);
    }

    public static void tryShowOfferWall(final String placement, final Activity activity) {

        if (enabled) {

            final int loopTime = 500;
            final int timeout = 5000;

            // Clearing the shared fields first means the loop reacts only to this request's
            // callback. A status left over from an earlier call would otherwise end the loop on
            // its first tick.
            status = null;
            lastFormat = null;
            lastError = null;

            OfferWallRequester offerWallRequester = OfferWallRequester.create(createRequestCallback());

            // Two custom request parameters are sent: pub0 with the fixed value "sdk_offer", and
            // pub1 with the caller's placement.
            offerWallRequester.addParameter("pub0", "sdk_offer");
            offerWallRequester.addParameter("pub1", placement);

            offerWallRequester.request(activity);

            TimerLoop timerLoop;
            timerLoop = new TimerLoop();
            timerLoop.startTimerLoop(loopTime, new TimerLoop.IResponseTimer() {
                @Override
                public void onTimerResponse(int elapsedTime) {

                    // The status is checked before the timeout, so a result that arrives on the
                    // same tick the timeout is reached still opens the wall. If elapsedTime grows
                    // by loopTime on each tick, the loop gives up after about ten ticks.
                    if (getStatus() != null) {

                        if (getStatus().equals("success")) {
                            activity.startActivity(getOfferIntent());
                            // The intent is cleared after starting the activity so that a later
                            // request cannot reuse it.
                            setOfferIntent(null);
                        } else if (getStatus().equals("not_available")) {
                            ToastUtil.showToast("No offers available (Fyber)", activity);
                        } else {
                            ToastUtil.showToast("Offer fetch error (Fyber)", activity);
                        }
                        // The loop stops after any status is written, so each request produces at
                        // most one outcome.
                        timerLoop.disableTimerLoop();
                    } else if (elapsedTime >= timeout) {
                        ToastUtil.showToast("Offer fetch timed out (Fyber)", activity);
                        timerLoop.disableTimerLoop();
                    }

                }
            });

        }

    }
}
