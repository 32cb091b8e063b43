/*
 * Opens the in-progress long-press menu for a karma-time card, giving it a LongPressMenuResponse
 * that reads this listener's offer, context and adapters.
 */
package com.belrolio.ui.home;

import android.content.Context;
import android.view.View;

import com.belrolio.model.InProgressOfferData;
import com.belrolio.utils_dialog.LongPressMenuDialogUtil;

public class OfferLongClickListener implements View.OnLongClickListener
{
  public final Context context;
  public final InProgressOfferData offerData;
  public final HorizInprogAdapter adapter;
  public final HorizInprogAdapter listAdapter;


  public OfferLongClickListener(HorizInprogAdapter adapter, Context context, InProgressOfferData offerData, HorizInprogAdapter listAdapter)
  {
    this.adapter = adapter;
    this.context = context;
    this.offerData = offerData;
    this.listAdapter = listAdapter;
  }

  @Override
  public boolean onLongClick(View view)
  {
    LongPressMenuDialogUtil.showMenuInProgOffer(this.context, new LongPressMenuResponse(this));
    // Returning true consumes the long press, so the card's click listener does not also fire.
    return true;
  }
}
