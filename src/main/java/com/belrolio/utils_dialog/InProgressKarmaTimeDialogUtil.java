/*
 * Builds and shows a bottom sheet for one in-progress offer: it inflates a layout looked up by
 * name, then fills in the icon, title, points, HTML description, optional disclaimer, hashtag
 * chips and one row per reward level. Last it adds a sticky button whose click dismisses the sheet
 * and then calls the caller's IOfferResponse. Every view is found through ResourceUtil by string
 * id, and most missing views are reported to CrashLogUtil without stopping the build. Level rows
 * read karmatimePointsArray and karmatimeTimeRequiredArray in parallel by index, and
 * karmatimeCurrentLevel decides which rows are complete and which one shows a progress bar. The
 * optional three-dot menu can remove the offer and reports that through IRemoveResponse.
 */
package com.belrolio.utils_dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.text.Html;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.ChipGroup;
import com.belrolio.R;
import com.belrolio.helper.BottomSheetHelper;
import com.belrolio.model.InProgressOfferData;
import com.belrolio.util.BottomSheetDialogUtil;
import com.belrolio.util.CrashLogUtil;
import com.belrolio.util.DeviceUtil;
import com.belrolio.util.InProgMenuUtil;
import com.belrolio.util.InProgOfferUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.StickyButtonUtil;

import java.util.ArrayList;

public class InProgressKarmaTimeDialogUtil {
    /**
     * Callback for the sticky bottom button; it runs after the sheet has been told to dismiss.
     */
    public interface IOfferResponse {
        void onClick();
    }

    /**
     * Callback fired when the three-dot menu reports that the offer was removed.
     */
    public interface IRemoveResponse {
        void onSuccessRemove();
    }

    /**
     * Shows every level. The count passed on is the shorter length of the points and time arrays,
     * with a null array counting as zero, so arrays of sizes 3 and 5 give 3 rows and a null array
     * gives none.
     */
    public static void showInProgressKarmaTimePopup(final InProgressOfferData data, final Context context, final boolean show_menu, final IOfferResponse o_response, final IRemoveResponse removeResponse) {
        showInProgressKarmaTimePopup(data, context, show_menu,
                Math.min(data.karmatimePointsArray != null ? data.karmatimePointsArray.size() : 0,
                        data.karmatimeTimeRequiredArray != null ? data.karmatimeTimeRequiredArray.size() : 0),
                o_response, removeResponse);
    }

