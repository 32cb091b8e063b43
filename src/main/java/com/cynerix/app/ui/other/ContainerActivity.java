/*
 * Turns a FragType name from the launch intent into one page. onCreate parses the name, sets the
 * toolbar title, refreshes a stored view date for three of the pages, and swaps a new fragment
 * into page_fragment_container in a single transaction. The static helpers build that intent, and
 * startFragSettings picks between two settings pages by registration state. Any failure while
 * parsing or setting up is logged and swallowed, and the toolbar's home button closes the
 * activity.
 */
package com.cynerix.app.ui.other;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;

import com.cynerix.app.R;
import com.cynerix.app.localcache.preference.SharedPrefString;
import com.cynerix.app.sdk.CrashUtil;
import com.cynerix.app.ui.fragment.AccountSettingFragment;
import com.cynerix.app.ui.fragment.AccountSettingUnRegFragment;
import com.cynerix.app.ui.fragment.BecomeVipFragment;
import com.cynerix.app.ui.fragment.EarningHistoryFragment;
import com.cynerix.app.ui.fragment.FaqMainFragment;
import com.cynerix.app.ui.fragment.FeaturedInfoFragment;
import com.cynerix.app.ui.fragment.GlobalFeedFragment;
import com.cynerix.app.ui.fragment.HelpMainFragment;
import com.cynerix.app.ui.fragment.InviteInfoFragment;
import com.cynerix.app.ui.fragment.PrivacyFragment;
import com.cynerix.app.ui.fragment.ResetPasswordFragment;
import com.cynerix.app.ui.fragment.TermsFragment;
import com.cynerix.app.ui.fragment.VipReferralFragment;
import com.cynerix.app.util.MyUtil;
import com.belrolio.util.ThemeWidgetUtil;

/**
 * Hosts one fragment page, chosen by the "fragment_page" intent extra. Pages are opened through
 * startFrag or startFragSettings.
 */
public class ContainerActivity extends AppCompatActivity {

    /**
     * Constants travel as strings: startFrag writes name() and onCreate reads it back with
     * valueOf. Renaming a constant therefore changes the extra on both sides at once.
     */
    public enum FragType {
        FAQ,TERMS, PRIVACY,
        BECOME_VIP, VIP_REFERRAL,INVITE_INFO, FEATURED_INFO, VIEW_TUTORIAL_SLIDE,
        HELP_MAIN,EARNING_HISTORY,
        SETTINGS_REGISTERED_YES, SETTINGS_REGISTERED_NO,RESET_PASSWORD,
        NOTIF_GLOBAL
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first. It supplies the toolbar whose id each case passes to
        // initAppBarWithTitle, and the page_fragment_container that the transaction targets.
        setContentView(R.layout.activity_page_container);
        ThemeWidgetUtil.initStatusBarColor(this);

