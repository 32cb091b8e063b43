/*
 * Handles a long press on one offer card by opening the offer menu dialog. It keeps the adapter,
 * context and offer so that the menu response can act on that offer. Returning true consumes the
 * long press, so no normal click follows it.
 */
package com.belrolio.ui.home;

import android.content.Context;
import android.view.View;

import com.belrolio.model.OfferData;
import com.belrolio.utils_dialog.LongPressMenuDialogUtil;

public class LongPressListener implements View.OnLongClickListener {

	public final OfferData offerData;
	public final Context context;
	public final HorizOfferAdapter adapter;

	public LongPressListener( HorizOfferAdapter adapter, Context context, OfferData offerData ) {
		this.adapter = adapter;
		this.context = context;
		this.offerData = offerData;
	}

	@Override
	public boolean onLongClick( View view ) {

		LongPressMenuDialogUtil.showMenuOffer( context, new LongPressResponse( this ) );

		return true;
	}
}
