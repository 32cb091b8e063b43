/*
 * Builds an account settings screen as a vertical list of category headers and tappable rows from
 * a PageRequest.AccountSettingInfo. Every resume runs reloadPage, which first renders whatever
 * sits in the static cache and then starts a fetch. On success the fetched info replaces the cache
 * and is rendered again if the fragment still has a view. The cache and fetch time are static, so
 * they outlive any one fragment instance and are shared by all of them. Rendering goes through
 * updatePage, and bindEntryView maps each row's entry type to an icon, an optional value and the
 * screen its click opens.
 */
package com.belrolio.ui.other;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.belrolio.R;
import com.belrolio.http_request.PageRequest;
import com.belrolio.localcache.GlobalVar;
import com.belrolio.model.ProfileRewardLevelStatData;
import com.belrolio.model.SettingEntryData;
import com.belrolio.util.DeviceUtil;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.SwipeLoaderUtil;
import com.belrolio.util.ThemeWidgetUtil;
import com.belrolio.util.TimeUtil;
import com.belrolio.utils_dialog.AnimationTestDialogUtil;
import com.belrolio.utils_dialog.ErrorDialogUtil;

import java.util.ArrayList;

public class AccountSettingFragment extends Fragment {

    /**
     * Inflated in onCreateView; clearEntries and renderEntries search it for debug_container and
     * client_info_container, so neither may run before onCreateView.
     */
    public View rootView;
    /**
     * Emptied at the start of every render, so rows never pile up across reloads.
     */
    public LinearLayout settingsContainer;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Null until the first successful fetch in this process; once set, later loads render it at
     * once and skip the initial loader.
     */
    public static PageRequest.AccountSettingInfo cachedAccountSettingInfo;
    /**
     * Set from TimeUtil.getCurrentTimeMs each time a fetch succeeds.
     */
    public static long lastFetchTimeMs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The host must be an AppCompatActivity, because setupAppBar needs its findViewById and
        // finish; any other host fails this cast.
        final AppCompatActivity activity = (AppCompatActivity) getActivity();

