/*
 * Starts the archive flow when a card row is long-pressed. It opens the archive menu with the
 * adapter's context and passes itself inside an ArchiveMenuListener, so later steps can reach the
 * card, its bound position and the adapter. Returning true marks the long press as consumed.
 */
package com.belrolio.ui.reward;

import android.content.Context;
import android.view.View;

import com.belrolio.model.GiftCardReceivedData;
import com.belrolio.utils_dialog.LongPressMenuDialogUtil;

public class CardLongClickListener implements View.OnLongClickListener {
    public final MyRewardsMainFragment.CardAdapter cardAdapter;
    public final GiftCardReceivedData data;
    public final int position;

    public CardLongClickListener(MyRewardsMainFragment.CardAdapter cardAdapter, GiftCardReceivedData data, int position) {
        this.cardAdapter = cardAdapter;
        this.data = data;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        Context context = MyRewardsMainFragment.CardAdapter.getContext(this.cardAdapter);
        LongPressMenuDialogUtil.showMenuArchive(context, new ArchiveMenuListener(this, context));
        return true;
    }
}