    /**
     * level_show_count caps how many level rows are drawn and is clipped again to the shorter
     * array length. A larger value is therefore harmless, and zero or a negative value draws no
     * level rows.
     */
    public static void showInProgressKarmaTimePopup(final InProgressOfferData data, final Context context, final boolean show_menu, final int level_show_count, final IOfferResponse response, final IRemoveResponse removeResponse) {
        LayoutInflater inflater = LayoutInflater.from(context);
        String layout_str = "inprogress_karmatime_dialog";
        int viewId = ResourceUtil.getLayoutIdFromString(layout_str, context);

        @SuppressLint("InflateParams")
        View view_sheet = LayoutInflater.from(context).inflate(viewId, null);

        // On a null inflation result the failure is logged and nothing is shown; no dialog has
        // been created yet at this point.
        if (view_sheet == null) {
            CrashLogUtil.logInflationFailure(layout_str, "InProgressKarmaTimeDialogUtil", context);
            return;
        }

        // The dialog is created before any listener is set, so the close, menu and sticky-button
        // handlers can capture it and dismiss it.
        final BottomSheetDialog bottom_sheet_dialog = BottomSheetDialogUtil.createBottomSheetDialog(context);

        // Setup menu button (three-dot menu)
        final View menuBtn = ResourceUtil.getViewByString("triple_dot_menu_id", view_sheet, context);
        if (show_menu) {
            menuBtn.setVisibility(View.VISIBLE);

            menuBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu gets the sheet dialog as well, and its remove callback is forwarded
                    // straight to removeResponse, so a caller passing show_menu true must supply a
                    // non-null removeResponse.
                    InProgMenuUtil.showMenuChoices(data, context, v, bottom_sheet_dialog, new InProgMenuUtil.IRemoveResponse() {
                        @Override
                        public void onSuccessInProgOfferRemove() {
                            removeResponse.onSuccessRemove();
                        }
                    });
                }
            });

        } else {
            menuBtn.setVisibility(View.GONE);
        }

        // Setup close button
        String str = "in_prog_detail_close";
        View btn_close = ResourceUtil.getViewByString(str, view_sheet, context);
        if (btn_close != null) {
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottom_sheet_dialog.dismiss();
                }
            });

        } else {
            CrashLogUtil.logLayoutIssue(str, layout_str, "InProgressKarmaTimeDialogUtil", context);
        }

        // Check if app is installed
        PackageManager pm = context.getPackageManager();
        // packageInfo stays null when the package is not found on the device; that result drives
        // both the not-installed notice and the icon helper below.
        PackageInfo packageInfo = DeviceUtil.findPackageOnDevice(data.packageName, pm);
        boolean pkg_installed = packageInfo != null;

        // Setup app icon
        str = "in_prog_karmatime_dialog_img";
        ImageView img = (ImageView) ResourceUtil.getViewByString(str, view_sheet, context);

        if (img != null) {
            // The icon helper gets a type derived from the package name, the remote icon URL and
            // the local PackageInfo, which may be null.
            InProgOfferUtil.handleDisplayInProgImg(img, InProgOfferUtil.determineType(data.packageName, context), data.iconUrl, pm, packageInfo, context);
        } else {
            CrashLogUtil.logLayoutIssue(str, layout_str, "InProgressKarmaTimeDialogUtil", context);
        }

        // Show/hide "App not installed" message
        str = "in_prog_karmatime_dialog_not_installed";
        TextView tv_not_installed = (TextView) ResourceUtil.getViewByString(str, view_sheet, context);
        if (tv_not_installed != null) {
            if (pkg_installed) {
                tv_not_installed.setVisibility(View.GONE);
            } else {
                tv_not_installed.setVisibility(View.VISIBLE);
            }
        }

        // Set title
        str = "in_prog_karmatime_dialog_title";
        TextView tv_title = (TextView) ResourceUtil.getViewByString(str, view_sheet, context);
        if (tv_title != null) {
            tv_title.setText(data.getTitle(null, null));
        } else {
            CrashLogUtil.logLayoutIssue(str, layout_str, "InProgressKarmaTimeDialogUtil", context);
        }

        // Set points
        str = "in_prog_karmatime_dialog_points";
        TextView tv_points = (TextView) ResourceUtil.getViewByString(str, view_sheet, context);
        if (tv_points != null) {
            tv_points.setText(data.karmatimeTotalPointsStr);
        } else {
            CrashLogUtil.logLayoutIssue(str, layout_str, "InProgressKarmaTimeDialogUtil", context);
        }

        // Set description (offer_requirement_text)
        str = "include_offer_requirement";
        // The description sits inside an included sub-layout, so its text view is searched within
        // that include rather than in the whole sheet.
        View view_desc = ResourceUtil.getViewByString(str, view_sheet, context);
        if (view_desc != null) {
            str = "offer_requirement_text";
            TextView tv_desc = (TextView) ResourceUtil.getViewByString(str, view_desc, context);
            if (tv_desc != null) {
                // FROM_HTML_MODE_LEGACY renders any HTML markup in desc as styled text instead of
                // showing the raw tags.
                tv_desc.setText(Html.fromHtml(data.desc, Html.FROM_HTML_MODE_LEGACY));
            } else {
                CrashLogUtil.logLayoutIssue(str, "include_offer_requirement", "InProgressKarmaTimeDialogUtil", context);
            }

        } else {
            CrashLogUtil.logLayoutIssue(str, layout_str, "InProgressKarmaTimeDialogUtil", context);
        }

        // Set disclaimer (if available)
        str = "include_offer_requirement";
        // The include is looked up again for each section, so each block resolves its views and
        // fails on its own.
        view_desc = ResourceUtil.getViewByString(str, view_sheet, context);
        if (view_desc != null) {
            str = "offer_requirement_disclaimer_text";
            TextView tv_desc = (TextView) ResourceUtil.getViewByString(str, view_desc, context);
            if (tv_desc != null) {
                // Only a null disclaimer hides the view; an empty string still leaves it visible
                // with no text.
                if (data.popupDisclaimer != null) {
                    tv_desc.setVisibility(View.VISIBLE);
                    tv_desc.setText(Html.fromHtml(data.popupDisclaimer, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    tv_desc.setVisibility(View.GONE);
                }
            } else {
                CrashLogUtil.logLayoutIssue(str, "include_offer_requirement", "InProgressKarmaTimeDialogUtil", context);
            }
        }

        // Setup tags
        str = "include_offer_requirement";
        view_desc = ResourceUtil.getViewByString(str, view_sheet, context);
        if (view_desc != null) {
            str = "tags_container";
            ChipGroup tags_container = (ChipGroup) ResourceUtil.getViewByString(str, view_desc, context);
            if (tags_container != null) {
                // Old chips are cleared first, so the group holds only the chips for this offer.
                tags_container.removeAllViews();

                if (data.tagIdList != null && data.tagDispList != null) {
                    // Tag ids and display strings are paired by index and only the shorter list's
                    // length is used; for example 4 ids and 2 labels give 2 chips. The ids
                    // themselves are not read further here.
                    int count = Math.min(data.tagIdList.size(), data.tagDispList.size());

                    for (int i = 0; i < count; i++) {
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        String tag_layout_str = "component_include_offer_tags_entry";
                        int tag_layout_id = ResourceUtil.getLayoutIdFromString(tag_layout_str, context);
                        // Inflating against tags_container with attachToRoot false resolves the
                        // entry against its parent without adding it; it is added explicitly below
                        // with WRAP_CONTENT params.
                        RelativeLayout tag_entry = (RelativeLayout) inflater.inflate(tag_layout_id, tags_container, false);

                        String tag_text = data.tagDispList.get(i);
                        // A null label becomes an empty chip, and a label without a leading '#'
                        // gets one, so "sports" becomes "#sports" while "#sports" stays unchanged.
                        if (tag_text == null) {
                            tag_text = "";
                        } else if (!tag_text.startsWith("#")) {
                            tag_text = "#" + tag_text;
                        }
                        String tag_text_str = "main_text_id";
                        TextView tv_tag = (TextView) ResourceUtil.getViewByString(tag_text_str, tag_entry, context);
                        tv_tag.setText(tag_text);

                        tags_container.addView(tag_entry, params);
                    }
                }

            }

        }

        // Setup KarmaTime levels (requirement progress)
        String include_req_str = "in_prog_karmatime_requirement_container";
        LinearLayout include_req_container = (LinearLayout) ResourceUtil.getViewByString(include_req_str, view_sheet, context);
        if (include_req_container != null) {
            // The row container is searched in the whole sheet, not inside include_req_container;
            // that outer view only gates whether this section is built.
            LinearLayout container = (LinearLayout) ResourceUtil.getViewByString("karmatime_details_multi_reward_goal_container", view_sheet, context);
            if (container == null) {
                CrashLogUtil.logLayoutIssue("karmatime_details_multi_reward_goal_container", layout_str, "InProgressKarmaTimeDialogUtil", context);
            } else {
                // Remove all views except the section title
                int childCount = container.getChildCount();
                int sectionTitleId = ResourceUtil.getViewIdFromString("in_prog_karmatime_requirement_section_title", context);
                for (int i = childCount - 1; i >= 0; i--) {
                    View childView = container.getChildAt(i);
                    if (childView.getId() != sectionTitleId) {
                        container.removeViewAt(i);
                    }
                }

                String layoutStr = "karmatime_include_reward_requirement";
                int layoutId = ResourceUtil.getLayoutIdFromString(layoutStr, context);
                Resources res = context.getResources();
                // The spacing_8dp dimension is resolved by name and converted to whole pixels for
                // the row margins.
                int dimId = res.getIdentifier("spacing_8dp", "dimen", context.getPackageName());
                final int spacing8dp = res.getDimensionPixelSize(dimId);

                int total_levels = Math.min(data.karmatimePointsArray != null ? data.karmatimePointsArray.size() : 0,
                        data.karmatimeTimeRequiredArray != null ? data.karmatimeTimeRequiredArray.size() : 0);
                int levels_to_show = Math.min(level_show_count, total_levels);

                for (int i = 0; i < levels_to_show; i++) {
                    boolean has_points = data.karmatimePointsArray != null && i < data.karmatimePointsArray.size();
                    boolean has_time = data.karmatimeTimeRequiredArray != null && i < data.karmatimeTimeRequiredArray.size();
                    // levels_to_show never exceeds either array's length, so these checks only
                    // guard the get(i) calls below.
                    if (!has_points || !has_time) {
                        continue;
                    }

                    View levelView = inflater.inflate(layoutId, container, false);

                    // Set layout params with spacing between items
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    // Only rows after the first get a top margin, so the spacing falls between
                    // rows and not above the first one.
                    if (i > 0) {
                        params.topMargin = spacing8dp;
                    }
                    levelView.setLayoutParams(params);

                    // Set level number
                    str = "karmatime_include_karmatime_level";
                    TextView tv_level = (TextView) ResourceUtil.getViewByString(str, levelView, context);
                    if (tv_level != null) {
                        // Level labels are 1-based, so index 0 is shown as level 1.
                        tv_level.setText(LocStringUtil.getLocStringArgs(R.string.karmatime_level_x, context, String.valueOf(i + 1)));
                    }

                    // Set status icon (completed/incomplete)
                    str = "karmatime_include_level_status";
                    ImageView iv_status = (ImageView) ResourceUtil.getViewByString(str, levelView, context);
                    if (iv_status != null) {
                        // A row counts as complete only when its 1-based number is strictly below
                        // karmatimeCurrentLevel. With a current level of 3, rows 1 and 2 are
                        // complete and row 3 is the current one. A null level marks no row
                        // complete.
                        boolean isCompleted = data.karmatimeCurrentLevel != null && (i + 1) < data.karmatimeCurrentLevel;
                        // Use existing icons: icon_event_complete and icon_event_incomplete
                        int iconId = isCompleted ? 
                                ResourceUtil.getDrawableIdFromString("icon_event_complete", context) :
                                ResourceUtil.getDrawableIdFromString("icon_event_incomplete", context);
                        iv_status.setImageResource(iconId);
                        // Tint the icon
                        int color = isCompleted ?
                                ResourceUtil.getColor2("offer_detail_goal_complete", context) :
                                ResourceUtil.getColor2("offer_detail_goal_incomplete", context);
                        // SRC_IN paints the chosen color over the icon's drawn pixels, so the
                        // shape stays and only its color changes.
                        iv_status.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    }

                    // Set points
                    str = "karmatime_include_points";
                    TextView tv_level_points = (TextView) ResourceUtil.getViewByString(str, levelView, context);
                    if (tv_level_points != null) {
                        tv_level_points.setText(String.valueOf(data.karmatimePointsArray.get(i)));
                    }

                    // Set time requirement
                    str = "karmatime_include_reward_requirement_text";
                    TextView tv_req = (TextView) ResourceUtil.getViewByString(str, levelView, context);
                    if (tv_req != null) {
                        int minutes = data.karmatimeTimeRequiredArray.get(i);
                        String timeText = "";
                        // Exactly 1 minute uses the singular string. Every other value, including
                        // 0, goes through the format string, so 15 passes "15". The result is
                        // wrapped in parentheses.
                        if (minutes == 1) {
                            timeText = LocStringUtil.getLocString(R.string.karmatime_play_1_min, context);
                        } else {
                            timeText = LocStringUtil.getLocStringArgs(R.string.karmatime_play_x_min, context, String.valueOf(minutes));
                        }
                        tv_req.setText("(" + timeText + ")");
                    }

                    // Set played minutes if this is the current level
                    str = "karmatime_include_progress_container";
                    RelativeLayout progContainer = (RelativeLayout) ResourceUtil.getViewByString(str, levelView, context);
                    if (progContainer != null) {
                        // Progress appears only on the row whose 1-based number equals
                        // karmatimeCurrentLevel, and only when the remaining-minutes string is
                        // non-null. That string is only tested here, never displayed.
                        if (data.karmatimeCurrentLevel != null && (i + 1) == data.karmatimeCurrentLevel && data.karmatimeCurrentLevelRemainingMinutesStr != null) {
                            int totalMinutes = data.karmatimeTimeRequiredArray.get(i);
                            // Played minutes are the level's required minutes times the progress
                            // fraction, formatted to one decimal; 30 × 0.25 gives "7.5".
                            // String.format without a locale uses the device default, so the
                            // decimal separator can be a comma.
                            double playedMinutes = totalMinutes * data.karmatimeCurrentLevelProgressFraction;
                            String progressText = LocStringUtil.getLocStringArgs(R.string.karmatime_played_minutes, context,
                                    String.format("%.1f", playedMinutes));
                            
                            // Update progress container
                            str = "karmatime_include_played_minutes";
                            TextView playedText = (TextView) ResourceUtil.getViewByString(str, levelView, context);
                            if (playedText != null) {
                                playedText.setText(progressText);
                            }

                            // Update progress bar foreground
                            str = "karmatime_include_progress_bar_fg";
                            View progressBar = ResourceUtil.getViewByString(str, levelView, context);
                            RelativeLayout container_bar = (RelativeLayout) ResourceUtil.getViewByString("karmatime_include_bar_container", levelView, context);

                            if (progressBar != null && container_bar != null) {
                                // The width is read in a posted runnable because the bar container
                                // has no measured width until layout has run. The foreground bar
                                // is sized to the fraction of that width, truncated, so 300 px ×
                                // 0.25 gives 75 px. The size is applied only when the bar's params
                                // are RelativeLayout params.
                                container_bar.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        int width = container_bar.getWidth();
                                        double fraction = data.karmatimeCurrentLevelProgressFraction;
                                        ViewGroup.LayoutParams layoutParams = progressBar.getLayoutParams();
                                        if (layoutParams instanceof RelativeLayout.LayoutParams) {
                                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                                            params.width = (int) (width * fraction);
                                            progressBar.setLayoutParams(params);
                                        }
                                    }
                                });
                            }

                            progContainer.setVisibility(View.VISIBLE);
                        } else {
                            progContainer.setVisibility(View.GONE);
                        }
                    }

                    // The row is added with the params set above, and rows are appended after the
                    // section title.
                    container.addView(levelView);
                }
            }

        } else {
            CrashLogUtil.logLayoutIssue(include_req_str, layout_str, "InProgressKarmaTimeDialogUtil", context);
        }

        // Setup bottom sheet with button
        String str_dummy_pad = "dummy_programmatic_padding_id";
        View dummy_padding = ResourceUtil.getViewByString(str_dummy_pad, view_sheet, context);

        String str_scroll = "scroll_view_sheet_id";
        NestedScrollView scrollView = (NestedScrollView) ResourceUtil.getViewByString(str_scroll, view_sheet, context);

        // The helper is given the padding view, and handleBottomSheetLogic calls onShow with a
        // parent FrameLayout; the view returned from onShow is the sticky button built by
        // createBottomSheetButton.
        BottomSheetHelper helper_button = new BottomSheetHelper(true, dummy_padding, context);

        helper_button.handleBottomSheetLogic(scrollView, bottom_sheet_dialog, context, new BottomSheetHelper.IResponseShow() {
            @Override
            public View onShow(FrameLayout layout_parent) {
                return createBottomSheetButton(layout_parent, context, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sheet is dismissed before the caller's callback runs. response is
                        // called without a null check, so callers must pass a non-null one.
                        bottom_sheet_dialog.dismiss();
                        response.onClick();
                    }
                });
            }
        });

        // Show the dialog
        BottomSheetDialogUtil.showSheetDialog(bottom_sheet_dialog, view_sheet);
    }

    /**
     * Delegates unchanged to createBottomSheetButtonView.
     */
    public static View createBottomSheetButton(FrameLayout layout_parent, final Context context, final View.OnClickListener click_listener) {
        return createBottomSheetButtonView(layout_parent, context, click_listener);
    }

    public static View createBottomSheetButtonView(FrameLayout layout_parent, final Context context, final View.OnClickListener click_listener) {
        // The sticky button view comes from StickyButtonUtil. Its inner button is found by name,
        // made visible and given the click handler.
        View view_sheet_btn = StickyButtonUtil.createStickyButton(context);

        String str = "bottom_sheet_button";
        Button btn = (Button) ResourceUtil.getViewByString(str, view_sheet_btn, context);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap gives haptic feedback, even when click_listener is null; the listener
                // is optional.
                v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                
                if (click_listener != null) {
                    click_listener.onClick(v);
                }
            }
        });

        return view_sheet_btn;
    }
}
