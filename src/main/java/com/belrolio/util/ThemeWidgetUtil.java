package com.belrolio.util;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.belrolio.R;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Sets up the system bars and the app bars of the library screens. Every app bar is an
 * AppBarLayout holding a Toolbar; when the layout has none, one is added. The toolbar becomes the
 * activity's action bar, so the screen's options menu shows in it. That needs a theme without a
 * window action bar.
 */
public class ThemeWidgetUtil {
    private ThemeWidgetUtil() { }

    /**
     * Views this class adds to a toolbar carry one of these tags, so a later call finds and reuses
     * them instead of adding another.
     */
    public static final String TAG_RIGHT_ICON = "appbar_right_icon";
    public static final String TAG_BALANCE = "appbar_balance";
    public static final String TAG_SEARCH_VIEW = "appbar_search_view";

    public interface IAppBarResponse {
        void onAppBarResponse();
    }

    public static void initStatusBarColor(Activity activity) {
        initStatusBarColorCustom(activity, ResourceUtil.getColor2("status_bar_color", activity));
    }

    public static void initStatusBarColorCustom(Activity activity, int color) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(color);
    }

    /**
     * color is a colour value, such as a gift card's brand colour.
     */
    public static void setStatusBarColor(int color, AppCompatActivity activity) {
        initStatusBarColorCustom(activity, color);
    }

    /**
     * Recolours the screen's default app bar ("appbar_default") and its toolbar. A screen without
     * one is left as it is.
     */
    public static void setAppBarBgColor(int color, AppCompatActivity activity) {
        View appBar = activity.findViewById(ResourceUtil.getViewIdFromString("appbar_default", activity));
        if (appBar instanceof AppBarLayout) {
            appBar.setBackgroundColor(color);
            findOrAddToolbar((AppBarLayout) appBar, activity).setBackgroundColor(color);
        }
    }

    public static void setTitleTextColor(int colorId, AppBarLayout appBarLayout, Context context) {
        findOrAddToolbar(appBarLayout, context).setTitleTextColor(ContextCompat.getColor(context, colorId));
    }

    /**
     * Replaces the back arrow, for example with a light one on a dark app bar. The click action
     * set by initAppBarDefault stays.
     */
    public static void setLeftImageDrawable(int drawableId, AppBarLayout appBarLayout, Context context) {
        findOrAddToolbar(appBarLayout, context).setNavigationIcon(drawableId);
    }

    /**
     * The status bar comes back for a moment when the user swipes from the top edge.
     */
    public static void hideStatusBar(Activity activity) {
        Window window = activity.getWindow();
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        controller.hide(WindowInsetsCompat.Type.statusBars());
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    /**
     * Height of the theme's action bar in pixels, or 0 when the theme defines none.
     */
    public static float computeActionBarHeight(Activity activity) {
        TypedValue typedValue = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, activity.getResources().getDisplayMetrics());
        }
        return 0f;
    }

    /**
     * For screens whose layout holds the toolbar itself. The up arrow is shown and reaches the
     * activity as the android.R.id.home menu item.
     */
    public static void initAppBarWithTitle(String title, int toolbarId, AppCompatActivity activity) {
        Toolbar toolbar = activity.findViewById(toolbarId);
        activity.setSupportActionBar(toolbar);

        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Title with a back arrow on the left. The arrow runs response, which usually finishes the
     * screen.
     */
    public static void initAppBarDefault(AppBarLayout appBarLayout, String title, final IAppBarResponse response,
                                         Activity anyActivity) {
        AppCompatActivity activity = (AppCompatActivity) anyActivity;
        Toolbar toolbar = setActionBar(appBarLayout, activity);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
        activity.getSupportActionBar().setTitle(title);
        setBackNavigation(toolbar, response);
    }

    /**
     * The home tab's bar shows the point balance instead of a title. Tapping the balance runs
     * response.
     */
    public static void initAppBarMainHome(AppBarLayout appBarLayout, String balance, final IAppBarResponse response,
                                          AppCompatActivity activity) {
        Toolbar toolbar = setActionBar(appBarLayout, activity);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView balanceView = toolbar.findViewWithTag(TAG_BALANCE);
        if (balanceView == null) {
            balanceView = new TextView(activity);
            balanceView.setTag(TAG_BALANCE);
            balanceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            balanceView.setGravity(Gravity.CENTER_VERTICAL);
            toolbar.addView(balanceView, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        }
        balanceView.setText(balance);
        balanceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (response != null) {
                    response.onAppBarResponse();
                }
            }
        });
    }

    /**
     * The other tabs' bar shows the tab name, which also describes the bar's logo for screen
     * readers.
     */
    public static void initAppBarMainOther(AppBarLayout appBarLayout, String iconContentDesc, AppCompatActivity activity) {
        Toolbar toolbar = setActionBar(appBarLayout, activity);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
        activity.getSupportActionBar().setTitle(iconContentDesc);
        toolbar.setLogoDescription(iconContentDesc);
    }

    /**
     * A back arrow followed by a search field that fills the bar. The arrow runs response.
     */
    public static SearchView initAppBarSearchView(AppBarLayout appBarLayout, final IAppBarResponse response,
                                                  AppCompatActivity activity) {
        Toolbar toolbar = setActionBar(appBarLayout, activity);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        setBackNavigation(toolbar, response);

        SearchView searchView = toolbar.findViewWithTag(TAG_SEARCH_VIEW);
        if (searchView == null) {
            searchView = new SearchView(activity);
            searchView.setTag(TAG_SEARCH_VIEW);
            searchView.setMaxWidth(Integer.MAX_VALUE);
            toolbar.addView(searchView, new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return searchView;
    }

    public static void addAppBarRightSettingsIcon(AppBarLayout appBarLayout, Activity activity, View.OnClickListener listener) {
        addRightIcon(appBarLayout, android.R.drawable.ic_menu_preferences,
                LocStringUtil.getLocString(R.string.appbar_settings, activity), listener, activity);
    }

    public static void addAppBarRightFaqIcon(AppBarLayout appBarLayout, Activity activity, View.OnClickListener listener) {
        addRightIcon(appBarLayout, ResourceUtil.getDrawableIdFromString("icon_faq", activity),
                LocStringUtil.getLocString(R.string.help_faq, activity), listener, activity);
    }

    /**
     * Removes only the icons added by the addAppBarRight methods.
     */
    public static void clearAppBarRightIcons(AppBarLayout appBarLayout, Activity activity) {
        Toolbar toolbar = findOrAddToolbar(appBarLayout, activity);
        View icon = toolbar.findViewWithTag(TAG_RIGHT_ICON);
        while (icon != null) {
            toolbar.removeView(icon);
            icon = toolbar.findViewWithTag(TAG_RIGHT_ICON);
        }
    }

    private static void addRightIcon(AppBarLayout appBarLayout, int drawableId, String contentDesc,
                                     View.OnClickListener listener, Context context) {
        Toolbar toolbar = findOrAddToolbar(appBarLayout, context);
        int padding = LibUtil.convertDpToPixels(12, context);

        ImageView icon = new ImageView(context);
        icon.setTag(TAG_RIGHT_ICON);
        icon.setImageResource(drawableId);
        icon.setContentDescription(contentDesc);
        icon.setPadding(padding, padding, padding, padding);
        TypedValue ripple = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, ripple, true)) {
            icon.setBackgroundResource(ripple.resourceId);
        }
        icon.setOnClickListener(listener);
        toolbar.addView(icon, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
    }

    private static Toolbar setActionBar(AppBarLayout appBarLayout, AppCompatActivity activity) {
        appBarLayout.setVisibility(View.VISIBLE);
        Toolbar toolbar = findOrAddToolbar(appBarLayout, activity);
        activity.setSupportActionBar(toolbar);
        return toolbar;
    }

    /**
     * Must run after setSupportActionBar, which installs its own navigation listener.
     */
    private static void setBackNavigation(Toolbar toolbar, final IAppBarResponse response) {
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationContentDescription(androidx.appcompat.R.string.abc_action_bar_up_description);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (response != null) {
                    response.onAppBarResponse();
                }
            }
        });
    }

    private static Toolbar findOrAddToolbar(AppBarLayout appBarLayout, Context context) {
        Toolbar toolbar = findToolbar(appBarLayout);
        if (toolbar == null) {
            toolbar = new Toolbar(context);
            TypedValue typedValue = new TypedValue();
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
                height = TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
            }
            appBarLayout.addView(toolbar, new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        return toolbar;
    }

    private static Toolbar findToolbar(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Toolbar) {
                return (Toolbar) child;
            }
            if (child instanceof ViewGroup) {
                Toolbar found = findToolbar((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
