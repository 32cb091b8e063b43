package com.belrolio.util;

import android.app.Activity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrolio.http_request.ProfileRequest;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.model.UserLibInfo;

public class ProfileUtil {
    private ProfileUtil() { }

    /**
     * Fills the two point cards: the current balance ("profile_current_points_value" in
     * "profile_current_points_container") and the points earned from offers
     * ("profile_offer_points_value" in "profile_offer_points_container"). Before the profile
     * response arrives (responseInfo null) the balance comes from the stored user and the offer
     * points stay empty.
     */
    public static void initPointsContainerView(RelativeLayout container, ProfileRequest.ResponseInfo responseInfo, Activity activity) {
        TextView currentPointsView = (TextView) ResourceUtil.getViewByString("profile_current_points_value", container, activity);
        TextView offerPointsView = (TextView) ResourceUtil.getViewByString("profile_offer_points_value", container, activity);

        String currentPoints = null;
        String offerPoints = null;
        if (responseInfo != null) {
            currentPoints = responseInfo.pointsText;
            offerPoints = responseInfo.offerPointsText;
        }
        if (currentPoints == null) {
            UserLibInfo userInfo = LibSharedPrefJson.getUserInfo(activity);
            currentPoints = userInfo != null ? LibUtil.getBalanceString(userInfo.currentPoints, activity) : "";
        }

        if (currentPointsView != null) {
            currentPointsView.setText(currentPoints);
        }
        if (offerPointsView != null) {
            offerPointsView.setText(offerPoints != null ? offerPoints : "");
        }
    }
}
