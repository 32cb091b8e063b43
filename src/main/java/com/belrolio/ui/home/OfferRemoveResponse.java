/*
 * Completes a removal started from the karma-time popup. It resets the in-progress fetch, drops
 * the offer from the adapter's category list through PageUtil, then asks the adapter's owner to
 * update the category entry.
 */
package com.belrolio.ui.home;

import com.belrolio.model.InProgressOfferData;
import com.belrolio.util.PageUtil;
import com.belrolio.utils_dialog.InProgressKarmaTimeDialogUtil;

import java.util.ArrayList;

public class OfferRemoveResponse implements InProgressKarmaTimeDialogUtil.IRemoveResponse
{
  public final KarmaTimeClickListener clickListener;

  public OfferRemoveResponse(KarmaTimeClickListener clickListener)
  {
    this.clickListener = clickListener;
  }

  @Override
  public void onSuccessRemove()
  {
    InProgressOfferActivity.resetFetch();
    ArrayList<InProgressOfferData> list = HorizInprogAdapter.getCategoryData(this.clickListener.adapter).inProgressOfferDataList;
    PageUtil.removeEntryInProgOffer(this.clickListener.offerData, list, this.clickListener.listAdapter);
    this.clickListener.adapter.mResponse.updateOfferCategoryEntry();
  }
}
