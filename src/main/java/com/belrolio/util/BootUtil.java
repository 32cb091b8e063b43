/*
 * Chooses the screen that follows the current activity and then closes that activity 1500 ms
 * later. goToNextActivity checks cases in a fixed order: a pending route action first, then a
 * ready interstitial, then an invite link for an unregistered user, then the standard flow. It
 * never starts the main screens itself. It asks the caller's IResponseMainActivity listener to
 * start them with a launch type, and then calls finishDelay on every path.
 */
package com.belrolio.util;

import android.app.Activity;
import android.util.Log;

import com.belrolio.core.LibDefines;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.model.UserLibInfo;
import com.belrolio.sdk.InMarketUtil;
import com.belrolio.ui.other.InMarketStaticActivity;
import com.belrolio.ui.other.SignUpActivity;
import com.belrolio.widget.TimerDelay;

public class BootUtil {
    public static final String TAG = BootUtil.class.getSimpleName();

    private BootUtil() {
    }

    /**
     * Closes the activity 1500 ms after the call instead of at once. Every branch of
     * goToNextActivity calls this right after starting or requesting the next screen. The
     * millisecond value passed to the callback is not used.
     */
    public static void finishDelay(Activity activity) {
        TimerDelay timerDelay = new TimerDelay();
        timerDelay.tryPostDelay(1500L, new TimerDelay.IResponseTimer() {

            @Override
            public void onTimerResponse(int milliSec) {
                activity.finish();
            }
        });
    }

    public static void goToNextActivity(Activity a, final LibDefines.IResponseMainActivity listener) {
        // User info is read once here; only the invite-flow check below uses it.
        UserLibInfo u = LibSharedPrefJson.getUserInfo(a);

        if (RouteActionUtil.checkHasRouteAction(a)) {
            // Daily-quest check-in and offer actions launch with NEW. Unlike the other two
            // route-action branches, this one does not reset the route action.
            if (RouteActionUtil.checkIsActionDailyQuestCheckin(a) || RouteActionUtil.checkIsActionOffer(a)) {

                InviteFlowUtil.disableInviteFlow(a);
                listener.onStartActivity(LibDefines.ActivityLaunchType.NEW, a);
                finishDelay(a);
            } else if (RouteActionUtil.checkIsActionBonusPage(a)) {

                // The bonus-page action is cleared first, then the listener opens the bonus page.
                RouteActionUtil.resetRouteAction(a);
                listener.onStartPageActivity(LibDefines.NavPageType.BONUS, a);

                finishDelay(a);
            } else {

                // Any other route action is cleared, invite flow is turned off, and the existing
                // activity is reordered to the front.
                RouteActionUtil.resetRouteAction(a);
                InviteFlowUtil.disableInviteFlow(a);
                listener.onStartActivity(LibDefines.ActivityLaunchType.REORDER, a);

                finishDelay(a);
            }
        } else {
            // If an interstitial is ready, the listener runs only later, when the static activity
            // reports onInMarketDone. finishDelay still runs right away, so this activity closes
            // after 1500 ms whether or not that callback has fired.
            if (InMarketUtil.isInterstitialReady(a)) {
                InMarketStaticActivity.startActivityReorder(a, new InMarketStaticActivity.IResponse() {
                    @Override
                    public void onInMarketDone(Activity activity) {
                        listener.onStartActivity(LibDefines.ActivityLaunchType.DEFAULT, a);
                    }

                    @Override
                    public void onSetReadyForInterstitial(Activity activity) {
                        InMarketUtil.setReadyForInterstitial(activity);
                    }
                });

                finishDelay(a);
            } else {
                // The invite flow only applies when the stored link marks an invite and the user
                // is not registered. A registered user with an invite link takes the standard flow
                // below.
                if (InviteFlowUtil.getBranchLinkIsInviteFlow(a) && !u.isRegistered) {
                    Log.d(TAG, "Invite flow");

                    // Each sign-up outcome ends on the main screen. Finishing sign-up resets
                    // sign-up state and uses DEFAULT. Going back uses DEFAULT with no reset.
                    // Signing in resets sign-in state and uses NEW.
                    SignUpActivity.startActivityReorder(a, new SignUpActivity.IResponse() {
                        @Override
                        public void navigateToHome() {

                            LibUtil.handleSignUpReset();
                            listener.onStartActivity(LibDefines.ActivityLaunchType.DEFAULT, a);
                        }

                        @Override
                        public void onGoBack() {
                            listener.onStartActivity(LibDefines.ActivityLaunchType.DEFAULT, a);
                        }

                        @Override
                        public void onSignInCompleted() {

                            LibUtil.handleSignInReset();
                            listener.onStartActivity(LibDefines.ActivityLaunchType.NEW, a);
                        }
                    });
                    finishDelay(a);
                } else {
                    Log.d(TAG, "Standard flow");

                    // The invite flow is turned off before reordering, so a later launch won't
                    // treat a stale link as an invite.
                    InviteFlowUtil.disableInviteFlow(a);
                    listener.onStartActivity(LibDefines.ActivityLaunchType.REORDER, a);

                    finishDelay(a);
                }
            }
        }
    }
}
