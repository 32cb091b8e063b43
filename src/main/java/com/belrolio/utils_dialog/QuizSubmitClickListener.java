/*
 * Handles taps on the quiz Submit button by reading the choice from the owner's radio group. If an
 * option is selected, it dismisses the sheet and passes the key to the caller; otherwise it shows
 * a toast asking for an answer and leaves the sheet open.
 */
package com.belrolio.utils_dialog;

import android.view.HapticFeedbackConstants;
import android.view.View;

import com.belrolio.R;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ToastUtil;

public class QuizSubmitClickListener implements View.OnClickListener{
    /**
     * Shared holder of the radio group, dialog, callback and activity that this listener reads on
     * every click.
     */
    public final QuizSubmitShowResponse owner;
    public QuizSubmitClickListener(QuizSubmitShowResponse response){
        owner = response;
    }

    @Override
    public void onClick(View view) {

        view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

        String option = QuizQuestionDialogUtil.findSelectedOption(owner.group, owner.context);
        // A null key means no option matched, so the sheet stays open for another try.
        if(option != null){
            // confirmed
            owner.dialog.dismiss();

            // pass the selected option back to the caller
            owner.response.onSubmit(option);

        } else {
            // show needs selection
            ToastUtil.showToast(LocStringUtil.getLocString(R.string.quiz_error_select_answer, owner.activity), owner.activity);
        }
    }
}
