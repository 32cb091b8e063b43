/*
 * Reacts to the answer in the archive confirmation dialog. A positive answer dismisses the dialog
 * and sends an archive request for the long-pressed card; any other answer only dismisses it. The
 * card, adapter, position and context are all read through the menu listener and its long-click
 * listener.
 */
package com.belrolio.ui.reward;

import android.app.AlertDialog;
import android.content.Context;

import com.belrolio.http_request.GiftCardArchiveRequest;
import com.belrolio.model.GiftCardReceivedData;
import com.belrolio.utils_dialog.DialogUtil;

public class ArchiveConfirmListener implements DialogUtil.IDialogResponse {
    public final ArchiveMenuListener menuListener;

    public ArchiveConfirmListener(ArchiveMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClickRsponse(AlertDialog dialog, DialogUtil.ResponseType type) {
        if (type == DialogUtil.ResponseType.POSITIVE) {
            dialog.dismiss();
            GiftCardArchiveRequest request = new GiftCardArchiveRequest();
            GiftCardReceivedData data = this.menuListener.longClickListener.data;
            Context context = this.menuListener.context;
            // The success handling comes from the adapter, which removes the card from its list
            // and reports the row as removed.
            request.beginArchive(data, context, MyRewardsMainFragment.CardAdapter.archiveResponseFor(this.menuListener.longClickListener.cardAdapter, this.menuListener.longClickListener.position, data, context));
            return;
        }

        dialog.dismiss();
    }
}
