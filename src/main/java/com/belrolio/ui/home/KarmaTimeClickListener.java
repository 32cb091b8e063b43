/*
 * Handles a tap on a karma-time in-progress card by checking three conditions in a fixed order
 * before opening the offer's popup. A device id mismatch shows a warning, missing usage-access
 * permission opens the permission dialog, and a missing current level shows a not-tracking warning
 * with the tracking link. Only when all three checks pass does it open the popup, with
 * OfferClickResponse and OfferRemoveResponse, which read this listener's public fields.
 */
package com.belrolio.ui.home;

import android.content.Context;
import android.view.View;

import com.belrolio.karmatime.KarmaTimeDeviceUtil;
import com.belrolio.model.InProgressOfferData;
import com.belrolio.util.PermissionUtil;
import com.belrolio.utils_dialog.InProgressKarmaTimeDialogUtil;
import com.belrolio.utils_dialog.KarmaTimePermissionDialogUtil;
import com.belrolio.utils_dialog.WarningDialogUtil;

public class KarmaTimeClickListener implements View.OnClickListener
{
  public final Context context;
  public final InProgressOfferData offerData;
  /**
   * The position at bind time, which PermissionResponse refreshes after permission is granted.
   */
  public final int position;
  public final HorizInprogAdapter adapter;
  public final HorizInprogAdapter listAdapter;

  public KarmaTimeClickListener(HorizInprogAdapter adapter, Context context, InProgressOfferData offerData,
                                int position, HorizInprogAdapter listAdapter)
  {
    this.adapter = adapter;
    this.context = context;
    this.offerData = offerData;
    this.position = position;
    this.listAdapter = listAdapter;
  }

  @Override
  public void onClick(View view)
  {
    // All three checks are computed up front, but only the first failing one, in the order below,
    // decides what is shown.
    final boolean hasUsagePermission = PermissionUtil.hasAppUsagePermission(context);
    final boolean deviceIdMismatch = KarmaTimeDeviceUtil.isDeviceIdMismatch(offerData, context);
    final boolean hasLevel = (offerData.karmatimeCurrentLevel != null);
    if(deviceIdMismatch == true)
    {
      WarningDialogUtil.showDeviceMismatchWarning(context);
      return;
    }
    else if(hasUsagePermission == false)
    {
      KarmaTimePermissionDialogUtil.showPermissionDialog(context, new PermissionResponse(this), null, null);
      return;
    }
    else if(hasLevel == false)
    {
      WarningDialogUtil.showNotTrackingWarning(context, offerData.trackingLink);
      return;
    }
    InProgressKarmaTimeDialogUtil.showInProgressKarmaTimePopup(offerData, context, true, new OfferClickResponse(this), new OfferRemoveResponse(this));
  }
}
