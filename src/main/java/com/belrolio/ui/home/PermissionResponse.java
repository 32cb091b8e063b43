/*
 * Relays the result of the karma-time permission dialog. Granting rebinds the tapped card at its
 * bind-time position, and denial does nothing.
 */
package com.belrolio.ui.home;

import com.belrolio.utils_dialog.KarmaTimePermissionDialogUtil;

public class PermissionResponse implements KarmaTimePermissionDialogUtil.IDialogResponse
{
  public final KarmaTimeClickListener clickListener;

  public PermissionResponse(KarmaTimeClickListener clickListener)
  {
    this.clickListener = clickListener;
  }

  @Override
  public void onPermissionGranted()
  {
    this.clickListener.adapter.notifyItemChanged(this.clickListener.position);
  }

  @Override
  public void onPermissionDenied()
  {
  }
}
