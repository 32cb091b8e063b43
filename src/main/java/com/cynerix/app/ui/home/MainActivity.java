/*
 * Hosts three bottom-navigation pages (home, bonus, rewards) as fragments that all stay added to
 * one container; switching tabs shows one fragment and hides the others. On first creation it
 * builds each page from a static table of page descriptors, adds it under its tag, and selects
 * home. After that the bottom bar listener updates the app bar, switches the page and calls the
 * fragment's resume hook. Static fields (fragment manager, current fragment, bottom bar, current
 * and pending page) are shared with callback objects and static launch helpers, so other screens
 * can return here and choose a tab through pendingPageType, which onStart consumes. The activity
 * also colors the system bars, asks before exiting on back, inflates a menu per page, runs the
 * sign-in, sign-up and referrer flows, and starts SDK helpers with the cached user info.
 */
package com.cynerix.app.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cynerix.app.R;
import com.cynerix.app.localcache.preference.SharedPrefBool;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.belrolio.core.LibDefines;
import com.belrolio.http_request.SignInRequest;
import com.belrolio.localcache.DbBonusPage;
import com.belrolio.localcache.LibSharedPrefBool;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.model.ProfileRewardLevelStatData;
import com.belrolio.model.UserLibInfo;
import com.belrolio.model.VideoPriority;
import com.belrolio.sdk.AdjoeUtil;
import com.belrolio.sdk.AppLovinUtil;
import com.belrolio.sdk.AppSamuraiUtil;
import com.belrolio.sdk.BitLabsUtil;
import com.belrolio.sdk.CPXUtil;
import com.belrolio.sdk.InBrainUtil;
import com.belrolio.sdk.MixpanelUtil;
import com.belrolio.sdk.MyChipsSDKUtil;
import com.belrolio.sdk.SDKUtil;
import com.belrolio.sdk.TapResearchUtil;
import com.belrolio.sdk.TheoremReachUtil;
import com.belrolio.sdk.UnityAdsUtil;
import com.belrolio.ui.bonus.BonusPageFragment;
import com.belrolio.ui.bonus.EnterReferrerFragment;
import com.belrolio.ui.home.HomeFragment;
import com.belrolio.ui.other.EarningHistoryActivity;
import com.belrolio.ui.other.InviteMainActivity;
import com.belrolio.ui.other.ProfileActivity;
import com.belrolio.ui.other.SignInActivity;
import com.belrolio.ui.other.SignUpActivity;
import com.belrolio.ui.reward.GiftCardCatalogFragment;
import com.belrolio.util.BottomNavUtil;
import com.belrolio.util.CrashLogUtil;
import com.belrolio.util.LibResponseUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.MyPushNotifUtil;
import com.belrolio.util.ThemeWidgetUtil;
import com.belrolio.util.ToastUtil;
import com.belrolio.util.ViewUtil;
import com.belrolio.utils_dialog.ExitConfirmDialogUtil;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Describes one navigable page: its page type, the bottom-bar menu id that selects it, and the
     * fragment tag under which its fragment is added. The tag is how showPageFragments maps a live
     * fragment back to its page, so each tag must be unique across the table.
     */
    public static class PageInfo {
        public final LibDefines.NavPageType navPageType;
        public final int navigationId;
        public final String fragTag;
        public final IPageAlloc pageAlloc;

        public PageInfo(LibDefines.NavPageType pageType, int navId, String tag, IPageAlloc alloc) {
            navPageType = pageType;
            navigationId = navId;
            fragTag = tag;
            pageAlloc = alloc;
        }
    }

    /**
     * Factory that builds a fresh page fragment. onCreate calls it only when the fragment manager
     * holds no fragments yet, so a recreated activity reuses the restored fragments instead of
     * allocating new ones.
     */
    public interface IPageAlloc {
        Fragment doAlloc();
    }

    /**
     * Set to false around each setSelectedItemId call made from code. The selection listener still
     * runs, so the app bar and visible page update, but the fragment's handleOnResume is called
     * only when the user taps a tab.
     */
    public boolean navSelectionEnabled = true;
    /**
     * Flipped by onResume and onPause, so getIsRunning reports whether this instance is in the
     * foreground.
     */
    public boolean isRunning;
    /**
     * Holds the last menu passed to onCreateOptionsMenu. It is reset to null in onCreate before
     * any menu exists.
     */
    public Menu optionsMenu;

    /**
     * The static fields below are shared across instances. onDestroy clears them only when they
     * still point at the dying instance's objects, so a newer instance's values survive an older
     * one's teardown.
     */
    public static FragmentManager fragmentManager;
    public static Fragment currentFragment;
    public static LibDefines.NavPageType currentPageType;
    /**
     * Tab requested by a static launcher before this activity is shown. onStart applies it once
     * and resets it to null, so a request is consumed by whichever instance starts next.
     */
    public static LibDefines.NavPageType pendingPageType;

    public static BottomNavigationView bottomNavView;

    public static BottomNavigationView getBottomNav() {return bottomNavView;}

    public static void updateAppBarOf(MainActivity mainActivity, LibDefines.NavPageType pageType, AppCompatActivity activity) {
        mainActivity.updateAppBar(pageType, activity);
    }

    public static void showPageOf(MainActivity mainActivity, LibDefines.NavPageType pageType) {
        mainActivity.showPage(pageType);
    }

    public static boolean isNavSelectionEnabled(MainActivity mainActivity) {
        return mainActivity.navSelectionEnabled;
    }

    public boolean getIsRunning() {return isRunning;}

    /**
     * Raw EnumMap filled once at class load, so lookups need a cast to PageInfo. Any page type
     * without an entry returns null from get.
     */
    public final static EnumMap pageInfoMap = createPageInfoMap();

    /**
     * Linear scan over every enum value that returns the first descriptor whose tag matches. An
     * unknown or null tag yields null, which showPageFragments uses to skip fragments that are not
     * pages.
     */
    public static PageInfo findPageInfoByTag(String tag) {
        PageInfo result = null;

        for (LibDefines.NavPageType pageType: LibDefines.NavPageType.values()) {
            PageInfo pageInfo = (PageInfo) pageInfoMap.get(pageType);

            if (pageInfo != null && pageInfo.fragTag.equals(tag)) {
                result = pageInfo; break;
            }
        }

        return result;
    }

    /**
     * Registers the three pages with their menu ids and tags. Each allocator returns a new
     * fragment on every call. The table is the single source that ties a tab id, a tag and a
     * fragment class together.
     */
    public static EnumMap createPageInfoMap() {
        final EnumMap pageInfoMap;

        pageInfoMap = new EnumMap(LibDefines.NavPageType.class);
        pageInfoMap.put(LibDefines.NavPageType.HOME, new PageInfo(LibDefines.NavPageType.HOME, R.id.navigation_home,"home_tag", new IPageAlloc() {
            @Override
            public Fragment doAlloc() {
                return new HomeFragment();
            }
        }));

        pageInfoMap.put(LibDefines.NavPageType.BONUS, new PageInfo(LibDefines.NavPageType.BONUS,R.id.navigation_bonus,"bonus_tag", new IPageAlloc() {
            @Override
            public Fragment doAlloc() {
                return new BonusPageFragment();
            }
        }));

        pageInfoMap.put(LibDefines.NavPageType.REWARDS, new PageInfo(LibDefines.NavPageType.REWARDS,R.id.navigation_rewards,"rewards_tag", new IPageAlloc() {
            @Override
            public Fragment doAlloc() {
                return new GiftCardCatalogFragment();
            }
        }));

        return pageInfoMap;
    }

    /**
     * Does nothing while no bottom bar is attached, for example after onDestroy has cleared the
     * static reference.
     */
    public static void setBottomNavBadgeIndicator(LibDefines.NavPageType pageType, boolean enableIndicator, Context context) {if (bottomNavView != null) {BottomNavUtil.handleShowBadge(enableIndicator, pageType, bottomNavView, context);}}

    /**
     * Builds the callback that is published through LibResponseUtil, so other screens can open the
     * profile or bring this activity back. DEFAULT returns to the home tab by reordering, REORDER
     * only brings the existing instance forward, and NEW restarts the task. Any other launch type
     * is ignored.
     */
    public static LibDefines.IResponseMainActivity createResponseMainActivity() {
        LibDefines.IResponseMainActivity result = new LibDefines.IResponseMainActivity() {
            @Override
            public void onShowProfileActivity(Activity activity) {openProfile(activity);}

            @Override
            public void onStartActivity(LibDefines.ActivityLaunchType launchType, Activity activity) {
                if (launchType == LibDefines.ActivityLaunchType.DEFAULT) {MainActivity.startMainHome(activity); return;}
                if (launchType == LibDefines.ActivityLaunchType.REORDER) {MainActivity.startMainReorder(activity); return;}
                if (launchType == LibDefines.ActivityLaunchType.NEW) {MainActivity.startMainNew(activity); return;}
            }
        };

        return result;
    }
    /**
     * Weights the channels by perceived brightness on a 0..1 scale. For example, gray 128,128,128
     * gives 128/255 ≈ 0.502, which counts as light; 127,127,127 gives ≈ 0.498, which counts as
     * dark; white gives 1.0.
     */
    private boolean isLightColor(int color) {
        final int red = Color.red(color);
        final int green = Color.green(color);
        final int blue = Color.blue(color);

        // Calculate relative luminance
        final double luminance = (0.299 * red + 0.587 * green + 0.114 * blue) / 255;

        // Return true for light colors (luminance > 0.5)
        return luminance > 0.5;
    }

    /**
     * Colors both system bars and picks icon contrast for each. Each bar's icons are chosen from
     * that bar's own background, so a light status bar can sit over a dark navigation bar.
     */
    private void applySystemBarColors(Window window, final int statusBarColor, final int navBarColor) {
        Log.e("SystemBars", "========== setSystemBarColors CALLED ==========");
        Log.e("SystemBars", "API Level: " + Build.VERSION.SDK_INT);
        Log.e("SystemBars", "Status bar color: " + String.format("#%08X", statusBarColor));
        Log.e("SystemBars", "Navigation bar color: " + String.format("#%08X", navBarColor));

        // Let the window draw the system bar backgrounds
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // Remove translucent flags that prevent color changes
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // First attempt - set immediately
        window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(navBarColor);

        Log.e("SystemBars", "First attempt - Nav: " + String.format("#%08X", window.getNavigationBarColor()));
        Log.e("SystemBars", "First attempt - Status: " + String.format("#%08X", window.getStatusBarColor()));

        // Second attempt - set after view is ready
        window.getDecorView().post(() -> {
            window.setStatusBarColor(statusBarColor);
            window.setNavigationBarColor(navBarColor);

            Log.e("SystemBars", "Post attempt - Nav: " + String.format("#%08X", window.getNavigationBarColor()));
            Log.e("SystemBars", "Post attempt - Status: " + String.format("#%08X", window.getStatusBarColor()));
        });

        // Set light or dark icons based on background colors
        WindowInsetsControllerCompat insetsController =
                WindowCompat.getInsetsController(window, window.getDecorView());
        if (insetsController != null) {
            boolean lightStatusBar = isLightColor(statusBarColor);
            boolean lightNavBar = isLightColor(navBarColor);

            insetsController.setAppearanceLightStatusBars(lightStatusBar);
            insetsController.setAppearanceLightNavigationBars(lightNavBar);

            Log.e("SystemBars", "Status bar is light: " + lightStatusBar + " (using " + (lightStatusBar ? "dark" : "light") + " icons)");
            Log.e("SystemBars", "Nav bar is light: " + lightNavBar + " (using " + (lightNavBar ? "dark" : "light") + " icons)");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set first, because the bottom bar, fragment container and app bars
        // below are looked up in it.
        setContentView(R.layout.main_activity);

        // APPLY SYSTEM BAR COLORS
        Window window = getWindow();

        Log.e("SystemBars", "BEFORE ThemeWidgetUtil - Nav: " + String.format("#%08X", window.getNavigationBarColor()));
        Log.e("SystemBars", "BEFORE ThemeWidgetUtil - Status: " + String.format("#%08X", window.getStatusBarColor()));

        Log.e("SystemBars", "AFTER ThemeWidgetUtil - Nav: " + String.format("#%08X", window.getNavigationBarColor()));
        Log.e("SystemBars", "AFTER ThemeWidgetUtil - Status: " + String.format("#%08X", window.getStatusBarColor()));
        applySystemBarColors(window,
                getResources().getColor(R.color.status_bar_color, getTheme()),
                getResources().getColor(R.color.bottom_nav_bg, getTheme()));

        List<Fragment> fragList;

        // Published statically so getHomeFragment and the callback objects can reach the fragments
        // without an activity reference.
        fragmentManager = getSupportFragmentManager();
        fragList = fragmentManager.getFragments();
        MyPushNotifUtil.registerResult(this);

        //refresh bottom nav
        bottomNavView = findViewById(R.id.bottom_nav_view); // the navigation widget
        // Attached before any page is selected, so the setSelectedItemId call below runs through
        // the same listener as a user tap.
        bottomNavView.setOnItemSelectedListener(createNavItemListener());

        //refresh pages
        if (fragList.size() == 0) {
            List<Fragment> pageFragList = new ArrayList<>(); List<LibDefines.NavPageType> arrangedPageList;

            arrangedPageList = new ArrayList<>();
            arrangedPageList.add(LibDefines.NavPageType.HOME); arrangedPageList.add(LibDefines.NavPageType.BONUS); arrangedPageList.add(LibDefines.NavPageType.REWARDS);

            for (int i = 0; i < arrangedPageList.size(); i++) {
                LibDefines.NavPageType pageType = arrangedPageList.get(i);
                PageInfo pageInfo = (PageInfo) pageInfoMap.get(pageType);

                if (pageInfo != null) {
                    Fragment pageFragObj = pageInfo.pageAlloc.doAlloc();

                    pageFragList.add(pageFragObj);
                    // Each add runs in its own committed transaction. Commits are applied
                    // asynchronously, so the pages are collected in pageFragList rather than read
                    // back from the manager.
                    fragmentManager.beginTransaction().add(R.id.page_fragment_container, pageFragObj, pageInfo.fragTag).commit();

                    // Only the home fragment gets a callback, which opens the profile flow from
                    // inside that page.
                    if (pageType == LibDefines.NavPageType.HOME) { //handle specific for home
                        final AppCompatActivity activity = this;

                        ((HomeFragment) pageFragObj).setResponse( new HomeFragment.IResponse() {
                            @Override
                            public void onStartProfilePage() {MainActivity.openProfile(activity);}
                        });
                    }
                }
            }

            // Uses the freshly built list because the pending add transactions may not yet appear
            // in getFragments. It shows home, hides the other two and records home as the current
            // page and fragment.
            restorePage(LibDefines.NavPageType.HOME, pageFragList, fragmentManager);

            //set default bottom nav selection
            navSelectionEnabled = false;
                bottomNavView.setSelectedItemId(((PageInfo) pageInfoMap.get(LibDefines.NavPageType.HOME)).navigationId);
            navSelectionEnabled = true;
        }

        UserLibInfo userInfo = LibSharedPrefJson.getUserInfo(this);
        MixpanelUtil.identifyIdAndPeople(userInfo, this);

        final MainActivity mainActivityObj = this;

            // Registered on this activity's lifecycle, so it replaces default back handling only
            // while the activity is at least started. Back always opens the confirmation dialog;
            // only a yes answer sends the app to the background and finishes.
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {ExitConfirmDialogUtil.showwExitDialog(mainActivityObj, new ExitConfirmDialogUtil.IDialogResponse() {
                    @Override
                    public void onClickRsponse(boolean yes) {
                        if (yes) {
                            LibUtil.simulateHomePress(mainActivityObj); finish();
                        }
                    }
                });
                }
            });

        optionsMenu = null;

        // Published statically so code outside this activity can set tab badges, refresh titles,
        // push reward level data and read the current fragment.
        LibResponseUtil.sResponseTabPage = createTabPageResponse(this);
        LibResponseUtil.sResponseMainActivity = createResponseMainActivity();

        // The advertising id is fetched once here and passed only to the one SDK helper that takes
        // it.
        String googleAdvId = LibUtil.fetchWithDefaultGoogleAdvId(null, this);

        // The crash logger and the SDK helpers all receive the same cached user info read above.
        // AppLovinUtil also gets createSdkResponse, so a video that is not ready shows a toast.
        CrashLogUtil.setUserInfo(userInfo);
        AppLovinUtil.initialize(userInfo, createSdkResponse(), this);
        AdjoeUtil.initialize(userInfo, this);
        TheoremReachUtil.initialize(userInfo, googleAdvId,this);
        TapResearchUtil.initialize(userInfo, this);
        InBrainUtil.initialize(userInfo, this);
        BitLabsUtil.initBitLabs(userInfo, this);
        UnityAdsUtil.initialize(this);
        AppSamuraiUtil.initialize(userInfo, this);
        MyChipsSDKUtil.initialize(userInfo, this);
        CPXUtil.initialize2(userInfo, this);
        // Clears unused keys from both boolean preference stores after start-up work is done.
        SharedPrefBool.deleteUnused(this);
        LibSharedPrefBool.deleteUnused(this);
    }

    public void onStart() {
        super.onStart();

        // Covers returns through startMainHome or startMainReorder2. With reorder flags the
        // existing instance is not recreated but still passes through onStart, where the requested
        // tab is selected. Example: earnings history "go to bonus" sets BONUS, brings this
        // activity forward, and onStart selects the bonus tab.
        LibDefines.NavPageType pageType = pendingPageType;
        if (pageType != null) {
            this.setPageTab(pageType); pendingPageType = null;
        }
    }

    /**
     * The toast shows only the SDK name; the video type is ignored.
     */
    public final SDKUtil.Response createSdkResponse() {
        final AppCompatActivity activity = this;

        return new SDKUtil.Response() {
            @Override
            public void notReadyShowToast(VideoPriority.VideoType videoType, String sdkName) {ToastUtil.showToast(sdkName, activity);}
        };
    }

    /**
     * Handles menu entries shared by all pages. After a referrer success, sign-up or sign-in,
     * navigation is routed back here: signing in restarts the task with startMainNew, the other
     * outcomes reorder to home. Any other id also returns true, so the superclass handler is never
     * reached through this method.
     */
    public final boolean handleAuthMenuItem(int menuItemId) {
        if (menuItemId == R.id.action_enter_inviter) {
            final AppCompatActivity activity = this;

            LibUtil.tryStartReferrer(this, new EnterReferrerFragment.ISuccessResponse() {
                @Override
                public void onSuccessReferrer() {
                    // Resets timing state and removes the referral reminder entry before returning
                    // to home.
                    LibUtil.handleTimeReset(); DbBonusPage.deleteSingleReminder("bdg_referral"); startMainHome(activity);
                }
            });

            return true;
        } else if (menuItemId == R.id.action_signup) {
            final AppCompatActivity activity = this;

            SignUpActivity.startActivityReorder(this, new SignUpActivity.IResponse() {
                @Override
                public void navigateToHome() {LibUtil.handleSignUpReset(); startMainHome(activity);}

                @Override
                public void onGoBack() {startMainHome(activity);}

                @Override
                public void onSignInCompleted() {LibUtil.handleSignInReset(); startMainNew(activity);}
            });
            return true;
        } else if (menuItemId == R.id.action_signin) {
            final AppCompatActivity activity = this;

            SignInActivity.startActivityReorder(SignInRequest.SignInType.INSESSION, this, null, new SignInActivity.IResponseInsession() {
                @Override
                public void onLogInCompletedInsession() {LibUtil.handleSignInReset(); startMainNew(activity);}
            });
            return true;
        } else {
            return true;
        }
    }

    /**
     * Each branch updates the app bar, then shows the page, which also sets currentFragment. The
     * cast in the resume hook relies on showPage having just stored the matching fragment. An
     * unknown id returns false, so the bar does not select that item.
     */
    public final NavigationBarView.OnItemSelectedListener createNavItemListener() {
        return new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Haptic feedback runs on every selection, including selections made from code.
                getBottomNav().performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

                final MainActivity activity = MainActivity.this;
                final int id = item.getItemId();

                if (id == R.id.navigation_home) {
                    updateAppBarOf(activity, LibDefines.NavPageType.HOME, activity);
                    MainActivity.showPageOf(activity, LibDefines.NavPageType.HOME);
                    if (navSelectionEnabled) {((HomeFragment) currentFragment).handleOnResume();}

                    return true;
                } else if (id == R.id.navigation_bonus) {
                    // Opening the bonus tab clears its badge.
                    setBottomNavBadgeIndicator(LibDefines.NavPageType.BONUS, false, activity);
                    updateAppBarOf(activity, LibDefines.NavPageType.BONUS, activity);
                    MainActivity.showPageOf(activity, LibDefines.NavPageType.BONUS);
                    if (navSelectionEnabled) {((BonusPageFragment) currentFragment).handleOnResume();}

                    return true;
                } else if (id == R.id.navigation_rewards) {
                    updateAppBarOf(activity, LibDefines.NavPageType.REWARDS, activity);
                    MainActivity.showPageOf(activity, LibDefines.NavPageType.REWARDS);
                    if (navSelectionEnabled) {((GiftCardCatalogFragment) currentFragment).handleOnResume();}

                    return true;
                } else {
                    return false;
                }
            }
        };
    }

    /**
     * The activity passed in must be this MainActivity, since refreshMainAppBarTitle casts it
     * back. Reward level data is delivered to the home fragment only if one is currently attached.
     */
    public final LibDefines.IResponseTabPage createTabPageResponse(Activity activity) {
        return new LibDefines.IResponseTabPage(){
            @Override
            public void setBottomNavBadgeIndicator(LibDefines.NavPageType pageType, boolean enableIndicator) {
                MainActivity.setBottomNavBadgeIndicator(pageType,enableIndicator,activity);
            }

            @Override
            public void updateHomeRewardLevelData(ProfileRewardLevelStatData profileRewardLevelStatData, Activity responseActivity) {
                HomeFragment fragment = MainActivity.getHomeFragment();
                if (fragment != null) {
                    fragment.updateRewardLevelData(profileRewardLevelStatData,activity);
                }
            }

            @Override
            public void refreshMainAppBarTitle(LibDefines.NavPageType pageType) {
                ((MainActivity) activity).refreshMainAppBarTitle(pageType);
            }

            @Override
            public Fragment getCurrentFragment() {
                return MainActivity.getCurrentFragment();
            }
        };
    }

    public static BottomNavigationView getBottomNavigation() {return bottomNavView;}
    public static Fragment getCurrentFragment() {return currentFragment;}

    /**
     * Changes the tab without calling the fragment resume hook. The page type must have a table
     * entry, otherwise the descriptor lookup is null.
     */
    public void setPageTab(LibDefines.NavPageType pageType) {
        navSelectionEnabled = false;
            bottomNavView.setSelectedItemId(((PageInfo) pageInfoMap.get(pageType)).navigationId);
        navSelectionEnabled = true;
    }

    /**
     * Searches every attached fragment, not just the visible one, so home data can be updated
     * while another tab is shown. Returns null before onCreate, after onDestroy, or if the scan
     * throws.
     */
    public static HomeFragment getHomeFragment() {
        if (fragmentManager == null) {return null;}
        List<Fragment> fragList = fragmentManager.getFragments();

        try {
            for (int i = 0; i < fragList.size(); i++) {
                if (fragList.get(i) instanceof HomeFragment) {
                    return (HomeFragment) fragList.get(i);
                }
            }
        } catch (Exception exc) {}

        return null;
    }

    /**
     * Reads the current points from cached user info. Home shows the home app bar with the points
     * and a tap action that opens earnings history, which can route back to the bonus tab. Bonus
     * and rewards show the other app bar with a localized label. Any other value, including null,
     * changes neither bar.
     */
    public final void updateAppBar(LibDefines.NavPageType pageType, AppCompatActivity activity) {
        int appbarPoints = 0;
        String appbarBalanceText; String iconContentDesc;

        appbarPoints = LibSharedPrefJson.getUserInfo(activity).currentPoints;
        appbarBalanceText = LibUtil.getBalanceString(appbarPoints, activity);
        appbarPoints = LibSharedPrefJson.getUserInfo(activity).currentPoints;

        ThemeWidgetUtil.IAppBarResponse appResponse = new ThemeWidgetUtil.IAppBarResponse() {
            @Override
            public void onAppBarResponse() {
                EarningHistoryActivity.startActivityReorder(activity, new EarningHistoryActivity.IResponse() {
                    @Override
                    public void onGotoBonusPage() {startMainReorder2(activity, LibDefines.NavPageType.BONUS);}
                });
            }
        };

        AppBarLayout appBarMainHomeObj = (AppBarLayout) activity.findViewById(R.id.appbar_home_id);
        AppBarLayout appbarMainOtherObj = (AppBarLayout) activity.findViewById(R.id.appbar_other_id);

        if (pageType == LibDefines.NavPageType.HOME) {
            appBarMainHomeObj.setVisibility(View.VISIBLE);
            appbarMainOtherObj.setVisibility(View.GONE);
            ThemeWidgetUtil.initAppBarMainHome(appBarMainHomeObj, String.valueOf(appbarPoints), appResponse, activity);
        } else if (pageType == LibDefines.NavPageType.REWARDS) {
            appBarMainHomeObj.setVisibility(View.GONE);
            appbarMainOtherObj.setVisibility(View.VISIBLE);

            iconContentDesc = LocStringUtil.getLocString(R.string.appbar_rewards, activity);
            ThemeWidgetUtil.initAppBarMainOther(appbarMainOtherObj, iconContentDesc, activity);
        } else if (pageType == LibDefines.NavPageType.BONUS) {
            appBarMainHomeObj.setVisibility(View.GONE);
            appbarMainOtherObj.setVisibility(View.VISIBLE);

            iconContentDesc = LocStringUtil.getLocString(R.string.appbar_bonus, activity);
            ThemeWidgetUtil.initAppBarMainOther(appbarMainOtherObj, iconContentDesc, activity);
        }
    }

    public void refreshMainAppBarTitle(LibDefines.NavPageType pageType) {updateAppBar(pageType, this);}

    /**
     * Only fragments whose tag maps to a page are touched; others keep their visibility. Each show
     * or hide is its own commit. Returns the fragment for pageType, or null if none is attached.
     * Example: with HOME, the home fragment is shown, bonus and rewards are hidden, and the home
     * fragment is returned.
     */
    public static Fragment showPageFragments(LibDefines.NavPageType pageType, List fragList, FragmentManager fragmentManager) {
        Fragment resultFrag;
        Fragment pageFrag;

        resultFrag = null;
        for (int i = 0; i < fragList.size(); i++) {
            pageFrag = (Fragment) fragList.get(i);

            PageInfo pageInfo = findPageInfoByTag(pageFrag.getTag());
            if (pageInfo != null) {
                if (pageType == pageInfo.navPageType) {
                    fragmentManager.beginTransaction().show(pageFrag).commit();
                    resultFrag = pageFrag;
                } else {
                    fragmentManager.beginTransaction().hide(pageFrag).commit();
                }
            }
        }

        return resultFrag;
    }

    /**
     * Always reads the live fragment list from this activity's manager and republishes that
     * manager statically. currentPageType changes even when no fragments exist, in which case
     * currentFragment keeps its old value.
     */
    public final void showPage(LibDefines.NavPageType pageType) {
        List fragList;
        currentPageType = pageType;

        FragmentManager fragmentManager = getSupportFragmentManager();

        MainActivity.fragmentManager = fragmentManager;
        fragList = fragmentManager.getFragments();

        if (fragList.size() > 0) {currentFragment = showPageFragments(pageType, fragList, fragmentManager);}
    }

    /**
     * Works like showPage but takes the fragment list from the caller. onCreate needs this because
     * its just-added pages may not be visible through getFragments yet.
     */
    public final void restorePage(LibDefines.NavPageType pageType, List fragList, FragmentManager fragmentManager) {
        currentPageType = pageType;

        if (fragList.size() > 0) {
            currentFragment = showPageFragments(pageType, fragList, fragmentManager);
        }
    }

    @Override
    public void onDestroy() {
        // A newer instance may already have replaced these statics. Clearing them only when they
        // still belong to this instance keeps that newer instance working.
        if (fragmentManager == getSupportFragmentManager()) {
            fragmentManager = null;
            currentFragment = null;
        }
        if (bottomNavView != null && bottomNavView == findViewById(R.id.bottom_nav_view)) {
            bottomNavView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onPause() {
        super.onPause();

        isRunning = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The app bar is refreshed on every resume so the points shown follow the cached user info
        // after returning from other screens.
        isRunning = true;

        LibSharedPrefJson.getUserInfo(this);
        updateAppBar(currentPageType, this);
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the page by enum name so onRestoreInstanceState can turn it back with valueOf.
        outState.putString("saved_page_type", currentPageType.name());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Selection is made with navSelectionEnabled false, so the restored tab is shown and its
        // app bar is drawn without calling the fragment resume hook.
        LibDefines.NavPageType pageType = LibDefines.NavPageType.valueOf(savedInstanceState.getString("saved_page_type"));

        if (pageType != null) {
            navSelectionEnabled = false;
                bottomNavView.setSelectedItemId(((PageInfo) pageInfoMap.get(pageType)).navigationId);
            navSelectionEnabled = true;
        } else {
            navSelectionEnabled = false;
                bottomNavView.setSelectedItemId(R.id.navigation_home);
            navSelectionEnabled = true;
        }
    }

    /**
     * The menu depends on currentPageType at the time it is created. Home adds the sign-in/sign-up
     * and referrer items, the other pages add only sign-in/sign-up. With no current page, nothing
     * is inflated but the menu is still shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        optionsMenu = menu;

        if (currentPageType == LibDefines.NavPageType.HOME) {
            getMenuInflater().inflate(R.menu.home_nav, menu);
            ViewUtil.handleVisibilitySignInAndUp(this, menu);
            ViewUtil.handleVisibilityEnterReferrer(this, menu);
        } else if (currentPageType == LibDefines.NavPageType.BONUS) {
            getMenuInflater().inflate(R.menu.bonus_nav, menu);
            ViewUtil.handleVisibilitySignInAndUp(this, menu);
        } else if (currentPageType == LibDefines.NavPageType.REWARDS) {
            getMenuInflater().inflate(R.menu.rewards_nav, menu);
            ViewUtil.handleVisibilitySignInAndUp(this, menu);
        }

        return true;
    }

    /**
     * Handles page-specific items first and passes everything else to handleAuthMenuItem. Info
     * items open a link only when the page supplies a URL, but they count as handled either way.
     * The superclass runs only when handled stays false.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        boolean handled = false;

        if (currentPageType == LibDefines.NavPageType.HOME) {
            if (itemId == R.id.action_search){
                // A menu item's id can match the view drawn for it in the toolbar; when found,
                // that view gives the tap feedback.
                View view = findViewById(item.getItemId());

                if (view != null){view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);}
                HomeFragment homeFragment = getHomeFragment();
                if (homeFragment != null){homeFragment.onClickMagnifyingGlass();}
                handled = true;
            }else if (itemId == R.id.action_home_info){
                String url = HomeFragment.getHomeInfoUrl();

                if (url != null){LibUtil.gotoArticleWebsite(url, this);}
                handled = true;
            }else if (itemId == R.id.action_profile){
                View view = findViewById(item.getItemId());

                if (view != null){view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);}
                MainActivity.startProfileFlow(this); handled = true;
            }else{
                handled = handleAuthMenuItem(itemId);
            }
        } else if (currentPageType == LibDefines.NavPageType.BONUS) {
            if (itemId == R.id.action_bonus_info) {
                String url = BonusPageFragment.getBonusInfoUrl();

                if (url != null) {
                    LibUtil.gotoArticleWebsite(url, this);
                }

                handled = true;
            } else if (itemId == R.id.action_invite) {
                View view = findViewById(item.getItemId());
                if (view != null) {
                    view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                }

                InviteMainActivity.startInviteMainActivity(this);
                handled = true;
            }else{
                handled = handleAuthMenuItem(itemId);
            }
        } else if (currentPageType == LibDefines.NavPageType.REWARDS) {
            if (itemId == R.id.action_rewards_info) {
                String url = GiftCardCatalogFragment.getRewardsInfoUrl();

                if (url != null) {
                    LibUtil.gotoArticleWebsite(url, this);
                }

                handled = true;
            }else{
                handled = handleAuthMenuItem(itemId);
            }
        } else {
            handled = handleAuthMenuItem(itemId);
        }

        return handled ? true : super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuOpened(int featureId, @NonNull Menu menu) {
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwards permission results only to a home or bonus fragment that is currently shown.
        // For rewards, or when no fragment is current, nothing is forwarded.
        if (getCurrentFragment() instanceof HomeFragment) {
            HomeFragment homeFragment = (HomeFragment) getCurrentFragment();

            homeFragment.onPermissionsResult(requestCode, permissions, grantResults);
        } else if (getCurrentFragment() instanceof BonusPageFragment) {
            BonusPageFragment bonusFragment = (BonusPageFragment) getCurrentFragment();
            bonusFragment.onPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Sets the home tab as pending, then brings the existing instance forward so onStart selects
     * it.
     */
    public static void startMainHome(Activity fromActivity) {pendingPageType = LibDefines.NavPageType.HOME; startMainReorder(fromActivity);}
    /**
     * Clears the whole task and starts a new instance; it is used after sign-in so every page is
     * rebuilt from scratch. The caller does not need to be an activity because NEW_TASK is set.
     */
    public static void startMainNew(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
    /**
     * The pending page survives the task reset because it is static. The new instance selects home
     * in onCreate, then onStart switches to this page.
     */
    public static void startMainNew2(Activity activity, LibDefines.NavPageType pageType) {
        pendingPageType = pageType;
        startMainNew(activity);
    }
    /**
     * Reuses an existing instance in the task instead of stacking a new one. SINGLE_TOP also
     * avoids a duplicate when this activity is already on top.
     */
    public static void startMainReorder(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
    public static void startMainReorder2(Activity activity, LibDefines.NavPageType pageType) {
        pendingPageType = pageType;
        startMainReorder(activity);
    }

    public static void openProfile(Activity sourceActivity){
        startProfileFlow(sourceActivity);
    }

    /**
     * Opens the profile screen with three callback sets: earnings history with a route back to the
     * bonus tab, in-session sign-in, sign-up, and referrer entry. Unlike the menu path, going back
     * from sign-up here does nothing, so the user stays on the profile screen.
     */
    public static void startProfileFlow(Activity activity) {
        ProfileActivity.startProfileActivity(activity, new ProfileActivity.IProfileResponse() {
                    @Override
                    public void onEarningsHistoryClick() {EarningHistoryActivity.startActivityReorder(activity, new EarningHistoryActivity.IResponse(){
                        @Override
                        public void onGotoBonusPage() {startMainReorder2(activity, LibDefines.NavPageType.BONUS);}
                    });
                    }

                    @Override
                    public void onSignInClick() {
                        SignInActivity.startActivityReorder(SignInRequest.SignInType.INSESSION, activity, null, new SignInActivity.IResponseInsession() {
                            @Override
                            public void onLogInCompletedInsession() {
                                LibUtil.handleSignInReset();
                                startMainNew(activity);
                            }
                        });
                    }
                },
                new SignUpActivity.IResponse() {
                    @Override
                    public void navigateToHome() {LibUtil.handleSignUpReset();startMainHome(activity);}

                    @Override
                    public void onGoBack() {}

                    @Override
                    public void onSignInCompleted() {LibUtil.handleSignInReset(); startMainNew(activity);}
                },
                new EnterReferrerFragment.ISuccessResponse() {
                    @Override
                    public void onSuccessReferrer() {LibUtil.handleTimeReset(); DbBonusPage.deleteSingleReminder("bdg_referral"); startMainHome(activity);}
                });
    }
}