        // The layout id is resolved by name at runtime through ResourceUtil; attachToRoot is false
        // because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(
            ResourceUtil.getLayoutIdFromString("settings_main_fragment", activity),
            container,
            false
        );

        // init app bar and set title
        setupAppBar(
            LocStringUtil.getLocString(R.string.appbar_settings, activity),
            activity
        );

        settingsContainer = (LinearLayout) ResourceUtil.getViewByString("settings_container_id", rootView, activity);

        // Pull-to-refresh functionality
        swipeRefreshLayout = (SwipeRefreshLayout) ResourceUtil.getViewByString("swipe_refresh_id", rootView, activity);
        // A pull runs the same reloadPage as a resume; the gesture shows its own spinner, and
        // onFinally hides it even when the callback chose not to show the loader.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AccountSettingFragment.refreshPage(AccountSettingFragment.this);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fetch repeats on every resume, including a return from a screen opened by a row, so
        // rows are rebound and the email value re-reads GlobalVar.sUserEmail.
        this.handleOnResume();
    }


    public void handleOnResume() {
        reloadPage();
    }

    /**
     * Order matters: the cached info is drawn before the request starts, so the user sees the old
     * data first and the new data once the fetch succeeds.
     */
    private void reloadPage() {

        final FragmentActivity activity = getActivity();

        // If cache is present: render immediately, and treat refresh as "silent"
        PageRequest.AccountSettingInfo cached = AccountSettingFragment.getCachedAccountSettingInfo();
        // Captured once, before the request, so the decision about the loader reflects the cache
        // as it was when this load began.
        boolean isSilentRefresh = cached != null;
        // With a null cache this goes to clearEntries, which leaves an empty list with the debug
        // container hidden until the fetch returns.
        AccountSettingFragment.applyPageInfo(AccountSettingFragment.this, cached);

        PageRequest.IRequestResponse callBack = new PageRequest.IRequestResponse() {

            @Override
            public void onStartService() {
                // Example: on a first open the cache is null and the loader shows; on a later open
                // the cache is set, so the list stays visible with no loader unless the user
                // pulled.
                if (!isSilentRefresh) {
                    SwipeLoaderUtil.safeShowLoader(AccountSettingFragment.getSwipeRefreshLayout(AccountSettingFragment.this));
                }
            }

            @Override
            public void onSuccess(PageRequest.ResponseInfo responseInfo) {
                // The cache is written even when the fragment is gone, so the next instance can
                // render this data immediately.
                AccountSettingFragment.setCachedAccountSettingInfo(responseInfo.mAccountSettingInfo);
                AccountSettingFragment.setLastFetchTimeMs(TimeUtil.getCurrentTimeMs());
                // The response can arrive after the fragment is detached or its view destroyed;
                // rendering then would touch rootView and getActivity, so only the cache is
                // updated.
                if (AccountSettingFragment.this.isAdded() && AccountSettingFragment.this.getView() != null) {
                    // This renders the value just stored; if the response carried null info,
                    // updatePage clears the list instead.
                    AccountSettingFragment.applyPageInfo(AccountSettingFragment.this, AccountSettingFragment.getCachedAccountSettingInfo());
                }
            }

            @Override
            public void onError(ErrorParseUtil.ErrorObject errorObject) {
                // Uses the activity captured when the load began; the cache and the rows already
                // shown stay as they were.
                ErrorDialogUtil.showErrorDialog2(errorObject, activity);
            }

            @Override
            public void onFinally() {
                // Runs after success and after error alike, so the loader never stays up after a
                // request ends.
                SwipeLoaderUtil.safeHideLoader(AccountSettingFragment.getSwipeRefreshLayout(AccountSettingFragment.this));
            }
        };

        // Each load creates its own PageRequest, so a resume and a pull that overlap run two
        // requests, and each writes the cache when it succeeds.
        new PageRequest().fetchPageAccountSetting(
                activity,
                callBack
        );
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A null info empties the screen; a non-null one rebuilds it from scratch.
     */
    public final void updatePage(PageRequest.AccountSettingInfo accountSettingInfo) {

        if (accountSettingInfo != null) {
            this.renderEntries(accountSettingInfo);
        } else {
            this.clearEntries();
        }

    }

    private void clearEntries() {

        FragmentActivity activity = getActivity();

        settingsContainer.removeAllViews();

        RelativeLayout debugContainer = (RelativeLayout) ResourceUtil.getViewByString("debug_container", rootView, activity);
        debugContainer.setVisibility(View.GONE);
    }

    /**
     * The info's settingEntryList must be non-null; it is iterated without a check.
     */
    public final void renderEntries(PageRequest.AccountSettingInfo accountSettingInfo) {

        final FragmentActivity activity = getActivity();

        settingsContainer.removeAllViews();
        ArrayList<SettingEntryData> settingEntryList = accountSettingInfo.settingEntryList;
        LayoutInflater inflater = LayoutInflater.from(activity);

        for (int idx = 0; idx < settingEntryList.size(); ++idx) {

            SettingEntryData settingEntryData = settingEntryList.get(idx);

            final SettingEntryData.EntryTypeEnum entryTypeEnum = settingEntryData.entryTypeEnum;
            // CATEGORY entries become plain headers with no click handler; every other type
            // becomes a clickable row bound by bindEntryView.
            if (entryTypeEnum == SettingEntryData.EntryTypeEnum.CATEGORY) {

                int layoutId = ResourceUtil.getLayoutIdFromString("component_include_list_category", activity);
                View entryLayout = inflater.inflate(layoutId, settingsContainer, false);

                // First entry.. add some padding
                if (idx == 0) {
                    // Sets a top padding of 16 raw pixels only when a category is the first entry;
                    // the other sides keep the layout's values, and a category at any later index
                    // keeps its default top padding.
                    entryLayout.setPadding(
                        entryLayout.getPaddingLeft(),
                        16,
                        entryLayout.getPaddingRight(),
                        entryLayout.getPaddingBottom()
                    );
                }

                TextView listItemText = (TextView) ResourceUtil.getViewByString("list_item_text", entryLayout, activity);
                listItemText.setText(settingEntryData.title);
                settingsContainer.addView(entryLayout);
            } else {

                int layoutId = ResourceUtil.getLayoutIdFromString("component_include_list_item", activity);
                LinearLayout listItemContainer = (LinearLayout) inflater.inflate(layoutId, settingsContainer, false);

                this.bindEntryView(
                        entryTypeEnum,
                        settingEntryData,
                        listItemContainer,
                        activity
                );
                settingsContainer.addView(listItemContainer);
            }
        }

        // Show client info
        View clientInfoLayout = ResourceUtil.getViewByString("client_info_container", rootView, activity);


        // The text becomes the localized version label, a space, the version name, then the build
        // number in parentheses.
        String version = DeviceUtil.determineAppVersion(activity);
        String build = Integer.toString(DeviceUtil.determineBuildNumber(activity));

        TextView settingVersionValue = (TextView) ResourceUtil.getViewByString("setting_version_value", clientInfoLayout, activity);
        settingVersionValue.setText(LocStringUtil.getLocString(R.string.general_version, activity) + " " + version + " (" + build + ")");

        TextView clientUserIdView = (TextView) ResourceUtil.getViewByString("client_user_id", clientInfoLayout, activity);
        // Only null hides the user id; an empty string still shows an empty visible view.
        if (accountSettingInfo.displayClientUserId != null) {
            clientUserIdView.setVisibility(View.VISIBLE);
            clientUserIdView.setText(accountSettingInfo.displayClientUserId);
        } else {
            clientUserIdView.setVisibility(View.GONE);
        }

        // Hide debug container
        RelativeLayout debugContainer = (RelativeLayout) ResourceUtil.getViewByString("debug_container", rootView, activity);
        // Both renderEntries and clearEntries set this GONE; DEBUG rows still appear in the list,
        // marked by their green background.
        debugContainer.setVisibility(View.GONE);

    } // end renderEntries


    /**
     * Finds the app bar in the activity's layout, not in rootView; the app bar response finishes
     * the whole host activity, not just this fragment.
     */
    private static void setupAppBar(String headerTitle, final AppCompatActivity activity) {

        AppBarLayout appBarLayout = (AppBarLayout) activity.findViewById(R.id.appbar_default);
        ThemeWidgetUtil.initAppBarDefault(
            appBarLayout,
            headerTitle,
            new ThemeWidgetUtil.IAppBarResponse() {

                @Override
                public void onAppBarResponse() {
                    // Close activity
                    activity.finish();
                }
            },
            activity
        );
    }


    /**
     * Works on any inflated item that contains list_item_icon, list_item_text and list_item_value.
     * The icon, value and click branch use the entryTypeEnum parameter, while the tag and green
     * background read settingEntryData.entryTypeEnum; renderEntries passes the same value for
     * both.
     */
    public static void bindEntryView(SettingEntryData.EntryTypeEnum entryTypeEnum, final SettingEntryData settingEntryData, LinearLayout listItemContainer, Activity activity) {

        ImageView listItemIcon = (ImageView) ResourceUtil.getViewByString("list_item_icon", listItemContainer, activity);
        int iconId = AccountSettingFragment.getEntryIconId(entryTypeEnum, activity);
        // Zero means the type has no icon (DEBUG, for example), so the view is removed from layout
        // instead of showing a stale image.
        if (iconId != 0) {
            listItemIcon.setImageResource(iconId);
            listItemIcon.setVisibility(View.VISIBLE);
        } else {
            listItemIcon.setVisibility(View.GONE);
        }

        TextView listItemText = (TextView) ResourceUtil.getViewByString("list_item_text", listItemContainer, activity);
        listItemText.setText(settingEntryData.title);

        TextView listItemValue = (TextView) ResourceUtil.getViewByString("list_item_value", listItemContainer, activity);
        if (entryTypeEnum == SettingEntryData.EntryTypeEnum.EMAIL) {
            listItemValue.setVisibility(View.VISIBLE);
            // Only the EMAIL row shows a value, taken from the global user email at bind time, not
            // from the fetched info.
            listItemValue.setText(GlobalVar.sUserEmail);
        } else {
            listItemValue.setVisibility(View.GONE);
        }

        final Context listenerContext = activity;

        // Stores the entry type on the view as its tag.
        listItemContainer.setTag(settingEntryData.entryTypeEnum);
        if (settingEntryData.entryTypeEnum == SettingEntryData.EntryTypeEnum.DEBUG) {
            listItemContainer.setBackgroundColor(Color.GREEN);
        }

        // FAQ, TERMS and PRIVACY open the entry's linkUrl; the other listed types start a screen
        // or dialog with the activity context, and any type not listed does nothing on click.
        listItemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View listItemContainer) {
                if (entryTypeEnum == SettingEntryData.EntryTypeEnum.EMAIL) {
                    ContainerLibActivity.startFrag(ContainerLibActivity.FragType.EMAIL, listenerContext);
                } else if (entryTypeEnum == SettingEntryData.EntryTypeEnum.PASSWORD) {
                    ContainerLibActivity.startFrag(ContainerLibActivity.FragType.PASSWORD, listenerContext);
                } else if (entryTypeEnum == SettingEntryData.EntryTypeEnum.NOTIFCATION) {
                    ContainerLibActivity.startFrag(ContainerLibActivity.FragType.NOTIFICATION, listenerContext);
                } else if (entryTypeEnum == SettingEntryData.EntryTypeEnum.PREFERENCE) {
                    ProfileDetailActivity.startFragProfileDetail(listenerContext);
                } else if (entryTypeEnum == SettingEntryData.EntryTypeEnum.FAQ) {
                    LibUtil.gotoArticleWebsite(settingEntryData.linkUrl, listenerContext);
                } else if (entryTypeEnum == SettingEntryData.EntryTypeEnum.RATE_US) {
                    LibUtil.handleRateMyAppButtonClick(listenerContext);
                } else if (entryTypeEnum == SettingEntryData.EntryTypeEnum.TERMS) {
                    LibUtil.gotoArticleWebsite(settingEntryData.linkUrl, listenerContext);
                } else if (entryTypeEnum == SettingEntryData.EntryTypeEnum.PRIVACY) {
                    LibUtil.gotoArticleWebsite(settingEntryData.linkUrl, listenerContext);
                } else if (entryTypeEnum == SettingEntryData.EntryTypeEnum.DELETE) {
                    ContainerLibActivity.startFrag(ContainerLibActivity.FragType.DELETE_ACCOUNT, listenerContext);
                } else if (entryTypeEnum == SettingEntryData.EntryTypeEnum.DEBUG) {
                    AnimationTestDialogUtil.showDialogAnimationTest(listenerContext);
                }
            }
        });
    } // end bindEntryView


    /**
     * Returns a drawable id looked up by name for the nine listed types, and 0 for any other type,
     * including DEBUG.
     */
    public static int getEntryIconId(SettingEntryData.EntryTypeEnum entryTypeEnum, final Context context) {

        if (entryTypeEnum == SettingEntryData.EntryTypeEnum.EMAIL) {
            return ResourceUtil.getDrawableIdFromString("icon_email", context);
        }
        else if (entryTypeEnum == SettingEntryData.EntryTypeEnum.PASSWORD) {
            return ResourceUtil.getDrawableIdFromString("icon_change_password", context);
        }
        else if (entryTypeEnum == SettingEntryData.EntryTypeEnum.NOTIFCATION) {
            return ResourceUtil.getDrawableIdFromString("icon_notification", context);
        }
        else if (entryTypeEnum == SettingEntryData.EntryTypeEnum.PREFERENCE) {
            return ResourceUtil.getDrawableIdFromString("icon_preference", context);
        }
        else if (entryTypeEnum == SettingEntryData.EntryTypeEnum.FAQ) {
            return ResourceUtil.getDrawableIdFromString("icon_faq", context);
        }
        else if (entryTypeEnum == SettingEntryData.EntryTypeEnum.RATE_US) {
            return ResourceUtil.getDrawableIdFromString("icon_rate_app", context);
        }
        else if (entryTypeEnum == SettingEntryData.EntryTypeEnum.TERMS) {
            return ResourceUtil.getDrawableIdFromString("icon_terms", context);
        }
        else if (entryTypeEnum == SettingEntryData.EntryTypeEnum.PRIVACY) {
            return ResourceUtil.getDrawableIdFromString("icon_privacy", context);
        }
        else if (entryTypeEnum == SettingEntryData.EntryTypeEnum.DELETE) {
            return ResourceUtil.getDrawableIdFromString("icon_delete_account", context);
        }
        else {
            return 0;
        }
    }

    /**
     * Static wrapper around reloadPage, used by the pull-to-refresh listener.
     */
    public static void refreshPage(AccountSettingFragment fragment) {
        fragment.reloadPage();
    }

    /**
     * Static wrapper around updatePage, used for both the cached and the fetched render.
     */
    public static void applyPageInfo(AccountSettingFragment fragment, PageRequest.AccountSettingInfo accountSettingInfo) {
        fragment.updatePage(accountSettingInfo);
    }

    public static SwipeRefreshLayout getSwipeRefreshLayout(AccountSettingFragment fragment) {
        return fragment.swipeRefreshLayout;
    }

    /**
     * Returns the value it stores, so the call can also be used as an expression.
     */
    public static long setLastFetchTimeMs(long val) {
        lastFetchTimeMs = val;
        return val;
    }

    public static PageRequest.AccountSettingInfo getCachedAccountSettingInfo() {
        return cachedAccountSettingInfo;
    }

    public static PageRequest.AccountSettingInfo setCachedAccountSettingInfo(PageRequest.AccountSettingInfo val) {
        cachedAccountSettingInfo = val;
        return val;
    }

    /**
     * A callback with one method that receives a ProfileDetailActivity completion type and reward
     * level data.
     */
    public interface IResponse {
        void onSuccessProfileUpdate(ProfileDetailActivity.CompletionResponseType completionType, ProfileRewardLevelStatData rewardLevelInfo);
    }

}
