/*
 * Starts a Branch session for an activity and saves referral data. initBranch reads the URI of the
 * launching intent and passes it, together with a listener, to the session builder. On successful
 * initialization the listener lets RouteActionUtil check the referring params and keeps a raw copy
 * in shared preferences. initAutoInstance only obtains the auto instance from a context.
 */
package com.belrolio.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.belrolio.localcache.LibSharedPrefString;
import com.belrolio.util.RouteActionUtil;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;

public class BranchUtil {

    private BranchUtil() {}

    public static Branch.BranchReferralInitListener createInitListener(Activity activity) {
        return new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                // existingData is read before checkSaveBranchAction runs. Raw data is written only
                // when no earlier copy exists, so the first successful referral payload is kept
                // and later ones are not stored.
                if (error == null) {
                    String existingData = LibSharedPrefString
                            .getPrefString(LibSharedPrefString.StringKey.BRANCH_RAW_DATA, activity);
                    RouteActionUtil.checkSaveBranchAction(referringParams, activity);
                    if (existingData == null) {
                        LibSharedPrefString.setString(LibSharedPrefString.StringKey.BRANCH_RAW_DATA,
                                referringParams.toString(), activity);
                    }

                } else {
                    String errorMessage = error.getMessage();
                    Log.d("branchkarma", "Error " + errorMessage);
                }
            }
        };
    }

    public static void initAutoInstance(Context appContext) {
        Branch.getAutoInstance(appContext);
    }

    public static void initBranch(Activity activity) {

        try {

            Intent intent = activity.getIntent();

            // data stays null when the activity has no intent, and the session then starts without
            // a URI.
            Uri data = null;

            if (intent != null) {
                data = intent.getData();
            }

            Log.d("branchkarma","init session");

            Branch.sessionBuilder(activity).withCallback(createInitListener(activity))
                    .withData(data).init();
        } catch (Exception e) {
            // Any exception from reading the intent or starting the session is logged and not
            // passed on to the caller.
            Log.d("branchkarma","initialize exception");
        }
    }
}
