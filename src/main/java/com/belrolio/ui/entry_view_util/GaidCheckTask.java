/*
 * Holds the arguments of CategoryKarmaTimeHorizEntryViewUtil.loadKarmaTimeOffers so the GAID check
 * can run on the thread started there. run calls GaidValidationUtil.hasValidGaid on that thread,
 * then posts a GaidResultRunnable through activity.runOnUiThread, so all view changes happen on
 * the UI thread. The final fields are read back by that runnable.
 */
package com.belrolio.ui.entry_view_util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belrolio.karmatime.permissions.GaidValidationUtil;
import com.belrolio.model.CategoryKarmaTimeOfferDataHoriz;
import com.belrolio.ui.home.HorizKarmaTimeOfferAdapter;

import java.util.ArrayList;

public class GaidCheckTask implements Runnable {
    public final Context context;
    public final Activity activity;
    public final RecyclerView recyclerView;
    public final View emptyView;
    public final ArrayList list;
    public final CategoryKarmaTimeOfferDataHoriz horiz;
    public final HorizKarmaTimeOfferAdapter.IClickResponse response;
    
    public GaidCheckTask(Context ctx, Activity act, RecyclerView rv, View ev, ArrayList list, CategoryKarmaTimeOfferDataHoriz horiz, HorizKarmaTimeOfferAdapter.IClickResponse response) {
        context = ctx;
        activity = act;
        recyclerView = rv;
        emptyView = ev;
        this.list = list;
        this.horiz = horiz;
        this.response = response;
    }
    
    /**
     * Calls runOnUiThread on activity but passes context to the GAID check; loadKarmaTimeOffers
     * supplies the same activity for both.
     */
    @Override
    public void run() {
        // Background thread: Check GAID validity
        boolean hasValidGaid = GaidValidationUtil.hasValidGaid(context);
        
        // Post result back to UI thread
        activity.runOnUiThread(new GaidResultRunnable(this, hasValidGaid));
    }
}
