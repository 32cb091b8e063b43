/*
 * Routes the entry picked in a karma-time card's long-press menu to InProgMenuUtil by its id
 * string, using the offer and context held by the OfferLongClickListener. Unknown ids are ignored.
 * Only removal passes a callback, MenuRemoveResponse, which updates the list afterwards.
 */
package com.belrolio.ui.home;

import com.belrolio.util.InProgMenuUtil;
import com.belrolio.utils_dialog.LongPressMenuDialogUtil;

public class LongPressMenuResponse implements LongPressMenuDialogUtil.IResponse
{
  public final OfferLongClickListener longClickListener;

  public LongPressMenuResponse(OfferLongClickListener longClickListener)
  {
    this.longClickListener = longClickListener;
  }

  @Override
  public void onClick(LongPressMenuDialogUtil.MenuChoiceData data)
  {
    // entryId is dereferenced directly, so it must be non-null.
    if(data.entryId.equals("missing_rewards_id") == true)
    {
      InProgMenuUtil.handleMissingRewards(this.longClickListener.offerData, this.longClickListener.context, null);
    }
    else if(data.entryId.equals("shared_id") == true)
    {
      InProgMenuUtil.handleShare(this.longClickListener.offerData, this.longClickListener.context);
    }
    else if(data.entryId.equals("remove_inprog_offer_id") == true)
    {
      InProgMenuUtil.handleInProgOfferRemove(this.longClickListener.offerData, this.longClickListener.context, new MenuRemoveResponse(this));
    }
  }
}
