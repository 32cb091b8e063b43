/*
 * Choosing the archive entry in the long-press menu opens a confirmation alert with a localized
 * message and no title. Its answer goes to an ArchiveConfirmListener that holds this listener, so
 * the card, adapter and context stay reachable.
 */
package com.belrolio.ui.reward;

import android.content.Context;

import com.belrolio.R;
import com.belrolio.util.LocStringUtil;
import com.belrolio.utils_dialog.DialogUtil;
import com.belrolio.utils_dialog.LongPressMenuDialogUtil;

public class ArchiveMenuListener implements LongPressMenuDialogUtil.IResponse {
    public final CardLongClickListener longClickListener;
    public final Context context;

    public ArchiveMenuListener(CardLongClickListener longClickListener, Context context) {
        this.longClickListener = longClickListener;
        this.context = context;
    }

    @Override
    public void onClick(LongPressMenuDialogUtil.MenuChoiceData menuChoiceData) {
        DialogUtil.showGenericAlertDialog2(
                null,
                LocStringUtil.getLocStringArgs(R.string.rewards_archive_confirmation, context),
                context,
                new ArchiveConfirmListener(this));
    }
}
