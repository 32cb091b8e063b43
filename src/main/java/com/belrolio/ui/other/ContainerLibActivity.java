/*
 * Turns a FragType into a screen: the static starters put the constant's name into the
 * "fragment_page" extra, and onCreate parses it back with valueOf and builds the matching
 * fragment. Some starters first store data in static members of the target fragment class, because
 * only the type name goes into the intent. The created fragment is kept in currentFragment, and
 * the menu and permission callbacks check it for MissingRewardsFragment to add that screen's menu
 * and permission handling.
 */
package com.belrolio.ui.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belrolio.model.GiftCardChoiceData;
import com.belrolio.model.GiftCardReceivedData;
import com.belrolio.ui.bonus.EnterReferrerFragment;
import com.belrolio.ui.home.InMarketLocationFragment;
import com.belrolio.ui.home.InMarketProductFragment;
import com.belrolio.ui.profile.StatusFragment;
import com.belrolio.ui.reward.GiftCardCatalogDetailFragment;
import com.belrolio.ui.reward.MyRewardsDetailFragment;
import com.belrolio.ui.reward.MyRewardsMainFragment;
import com.belrolio.util.LibUtil;
import com.belrolio.util.MyPushNotifUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.ThemeWidgetUtil;

import java.util.ArrayList;

/*
 Hosts a single fragment, chosen by the "fragment_page" intent extra.
 */
public class ContainerLibActivity extends AppCompatActivity {

    /**
     * Stays null if parsing the extra or creating the fragment throws; the menu and permission
     * handlers only act when it is a MissingRewardsFragment.
     */
    public Fragment currentFragment;

    /**
     * Sends name(), which onCreate reverses with FragType.valueOf, so the extra must always hold
     * an exact constant name.
     */
    public static void startFrag(FragType fragType, Context currentContext) {

        Intent intent = new Intent(currentContext, ContainerLibActivity.class);
        intent.putExtra("fragment_page", fragType.name());
        currentContext.startActivity(intent);
    }

    public static void startFragAccountSetting(Context currentContext) {
        startFrag(FragType.ACCOUNT_SETTINGS, currentContext);
    }

    public static void startMyRewardsMain(Context callerContext) {

        Intent intent = new Intent(callerContext, ContainerLibActivity.class);
        intent.putExtra("fragment_page", FragType.MY_REWARDS_MAIN.name());
        callerContext.startActivity(intent);
    }

    /**
     * The card and callback go into static fields before startActivity so the fragment can read
     * them once it is created; a second call before then overwrites the first call's values.
     */
    public static void startMyReweardsDetail(GiftCardReceivedData receivedCard, MyRewardsDetailFragment.IDetailResponse response, Context callerContext) {

        MyRewardsDetailFragment.setResponse(response);
        MyRewardsDetailFragment.sReceivedCard = receivedCard;

        Intent intent = new Intent(callerContext, ContainerLibActivity.class);
        intent.putExtra("fragment_page", FragType.MY_REWARDS_DETAIL.name());
        callerContext.startActivity(intent);
    }

    /**
     * The list, index and callback are handed to the fragment class statically before the activity
     * starts, since the intent carries only the type.
     */
    public static void startRedeemDetail(int index, ArrayList<GiftCardChoiceData> giftCardsList, Context callerContext, GiftCardCatalogDetailFragment.IResponse response) {
        Intent intent = new Intent(callerContext, ContainerLibActivity.class);
        intent.putExtra("fragment_page", FragType.REDEEM_DETAIL.name());

        GiftCardCatalogDetailFragment.setGiftCardsList(index, giftCardsList, response);
        callerContext.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.belrolio.R.layout.container_activity);
        ThemeWidgetUtil.initStatusBarColor(this);
        try {
            // valueOf throws for an unknown name, and for a missing extra, which gives null; the
            // catch then leaves the container empty and currentFragment null.
            FragType fragType = FragType.valueOf(getIntent().getStringExtra("fragment_page"));
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            Fragment fragment = this.createFragment(fragType);
            // replace leaves only this one fragment in the container.
            transaction.replace(com.belrolio.R.id.page_fragment_container, fragment);
            transaction.commit();
            currentFragment = fragment;
        } catch (Exception ex) {
        }

