/*
 * Gathers the two optional description texts from the profile response and joins them into one
 * message. It shows the message in the generic one-button dialog, titled with the offer-points
 * text, and passes no response.
 */
package com.belrolio.utils_dialog;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.belrolio.http_request.ProfileRequest;

import java.util.ArrayList;

/**
 * Explains the profile's offer-points figure with the texts of the last profile response.
 */
public class OfferPointsDialogUtil {

    private OfferPointsDialogUtil() {
    }

    public static void showOfferPointsDescPopup(ProfileRequest.ResponseInfo responseInfo, AppCompatActivity activity) {
        ArrayList<String> lines = new ArrayList<>();
        if (responseInfo.profileOfferPointsDesc1 != null) {
            lines.add(responseInfo.profileOfferPointsDesc1);
        }
        if (responseInfo.profileOfferPointsDesc2 != null) {
            lines.add(responseInfo.profileOfferPointsDesc2);
        }
        // With only the second text present, the message is just that text. With neither text, the
        // message is empty.
        DialogUtil.showGenericAlertDialog1(responseInfo.offerPointsText, TextUtils.join("\n\n", lines), activity, null);
    }
}
