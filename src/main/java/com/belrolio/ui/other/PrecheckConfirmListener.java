/*
 * Runs when the user confirms the precheck dialog. It takes the notes text as revised by LibUtil,
 * the goal id and the files loaded earlier by SubmitClickListener, and sends them with the static
 * offer through SubmitMissingRewardsRequest, using the fragment's submit callbacks.
 */
package com.belrolio.ui.other;

import com.belrolio.http_request.SubmitMissingRewardsRequest;
import com.belrolio.model.InProgressOfferData;
import com.belrolio.util.LibUtil;
import com.belrolio.utils_dialog.MissingRewardPrecheckDialogUtil;

import java.util.ArrayList;

public class PrecheckConfirmListener implements MissingRewardPrecheckDialogUtil.IResponse {

    public final SubmitClickListener listener;
    public final String goalId;
    public final MissingRewardsFragment.FileLoadResult loadResult;

    public PrecheckConfirmListener(SubmitClickListener listener, String goalId, MissingRewardsFragment.FileLoadResult loadResult) {
        this.listener = listener;
        this.goalId = goalId;
        this.loadResult = loadResult;
    }

    @Override
    public void onClick() {
        // Use revised text
        String noteText = LibUtil.reviseInputText(MissingRewardsFragment.getNotesEditText(listener.fragment));

        // Send request

        SubmitMissingRewardsRequest req = new SubmitMissingRewardsRequest();
        InProgressOfferData inProgressOffer = MissingRewardsFragment.getOfferData();
        String goalIdStr = goalId;
        // The files come from the load done at tap time, so their streams were opened before the
        // dialog appeared, and nothing is reread here.
        ArrayList files = loadResult.files;
        req.sendMissingRewardsNotice(inProgressOffer, goalIdStr, files, noteText, listener.activity, MissingRewardsFragment.getSubmitResponseFor(listener.fragment, goalIdStr, listener.activity));
    }
}
