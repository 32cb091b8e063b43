/*
 * When the popup's offer action is chosen, starts a precheck request for the card's offer.
 * PrecheckResponse handles the loader and the result.
 */
package com.belrolio.ui.home;

import com.belrolio.http_request.PrecheckInProgressClickRequest;
import com.belrolio.utils_dialog.InProgressKarmaTimeDialogUtil;

public class OfferClickResponse implements InProgressKarmaTimeDialogUtil.IOfferResponse
{
  public final KarmaTimeClickListener clickListener;

  public OfferClickResponse(KarmaTimeClickListener clickListener)
  {
    this.clickListener = clickListener;
  }

  @Override
  public void onClick()
  {
    PrecheckInProgressClickRequest request = new PrecheckInProgressClickRequest();
    request.startPrecheckInProgress(this.clickListener.offerData, this.clickListener.context, new PrecheckResponse(this));
  }
}
