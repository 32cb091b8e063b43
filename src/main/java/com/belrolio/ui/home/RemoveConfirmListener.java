/*
 * Runs once an offer removal is confirmed, and walks back through the menu and long-press
 * listeners to pass the removed offer to the adapter's clickResponse.
 */
package com.belrolio.ui.home;

import com.belrolio.utils_dialog.OfferConfirmDialogUtil;

public class RemoveConfirmListener implements OfferConfirmDialogUtil.IRemoveResponse {
    public final MenuChoiceListener menuListener;
    public RemoveConfirmListener(MenuChoiceListener menuListener){
        this.menuListener = menuListener;
    }

    @Override
    public void onSuccessRemove(){
        menuListener.offerListener.adapter.clickResponse.onSuccessRemove(menuListener.offerListener.offerData);
    }
}