        // Runs whether or not a fragment was created.
        MyPushNotifUtil.registerResult(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // What fragment are we on?
        if (currentFragment instanceof MissingRewardsFragment) {
            // The menu resource is found by name; for every other fragment nothing is inflated,
            // though true is still returned.
            int menuId = ResourceUtil.getMenuIdFromString("missing_rewards_nav", this);
            this.getMenuInflater().inflate(menuId, menu);
        }

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here
        int itemId = item.getItemId();
        // The item id is resolved by name on each click and compared with the clicked item.
        int actionMissingRewardsFaqId = ResourceUtil.getViewIdFromString("action_missing_rewards_faq", this);
        if (itemId == actionMissingRewardsFaqId) {
            String missingRewardsUrl = MissingRewardsFragment.getMissingRewardsInfoUrl();
            if (missingRewardsUrl != null) {
                LibUtil.gotoArticleWebsite(missingRewardsUrl, this);
            }
            // The click counts as handled even when the URL is null and nothing opens.
            return true;
        }

        return false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // This method is called when the user either Denies or Allows the permissions.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward the result to the hosted fragment if it handles permissions.
        if (currentFragment instanceof MissingRewardsFragment) {
            MissingRewardsFragment fragment = (MissingRewardsFragment) currentFragment;
            // The activity gets the permission result first and forwards it, since only this
            // fragment type defines onPermissionsResult.
            fragment.onPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Returns a new instance on each call. Every one of the fifteen constants has a case; a new
     * constant needs one too, or it reaches default and gets null.
     */
    public final Fragment createFragment(FragType fragType) {
        switch(fragType) {
            case MISSING_REWARDS:
                return new MissingRewardsFragment();

            case NOTIFICATION:
                return new NotificationSettingFragment();

            case STATUSVERIFY:
                return new StatusFragment();

            // Reset Password
            case RESET_PASSWORD:
                return new PasswordResetFragment();

            // Change Password
            case PASSWORD:
                return new PasswordChangeFragment();

            // Delete Account
            case DELETE_ACCOUNT:
                return new DeleteAccountFragment();

            case EMAIL:
                return new EmailChangeFragment();

            case ACCOUNT_SETTINGS:
                return new AccountSettingFragment();

            case ENTER_REFERRER:
                return new EnterReferrerFragment();

            case SCRATCHER_SCRATCH_CARD:

                // Hides the status bar as a side effect while onCreate is still building the page,
                // before the transaction commits.
                ThemeWidgetUtil.hideStatusBar(this);
                return new ScratchBoardFragment();

            case INMARKET_LOCATIONS:
                return new InMarketLocationFragment();

            case INMARKET_PRODUCTS:
                return new InMarketProductFragment();

            case MY_REWARDS_MAIN:
                return new MyRewardsMainFragment();

            case MY_REWARDS_DETAIL:
                return new MyRewardsDetailFragment();

            case REDEEM_DETAIL:
                return new GiftCardCatalogDetailFragment();

            default:
                return null;
        }
    }

    /**
     * A constant's name is the value stored in the "fragment_page" extra, so renaming a constant
     * changes that value.
     */
    public enum FragType {

        DELETE_ACCOUNT,

        MISSING_REWARDS,

        SCRATCHER_SCRATCH_CARD,

        NOTIFICATION,

        PASSWORD,

        STATUSVERIFY,

        RESET_PASSWORD,

        ENTER_REFERRER,

        EMAIL,

        ACCOUNT_SETTINGS,

        INMARKET_LOCATIONS,

        INMARKET_PRODUCTS,

        REDEEM_DETAIL,

        MY_REWARDS_DETAIL,

        MY_REWARDS_MAIN;


        /**
         * Builds a new array of every constant in declaration order, the same content that
         * values() returns.
         */
        public static FragType[] getAllTypes() {
            return new FragType[] {DELETE_ACCOUNT, MISSING_REWARDS, SCRATCHER_SCRATCH_CARD, NOTIFICATION, PASSWORD,
                    STATUSVERIFY, RESET_PASSWORD, ENTER_REFERRER, EMAIL, ACCOUNT_SETTINGS,
                    INMARKET_LOCATIONS, INMARKET_PRODUCTS, REDEEM_DETAIL, MY_REWARDS_DETAIL, MY_REWARDS_MAIN
            };
        }

    }


}
