/*
 * Runs on the UI thread and picks one of three states from the finished GaidCheckTask, delegating
 * the view work to CategoryKarmaTimeHorizEntryViewUtil.
 */
package com.belrolio.ui.entry_view_util;

public class GaidResultRunnable implements Runnable {
    public final GaidCheckTask task;
    public final boolean hasValidGaid;
    
    public GaidResultRunnable(GaidCheckTask task, boolean validGaid) {
        this.task = task;
        hasValidGaid = validGaid;
    }
    
    @Override
    public void run() {
        // An invalid GAID takes priority, so the warning shows even when offers exist. A null or
        // empty list with a valid GAID gives the empty state.
        if (!hasValidGaid) {
            // Show GAID warning instead of offers
            CategoryKarmaTimeHorizEntryViewUtil.showGaidWarning(task.recyclerView, task.emptyView, task.context);
        } else if (task.list != null && task.list.size() > 0) {
            // Valid GAID and offers available
            CategoryKarmaTimeHorizEntryViewUtil.showKarmaTimeOffers(task.recyclerView, task.emptyView, task.list, task.horiz, task.context, task.activity, task.response);
        } else {
            // Valid GAID but no offers
            CategoryKarmaTimeHorizEntryViewUtil.showEmptyEntry(task.recyclerView, task.emptyView, task.context);
        }
    }
}
