/*
 * Hosts one of four rewards screens in a single fragment container, picked by the ContainerPage
 * name in the "fragment_page" extra. Each static start method stores its data in static fields and
 * then starts the activity, and onCreate copies those fields into the chosen fragment's arguments.
 * So a start method must run before the activity is created. The fields keep the last values
 * passed until a later call replaces them. Any failure while building the page, such as a missing
 * or unknown page name, is logged through CrashUtil and no fragment is added.
 */
package com.cynerix.app.ui.rewards;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.cynerix.app.R;
import com.cynerix.app.model.GiftCardChoiceData;
import com.cynerix.app.model.GiftCardReceivedData;
import com.cynerix.app.sdk.CrashUtil;
import com.belrolio.util.ThemeWidgetUtil;

import java.util.ArrayList;

public class RewardsContainerActivity extends AppCompatActivity {

    /**
     * Static holders are filled by the start methods and read in onCreate; every instance of the
     * activity shares them.
     */
    private static GiftCardReceivedData receivedCard;
    private static ArrayList<GiftCardChoiceData> giftCardChoices;
    private static String plusPointsStr;
    private static String redeemBonusTitle;
    private static String redeemBonusMsg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.giftcard_page_container_activity);

        ThemeWidgetUtil.initStatusBarColor(this);

        try {
            Intent intent = getIntent();
            // valueOf throws on a null or unknown name, and the catch below logs it.
            ContainerPage page = ContainerPage.valueOf(intent.getStringExtra("fragment_page"));

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            Fragment frag = null;

            switch (page) {
                case REDEEM_DETAIL:
                    ThemeWidgetUtil.initAppBarWithTitle(getString(R.string.tabbar_rewards_redeem), R.id.tabanim_toolbar, this);
                    frag = new RedeemDetailFragment();
                    Bundle data = new Bundle();
                    // A null list is reported under a fixed tag but still put into the arguments.
                    if (giftCardChoices == null) {
                        CrashUtil.log(new Exception("no_gc_list_2"));
                    }
                    data.putSerializable("gift_cardlist", giftCardChoices);
                    frag.setArguments(data);
                    break;
                case REDEEM_BONUS_NOTICE:
                    ((Toolbar) findViewById(R.id.tabanim_toolbar)).setVisibility(View.GONE);
                    frag = new RedeemBonusFragment();
                    data = new Bundle();
                    data.putSerializable("plus_points_str", plusPointsStr);
                    data.putSerializable("redeem_bonus_title", redeemBonusTitle);
                    data.putSerializable("redeem_bonus_msg", redeemBonusMsg);
                    frag.setArguments(data);
                    break;
                case CARD_DETAIL:
                    ThemeWidgetUtil.initAppBarWithTitle(getString(R.string.tabbar_rewards_my_rewards), R.id.tabanim_toolbar, this);
                    frag = new MyRewardsDetailFragment();
                    data = new Bundle();
                    data.putSerializable("card", receivedCard);
                    frag.setArguments(data);
                    break;
                case REWARDS_INFO:
                    ThemeWidgetUtil.initAppBarWithTitle(getString(R.string.appbar_info_rewards), R.id.tabanim_toolbar, this);
                    frag = new RewardsInfoFragment();
                    // The info page takes no arguments.
                    break;
            }

            // replace swaps out any fragment already in the container.
            transaction.replace(R.id.page_fragment_container, frag);
            transaction.commit();
        } catch (Exception e) {
            CrashUtil.log(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Home closes this activity and returns to the screen beneath it.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static void startCardDetail(GiftCardReceivedData card, MyRewardsDetailFragment.IArhiveSuccessResponse response, Context context) {
        // The archive callback is handed to MyRewardsDetailFragment before launch, alongside the
        // stored card.
        MyRewardsDetailFragment.setArchiveResponse(response);
        receivedCard = card;

        Intent intent = new Intent(context, RewardsContainerActivity.class);
        intent.putExtra("fragment_page", ContainerPage.CARD_DETAIL.name());
        context.startActivity(intent);
    }

    public static void startRewardsInfo(Context context) {
        Intent intent = new Intent(context, RewardsContainerActivity.class);
        intent.putExtra("fragment_page", ContainerPage.REWARDS_INFO.name());
        context.startActivity(intent);
    }

    public static void startRedeemDetail(ArrayList<GiftCardChoiceData> giftCards, Context context) {
        giftCardChoices = giftCards;

        Intent intent = new Intent(context, RewardsContainerActivity.class);
        intent.putExtra("fragment_page", ContainerPage.REDEEM_DETAIL.name());
        context.startActivity(intent);
    }

    public static void startRedeemBonusNotice(String plusPointsStr, String milestoneName, String redeemBonusMsg, Activity context) {
        RewardsContainerActivity.plusPointsStr = plusPointsStr;
        // milestoneName becomes the notice title.
        RewardsContainerActivity.redeemBonusTitle = milestoneName;
        RewardsContainerActivity.redeemBonusMsg = redeemBonusMsg;

        Intent intent = new Intent(context, RewardsContainerActivity.class);
        intent.putExtra("fragment_page", ContainerPage.REDEEM_BONUS_NOTICE.name());
        context.startActivity(intent);
        // Enter animation 0 means none for the new screen, while slide_up plays on the calling
        // activity as it leaves.
        context.overridePendingTransition(0, R.anim.slide_up);
    }

    /**
     * Names are sent with name() and read back with valueOf, so the extra holds the exact constant
     * name.
     */
    public enum ContainerPage {CARD_DETAIL, REWARDS_INFO, REDEEM_DETAIL, REDEEM_BONUS_NOTICE}
}
