/*
 * Holds one CPX Research instance for the survey wall, built from the user's client id and a fixed
 * style for the survey banner. Both initialize methods act only when the app name is exactly
 * "cynerix". initialize1 drops any existing instance first so that a new one is built, while
 * initialize2 keeps an existing one. showSurveyWall opens the survey list and needs research to
 * have been set.
 */
package com.belrolio.sdk;

import android.app.Activity;
import android.content.Context;

import com.belrolio.core.LibResource;
import com.belrolio.model.UserLibInfo;
import com.makeopinion.cpxresearchlib.CPXResearch;
import com.makeopinion.cpxresearchlib.models.CPXConfiguration;
import com.makeopinion.cpxresearchlib.models.CPXConfigurationBuilder;
import com.makeopinion.cpxresearchlib.models.CPXStyleConfiguration;
import com.makeopinion.cpxresearchlib.models.SurveyPosition;

public class CPXUtil {

    public static CPXResearch research;

    public static String getUserId(UserLibInfo userInfo) {
        return userInfo.clientUserId;
    }

    public static void initResearch(UserLibInfo userInfo) {

        CPXStyleConfiguration styleConfiguration = new CPXStyleConfiguration(
                SurveyPosition.ScreenCenterBottom, "Earn up to 3 Coins in<br> 4 minutes with surveys",
                20, "#ffffff",
                "#ffaf20", true);

        // Nothing is built when userInfo is null or an instance already exists, although the style
        // object is created in either case.
        if (userInfo != null) {
            if (research == null) {
                String userId = getUserId(userInfo);
                CPXConfiguration cpxConfiguration =
                        new CPXConfigurationBuilder("YOUR_CPX_APP_ID",
                                userId,
                                "YOUR_CPX_SECURE_HASH",
                                styleConfiguration).build();
                research = CPXResearch.Companion.init(cpxConfiguration);
            }
        }
    }

    public static CPXResearch getCpxResearch() {
        return research;
    }

    public static void initialize1(UserLibInfo userInfo, Context appContext) {
        // research is cleared even when the app name does not match, which leaves no instance.
        research = null;
        if (LibResource.getAppName(appContext).equals("cynerix")) {
            initResearch(userInfo);
        }
    }

    public static void initialize2(UserLibInfo userInfo, Context appContext) {
        // initializes only if not already done
        if (LibResource.getAppName(appContext).equals("cynerix")) {
            initResearch(userInfo);
        }
    }

    public static void showSurveyWall(Activity activity) {
        research.openSurveyList(activity);
    }
}
