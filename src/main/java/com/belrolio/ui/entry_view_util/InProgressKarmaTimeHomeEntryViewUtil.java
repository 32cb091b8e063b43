/*
 * Keeps the in-progress home entry for a time-tracked offer in step with the locally stored list
 * of tracked packages, and fills that entry's views. cleanupTrackedApps removes each stored
 * package that no longer appears in the current in-progress list. initKarmaTimeHomeView takes one
 * offer: once the offer carries a current level, it adds the package to storage when it is not yet
 * tracked and calls startServiceIfNeeded; it then binds the title, icon, points, enabled or
 * disabled state and a levels-completed line. Both methods read and change the tracked-app list
 * held by KarmaTimeStorage. Child views are found by resource name, and any view that is missing
 * is skipped, so a layout may leave out any of them.
 */
package com.belrolio.ui.entry_view_util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrolio.R;
import com.belrolio.karmatime.KarmaTimeDeviceUtil;
import com.belrolio.karmatime.KarmaTimeManager;
import com.belrolio.karmatime.storage.KarmaTimeStorage;
import com.belrolio.model.InProgressOfferData;
import com.belrolio.util.DeviceUtil;
import com.belrolio.util.InProgOfferUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.PermissionUtil;
import com.belrolio.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class InProgressKarmaTimeHomeEntryViewUtil {

    /**
     * The class holds only static helpers, and the private constructor keeps it from being
     * instantiated.
     */
    private InProgressKarmaTimeHomeEntryViewUtil() {
    }

    /**
     * Remove any tracked apps that are no longer in the in-progress list
     * This handles completed/expired offers
     */
    public static void cleanupTrackedApps(List<String> currentInProgressPackages, Context c) {
        try {
            Log.d("KarmaTime", "[Cleanup] Running tracked apps cleanup");
            // A null currentInProgressPackages throws here and ends in the catch below, so nothing
            // is removed in that case.
            Log.d("KarmaTime", "[Cleanup] Current in-progress offers: " + currentInProgressPackages.size());

            // Matching uses List.contains, which means exact string equality. For example, with
            // tracked [a, b] and in-progress [b], the list to remove becomes [a].
            List<String> trackedApps = KarmaTimeStorage.getTrackedApps(c);
            Log.d("KarmaTime", "[Cleanup] Currently tracked apps: " + trackedApps.size() + " - " + trackedApps);

            // Removals are collected during the scan and only carried out after it finishes, so
            // storage is not changed while the tracked list is being iterated.
            List<String> appsToRemove = new ArrayList<>();

            for (String trackedPackage : trackedApps) {
                if (!currentInProgressPackages.contains(trackedPackage)) {
                    appsToRemove.add(trackedPackage);
                }
            }

            if (!appsToRemove.isEmpty()) {
                Log.i("KarmaTime", "[Cleanup] Found " + appsToRemove.size() + " apps to remove: " + appsToRemove);

                for (String pkg : appsToRemove) {
                    Log.i("KarmaTime", "[Cleanup] Removing completed/expired app: " + pkg);
                    KarmaTimeManager.getInstance().removeTrackedApp(pkg, c);
                }
            } else {
                Log.d("KarmaTime", "[Cleanup] No apps to remove - all tracked apps still in progress");
            }

        } catch (Exception e) {
            // Any exception from storage or the manager is logged and swallowed. Apps removed
            // before the failure stay removed.
            Log.e("KarmaTime", "[Cleanup] Cleanup failed: " + e.getMessage());
        }
    }

    public static void initKarmaTimeHomeView(View karmatimeHomeEntryView, InProgressOfferData o, Context c) {
        // A null view or null offer returns before anything happens: no tracking is started and no
        // views are bound.
        if (karmatimeHomeEntryView == null || o == null) return;

        // Post-installation flow: check if already tracking this app
        if (o.karmatimeCurrentLevel != null) {
            // Tracking starts only when a current level exists, which is taken as the sign that
            // the install was reported. Without a level, this whole block is skipped.
            List<String> trackedApps = KarmaTimeStorage.getTrackedApps(c);
            boolean isAlreadyTracking = trackedApps.contains(o.packageName);

            // Check if app is installed on device
            PackageManager pm = c.getPackageManager();
            PackageInfo pi = DeviceUtil.findPackageOnDevice(o.packageName, pm);
            boolean isInstalledOnDevice = (pi != null);

            // Detect reinstall: app is on device but not tracked
            boolean isReinstall = (!isAlreadyTracking && isInstalledOnDevice);

            // These branches only log. The decision about storage is made in the condition below.
            if (isReinstall) {
                Log.i("KarmaTime", "[UI] ✓✓ REINSTALL detected for: " + o.packageName);
                Log.d("KarmaTime", "[UI] App is on device but not tracked - adding with fresh metadata");
            } else if (isAlreadyTracking) {
                Log.d("KarmaTime", "[UI] ✓ Already tracking: " + o.packageName);
            } else {
                Log.i("KarmaTime", "[UI] ✓ Install postback detected for: " + o.packageName);
            }

            // Start tracking if not already tracking OR if reinstall detected
            if (!isAlreadyTracking || isReinstall) {
                // isReinstall implies !isAlreadyTracking, so this block runs exactly when the
                // package is not yet tracked. Packages that are already tracked are never
                // re-added, so their stored metadata is left as it is.
                Integer level = o.karmatimeCurrentLevel;

                Log.d("KarmaTime", "[UI] karmatimeCurrentLevel=" + level);

                // Get metadata - log for debugging
                String offerId = o.clickMiscStr;
                String offerTitle = o.getTitle(null, null);
                String source = o.offerSource;

                Log.d("KarmaTime", "[UI] Offer metadata: offerId=" + offerId + ", title=" + offerTitle + ", source=" + source);

                // Fall back to placeholders built from the package name where metadata is missing
                String finalOfferId = offerId != null ? offerId : "unknown_" + o.packageName;
                String finalOfferTitle = offerTitle != null ? offerTitle : o.packageName;
                String finalSource = source != null ? source : "unknown";

                // Worked example: a missing clickMiscStr for package x.y is stored as the id
                // unknown_x.y, a missing title is replaced by x.y, and a missing source is stored
                // as "unknown".
                KarmaTimeStorage.addTrackedApp(o.packageName, finalOfferId, finalOfferTitle, finalSource, c);
            }

            // This is reached on every bind of an offer that has a level, even when nothing new
            // was added to storage.
            KarmaTimeManager.getInstance().startServiceIfNeeded(c);
        } else {
            // With no level, storage is not touched and no service start is requested, but binding
            // below still runs, so the entry ends up showing its disabled state.
            Log.w("KarmaTime", "[UI] ⚠️ No install postback yet for: " + o.packageName);
            Log.w("KarmaTime", "[UI] ⚠️   offerId: " + o.clickMiscStr);
            Log.w("KarmaTime", "[UI] ⚠️   karmatimeCurrentLevel is NULL - waiting for install callback");
            Log.w("KarmaTime", "[UI] ⚠️   This offer will show 'Not tracking' until install postback arrives");
        }

        TextView title = (TextView) ResourceUtil.getViewByString("karmatime_inprog_title", karmatimeHomeEntryView, c);
        if (title != null) {
            title.setText(o.getTitle(null, null));
        }

        // Two view names are tried in order, so layouts that use either name still get the icon.
        ImageView img = (ImageView) ResourceUtil.getViewByString("offer_inprog_img", karmatimeHomeEntryView, c);
        if (img == null) {
            img = (ImageView) ResourceUtil.getViewByString("karmatime_inprog_img", karmatimeHomeEntryView, c);
        }

        if (img != null) {
            PackageManager pm = c.getPackageManager();
            // The package is looked up again here because the earlier lookup exists only inside
            // the level branch.
            PackageInfo pi = DeviceUtil.findPackageOnDevice(o.packageName, pm);
            InProgOfferUtil.handleDisplayInProgImg(img, InProgOfferUtil.determineType(o.packageName, c), o.iconUrl, pm, pi, c);
        }

        // If any of these three checks fails, the level container is hidden and the disabled
        // container is shown instead.
        boolean hasPermission = PermissionUtil.hasAppUsagePermission(c);
        boolean deviceIdMismatch = KarmaTimeDeviceUtil.isDeviceIdMismatch(o, c);
        boolean hasValidData = o.karmatimeCurrentLevel != null;

        View currentLevelContainer = ResourceUtil.getViewByString("in_progress_current_level_container", karmatimeHomeEntryView, c);
        View disabledContainer = ResourceUtil.getViewByString("in_progress_disabled_container", karmatimeHomeEntryView, c);
        TextView disabledText = (TextView) ResourceUtil.getViewByString("in_progress_disabled_text", karmatimeHomeEntryView, c);

        if (!hasPermission || deviceIdMismatch || !hasValidData) {
            if (currentLevelContainer != null)
                currentLevelContainer.setVisibility(View.GONE);
            if (disabledContainer != null)
                disabledContainer.setVisibility(View.VISIBLE);

            if (disabledText != null) {
                String msg;
                // The message is chosen in priority order: a device mismatch outranks missing
                // usage permission, which outranks a missing level. For example, with no
                // permission and a mismatch, the mismatch title is shown.
                if (deviceIdMismatch) {
                    msg = LocStringUtil.getLocString(R.string.karmatime_device_mismatch_title, c);
                } else if (!hasPermission) {
                    msg = LocStringUtil.getLocString(R.string.general_disabled, c);
                } else {
                    msg = LocStringUtil.getLocString(R.string.offer_install_not_tracked, c);
                }
                disabledText.setText(msg);
            }
        } else {
            if (currentLevelContainer != null)
                currentLevelContainer.setVisibility(View.VISIBLE);
            if (disabledContainer != null)
                disabledContainer.setVisibility(View.GONE);

            // The disabled text is reset even while its container is hidden, so a view that is
            // reused does not keep an older message.
            if (disabledText != null)
                disabledText.setText(LocStringUtil.getLocString(R.string.general_disabled, c));
        }

        TextView currentValue = (TextView) ResourceUtil.getViewByString("in_progress_current_value", karmatimeHomeEntryView, c);
        if (currentValue != null) {
            // When no points have been earned yet, the current value shows "0" rather than staying
            // blank.
            if (o.karmatimeTotalPointsEarned != null) {
                currentValue.setText(String.valueOf(o.karmatimeTotalPointsEarned));
            } else {
                currentValue.setText("0");
            }
        }

        TextView targetValue = (TextView) ResourceUtil.getViewByString("in_progress_target_value", karmatimeHomeEntryView, c);
        if (targetValue != null) {
            if (o.karmatimeTotalPointsStr != null) {
                // The target is shown as "/ N" next to the current value. For example, "120" and
                // "/ 500" display together.
                targetValue.setText("/ " + o.karmatimeTotalPointsStr);
                targetValue.setVisibility(View.VISIBLE);
            } else {
                targetValue.setVisibility(View.GONE);
            }
        }

        // Update levels completed text (hidden if not tracking or device mismatch)
        TextView currentLevelProgress = (TextView) ResourceUtil.getViewByString("in_progress_current_level_progress", karmatimeHomeEntryView, c);
        if (currentLevelProgress != null) {
            // This check is stricter than hasValidData: a level of 0 also hides the line. The
            // count shown is level minus 1, so level 3 passes "2" to the level-completed string
            // and level 1 passes "0".
            boolean isTracking = (o.karmatimeCurrentLevel != null && o.karmatimeCurrentLevel > 0);
            boolean canComputeCurrentLevel = !KarmaTimeDeviceUtil.isDeviceIdMismatch(o, c);

            Log.d("KarmaTime", "[UI-PROGRESS] Checking if can compute current level for: " + o.packageName);
            Log.d("KarmaTime", "[UI-PROGRESS]   isTracking: " + isTracking);
            Log.d("KarmaTime", "[UI-PROGRESS]   deviceMismatch: " + !canComputeCurrentLevel);

            if (isTracking && canComputeCurrentLevel) {
                String levelText = LocStringUtil.getLocStringArgs(
                        R.string.karmatime_level_completed,
                        c,
                        String.valueOf(o.karmatimeCurrentLevel - 1)
                );
                currentLevelProgress.setText(levelText);
                Log.d("KarmaTime", "[UI-PROGRESS]   ✓ Showing levels completed: " + levelText);

                // Use secondary text color
                try {
                    // If getColor2 throws, the view keeps its current text color and the line is
                    // still shown.
                    currentLevelProgress.setTextColor(ResourceUtil.getColor2("text_secondary", c));
                } catch (Exception e) {
                    // If the color can't be resolved, skip setting it
                }

                currentLevelProgress.setVisibility(View.VISIBLE);
            } else {
                currentLevelProgress.setVisibility(View.GONE);
            }
        }
    }
}
