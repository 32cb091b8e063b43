/*
 * Routes the chosen offer menu entry by its id: shared_id starts sharing the offer, and
 * remove_offer_id starts removal with an OfferRemoveResponse to receive the outcome. Any other id
 * does nothing.
 */
package com.belrolio.ui.home;

import com.belrolio.utils_dialog.LongPressMenuDialogUtil;
import com.belrolio.utils_dialog.OfferConfirmDialogUtil;

public class LongPressResponse implements LongPressMenuDialogUtil.IResponse {

	public final LongPressListener listener;

	public LongPressResponse( LongPressListener listener ) {
		this.listener = listener;
	}

	@Override
	public void onClick( LongPressMenuDialogUtil.MenuChoiceData choice ) {

		if( choice.entryId.equals( "shared_id" ) ) {
			OfferConfirmDialogUtil.handleShare( listener.offerData, listener.context );
		}
		else if( choice.entryId.equals( "remove_offer_id" ) ) {
			OfferConfirmDialogUtil.handleOfferRemove(
				listener.offerData, listener.context, new OfferRemoveResponse( this ) );
		}
	}
}
