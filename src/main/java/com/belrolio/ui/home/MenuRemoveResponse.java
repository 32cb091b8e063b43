/*
 * After a removal started from the long-press menu succeeds, resets the in-progress fetch and
 * removes the offer from the adapter's shared list through PageUtil. It then tells the adapter's
 * owner to refresh its category entry, following the same steps as the other removal callbacks.
 */
package com.belrolio.ui.home;

import com.belrolio.model.InProgressOfferData;
import com.belrolio.util.InProgMenuUtil;
import com.belrolio.util.PageUtil;

import java.util.ArrayList;

public class MenuRemoveResponse implements InProgMenuUtil.IRemoveResponse
{
  public final LongPressMenuResponse menuResponse;

  public MenuRemoveResponse(LongPressMenuResponse menuResponse)
  {
    this.menuResponse = menuResponse;
  }

  @Override
  public void onSuccessInProgOfferRemove()
  {
    InProgressOfferActivity.resetFetch();
    ArrayList<InProgressOfferData> list = HorizInprogAdapter.getCategoryData(this.menuResponse.longClickListener.adapter).inProgressOfferDataList;
    PageUtil.removeEntryInProgOffer(this.menuResponse.longClickListener.offerData, list, this.menuResponse.longClickListener.listAdapter);
    this.menuResponse.longClickListener.adapter.mResponse.updateOfferCategoryEntry();
  }
}