        try {
            // If the extra is missing, getStringExtra returns null and valueOf throws
            // NullPointerException. A name that matches no constant throws
            // IllegalArgumentException. Both end in the catch below, which leaves only the bare
            // layout on screen.
            FragType fragType = FragType.valueOf(getIntent().getStringExtra("fragment_page"));
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            Fragment frag = null;

            // Each case sets the title and builds a fresh fragment. savedInstanceState is never
            // checked, so this also happens when the activity is recreated.
            switch(fragType) {
                case FAQ:
                    // FAQ, TERMS and NOTIF_GLOBAL each keep a date under their own key. It is
                    // rewritten with the current calendar value only when differentCalendarDate
                    // returns true, so a visit that gets false writes nothing.
                    if (SharedPrefString.differentCalendarDate(SharedPrefString.StringKey.VIEW_DATE_FAQMAIN, this)){
                        SharedPrefString.setCurrentCalendar(SharedPrefString.StringKey.VIEW_DATE_FAQMAIN,this);
                    }
                    ThemeWidgetUtil.initAppBarWithTitle(getString(R.string.help_faq), R.id.tabanim_toolbar, this);
                    frag = new FaqMainFragment();
                    break;

                case TERMS:
                    if (SharedPrefString.differentCalendarDate(SharedPrefString.StringKey.VIEW_DATE_TERMS, this)){
                        SharedPrefString.setCurrentCalendar(SharedPrefString.StringKey.VIEW_DATE_TERMS,this);
                    }
                    ThemeWidgetUtil.initAppBarWithTitle(getString(R.string.help_terms),R.id.tabanim_toolbar, this);
                    frag = new TermsFragment();
                    break;

                case PRIVACY:
                    ThemeWidgetUtil.initAppBarWithTitle(getString(R.string.help_privacy),R.id.tabanim_toolbar, this);
                    frag = new PrivacyFragment();
                    break;

                case BECOME_VIP:
                    ThemeWidgetUtil.initAppBarWithTitle(getString(R.string.appbar_become_vip),R.id.tabanim_toolbar, this);
                    frag = new BecomeVipFragment();
                    break;

                case VIP_REFERRAL:
                    ThemeWidgetUtil.initAppBarWithTitle(getString(R.string.appbar_vip_referral),R.id.tabanim_toolbar, this);
                    frag = new VipReferralFragment();
                    break;

                case INVITE_INFO:
                    ThemeWidgetUtil.initAppBarWithTitle(getString(R.string.appbar_info_invite),R.id.tabanim_toolbar, this);
                    frag = new InviteInfoFragment();
                    break;

                case FEATURED_INFO:
                    ThemeWidgetUtil.initAppBarWithTitle(getString(R.string.appbar_info_featured),R.id.tabanim_toolbar, this);
                    frag = new FeaturedInfoFragment();
                    break;

                case HELP_MAIN:
                    ThemeWidgetUtil.initAppBarWithTitle(getString(R.string.appbar_help),R.id.tabanim_toolbar, this);
                    frag = new HelpMainFragment();
                    break;

                case EARNING_HISTORY:
                    ThemeWidgetUtil.initAppBarWithTitle(getString(R.string.profile_earnings_history),R.id.tabanim_toolbar, this);
                    frag = new EarningHistoryFragment();
                    break;

                case SETTINGS_REGISTERED_YES:
                    ThemeWidgetUtil.initAppBarWithTitle(getString(R.string.appbar_settings),R.id.tabanim_toolbar, this);
                    frag = new AccountSettingFragment();
                    break;

                case SETTINGS_REGISTERED_NO:
                    ThemeWidgetUtil.initAppBarWithTitle(getString(R.string.appbar_settings),R.id.tabanim_toolbar, this);
                    frag = new AccountSettingUnRegFragment();
                    break;

                case RESET_PASSWORD:
                    ThemeWidgetUtil.initAppBarWithTitle(getString(R.string.appbar_password_reset),R.id.tabanim_toolbar, this);
                    frag = new ResetPasswordFragment();
                    break;


                case NOTIF_GLOBAL:
                    if (SharedPrefString.differentCalendarDate(SharedPrefString.StringKey.VIEW_DATE_GLOBAL, this)){
                        SharedPrefString.setCurrentCalendar(SharedPrefString.StringKey.VIEW_DATE_GLOBAL,this);
                    }
                    // Unlike the other pages, this title is a literal string rather than a string
                    // resource, so it does not follow the app's localized resources.
                    ThemeWidgetUtil.initAppBarWithTitle("Activities",R.id.tabanim_toolbar, this);
                    frag = new GlobalFeedFragment();
                    break;

            }

            // replace removes whatever fragment is already in the container before adding this
            // one. commit schedules the transaction rather than running it at once.
            fragmentTransaction.replace(R.id.page_fragment_container, frag);
            fragmentTransaction.commit();
        } catch (Exception e){
            // The exception is only logged, not rethrown, so the activity stays open with an empty
            // container.
            CrashUtil.log(e);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        switch (itemId) {
            // The toolbar's home (up) button simply finishes this activity.
            case android.R.id.home:
                finish();
                return true;
        }
        // Every other item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    public static void startFrag(FragType fragName, Activity activity){
        Intent i = new Intent(activity,ContainerActivity.class);
        // Only the constant's name is stored, so the extra is a plain String that onCreate maps
        // back with valueOf.
        i.putExtra("fragment_page", fragName.name());
        activity.startActivity(i);
    }

    // A special helper method because the Settings page has multiple types depending if user is registered or not
    public static void startFragSettings(Activity activity) {
        // Registration is checked when this helper is called. The chosen page reflects the user's
        // state at launch, not at any later resume.
        if (MyUtil.checkUserIsRegistered(activity)) {
            startFrag(FragType.SETTINGS_REGISTERED_YES, activity);
        } else {
            startFrag(FragType.SETTINGS_REGISTERED_NO, activity);
        }

    }

}
