/*
 * Last link of the long-press chain: when a removal succeeds, it walks back through the menu
 * response and the listener to call the row's responder with the original offer.
 */
package com.belrolio.ui.entry_view_util;

import com.belrolio.util.InProgMenuUtil;

public class RemoveOfferResponse implements InProgMenuUtil.IRemoveResponse {
    public final LongPressMenuResponse menuResponse;

    public RemoveOfferResponse(LongPressMenuResponse menuResponse){
        this.menuResponse = menuResponse;
    }
    @Override
    public void onSuccessInProgOfferRemove() {
        menuResponse.listener.responder.onSuccessInProgOfferRemove(menuResponse.listener.offer);
    }
}
