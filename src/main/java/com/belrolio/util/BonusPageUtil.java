/*
 * Sends the user from a bonus or in-market location prompt to the right permission or settings
 * screen. handleInMarketLogic first requires push notifications; if they are off it only shows a
 * toast. If they are on, it shows the in-market alert. On confirm, a disabled state goes through
 * handleInMarketDisabled, which checks push notifications again and whether the official location
 * prompt can be shown before calling checkLocationAndNavigate. That method picks one of three
 * destinations: a permission request, system location settings or the app's detail settings.
 */
package com.belrolio.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.belrolio.R;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.localcache.TimeStampVar;
import com.belrolio.model.InMarketDialogData;
import com.belrolio.model.UserLibInfo;
import com.belrolio.sdk.InMarketUtil;
import com.belrolio.ui.other.ContainerLibActivity;
import com.belrolio.utils_dialog.InMarketDialogUtilV2;

public class BonusPageUtil {

    private BonusPageUtil() {
    }

    /**
     * Resets the HOME and BONUS_PAGE timestamps before any branch, so every call resets them
     * whatever screen follows. If the app has no location permission, the official permission
     * request is shown. If it has permission but device-wide location is off, the system location
     * source settings open. If both are on, the app's detail settings page opens.
     */
    public static void checkLocationAndNavigate(Activity a) {
        TimeStampVar.resetTimeStampVar(TimeStampVar.TimeStamp.HOME);

        TimeStampVar.resetTimeStampVar(TimeStampVar.TimeStamp.BONUS_PAGE);

        boolean isLocationEnabledAppSpecific = MyLocationUtil.isLocationEnabledAppSpecific(a);
        if (!isLocationEnabledAppSpecific) {
            InMarketUtil.requestOfficialGooglePermission(a);
        } else {
            boolean isLocationEnabledGlobal = MyLocationUtil.isLocationEnabledGlobal(a);
            if (!isLocationEnabledGlobal) {
                a.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            } else {
                    LibUtil.gotoDetailSettings(a);
            }
        }
    }

    public static void handleInMarketDisabled(UserLibInfo u, Activity a) {
        // If push notifications are off, the push-rejected handling runs and location is never
        // checked. If they are on but the official prompt can't be shown, the user goes straight
        // to app detail settings.
        if (MyPushNotifUtil.checkIsPushNotifEnabled(a)) {
            if (PermissionUtil.checkCanShowOffiicalLocationPrompt(a)) {
                checkLocationAndNavigate(a);
            } else {
                    LibUtil.gotoDetailSettings(a);
            }
        } else {
                PermissionUtil.handlePushNotifRejected(a);
        }
    }

    public static void handleInMarketLogic(InMarketDialogData inMarketDialogData, Activity activity) {
        if (MyPushNotifUtil.checkIsPushNotifEnabled(activity)) {
            InMarketDialogUtilV2.showInmarketLocationAlert(inMarketDialogData, activity, new InMarketDialogUtilV2.IResponse() {
                @Override
                public void onConfirm(InMarketDialogUtilV2.InMarketState inMarketState) {
                    // DISABLED and OTHER_DISABLED share one path. User info is read again from
                    // shared preferences when the user confirms, not when the dialog opens.
                    // INCOMPLETE and ENABLED both open the in-market locations fragment. Any other
                    // state does nothing.
                    if (inMarketState == InMarketDialogUtilV2.InMarketState.DISABLED ||
                        inMarketState == InMarketDialogUtilV2.InMarketState.OTHER_DISABLED) {
                        handleInMarketDisabled(LibSharedPrefJson.getUserInfo((Context) activity), activity);
                    } else if (inMarketState == InMarketDialogUtilV2.InMarketState.INCOMPLETE) {
                        ContainerLibActivity.startFrag(ContainerLibActivity.FragType.INMARKET_LOCATIONS, activity);
                    } else if (inMarketState == InMarketDialogUtilV2.InMarketState.ENABLED) {
                        ContainerLibActivity.startFrag(ContainerLibActivity.FragType.INMARKET_LOCATIONS, activity);
                    }
                }
            });
        } else {
            // Push notifications are off, so no dialog is shown; the toast text comes from a
            // localized string resource.
            ToastUtil.showToast(LocStringUtil.getLocString(R.string.location_enable_notification_msg, activity), activity);
        }
    }
}
