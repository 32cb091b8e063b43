package com.belrolio.ui.entry_view_util;

import android.app.Activity;
import android.view.View;

import com.belrolio.model.ProfileRewardLevelStatData;
import com.belrolio.ui.other.ContainerLibActivity;
import com.belrolio.ui.reward.GiftCardCatalogDetailFragment;
import com.belrolio.util.LibResponseUtil;
import com.belrolio.util.LibUtil;

/**
 * Binds the reward level card on the home list: progress toward the preferred gift card, through
 * GiftCardProgressViewUtil.
 */
public class ProfileRewardLevelStatsViewUtil {
    public static void initProfileDetailEntry(View entryView, ProfileRewardLevelStatData data, final Activity activity) {
        // A redeem started from this card ends as one started from the gift card catalog: the
        // redeem time is reset, the new level data reaches the home tab and My Rewards opens.
        GiftCardProgressViewUtil.initRewardProgress(entryView, data.giftCardProgressData, activity,
                new GiftCardCatalogDetailFragment.IResponse() {
                    @Override
                    public void onClickDismiss(ProfileRewardLevelStatData profileRewardLevelStatData) {
                        LibUtil.handlePostRedeemTimeReset();
                        LibResponseUtil.sResponseTabPage.updateHomeRewardLevelData(profileRewardLevelStatData, activity);
                        ContainerLibActivity.startMyRewardsMain(activity);
                    }
                });
    }
}
