package com.belrolio.ui.home;

import com.belrolio.model.OfferData;
import com.belrolio.model.OfferModel;
import com.belrolio.utils_dialog.OfferConfirmDialogUtil;

import java.util.ArrayList;

/**
 * Reports a completed long-press removal back through the adapter's IClickResponse.
 */
public class OfferRemoveResponse implements OfferConfirmDialogUtil.IRemoveResponse {

    public final LongPressMenuResponse longPressMenuResponse;

    public OfferRemoveResponse(final LongPressMenuResponse longPressMenuResponse) {
        this.longPressMenuResponse = longPressMenuResponse;
    }

    @Override
    public void onSuccessRemove() {
        // Offer data takes precedence over karma time data. A karma time item is converted to
        // OfferData with reward type KARMA_TIME, using the same field mapping as
        // HorizKarmaTimeOfferAdapter, so the callback gets the same shape from both paths. If both
        // items are null, nothing is reported.
        if (longPressMenuResponse.offerLongClickListener.offerData != null) {
            HorizKarmaTimeOfferAdapter.getClickResponse(longPressMenuResponse.offerLongClickListener.adapter).onSuccessRemove(longPressMenuResponse.offerLongClickListener.offerData);

        } else if (longPressMenuResponse.offerLongClickListener.karmaTimeData != null) {
            // In Karma Time UI, we convert the KarmaTimeData to a OfferData and pass this back as a OfferData
            OfferData offerData = new OfferData(OfferModel.RewardType.KARMA_TIME, longPressMenuResponse.offerLongClickListener.karmaTimeData.uniqueId,
                    longPressMenuResponse.offerLongClickListener.karmaTimeData.title, longPressMenuResponse.offerLongClickListener.karmaTimeData.desc,
                    longPressMenuResponse.offerLongClickListener.karmaTimeData.karmatimeTotalPointsStr, longPressMenuResponse.offerLongClickListener.karmaTimeData.strikeThroughPointsStr, null, longPressMenuResponse.offerLongClickListener.karmaTimeData.trackingLink,
                    longPressMenuResponse.offerLongClickListener.karmaTimeData.iconUrl, null, longPressMenuResponse.offerLongClickListener.karmaTimeData.totalRewardedStr, longPressMenuResponse.offerLongClickListener.karmaTimeData.userCountStr,
                    new ArrayList<>(), longPressMenuResponse.offerLongClickListener.karmaTimeData.tagOfferPointsBoostPercentStr, longPressMenuResponse.offerLongClickListener.karmaTimeData.tagDataList,
                    null, null, null, longPressMenuResponse.offerLongClickListener.karmaTimeData.popupDisclaimer, null, false, longPressMenuResponse.offerLongClickListener.karmaTimeData.onDeviceStr,
                    longPressMenuResponse.offerLongClickListener.karmaTimeData.offerJsonDataStr, false, null);

            HorizKarmaTimeOfferAdapter.getClickResponse(longPressMenuResponse.offerLongClickListener.adapter).onSuccessRemove(offerData);
        }

    }
}
