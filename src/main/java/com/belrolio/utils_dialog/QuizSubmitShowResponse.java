/*
 * BottomSheetHelper callback that carries the state needed to submit a quiz answer. When the sheet
 * is shown, it builds the sticky Submit view with a QuizSubmitClickListener that reads these
 * fields. All fields are public and final, set once in the constructor.
 */
package com.belrolio.utils_dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.belrolio.helper.BottomSheetHelper;

public class QuizSubmitShowResponse implements BottomSheetHelper.IResponseShow {

    /**
     * Used to build the sticky view and to resolve the option ids. The activity field is used for
     * the toast text.
     */
    public final Context context;
    public final RadioGroup group;
    public final BottomSheetDialog dialog;
    public final QuizQuestionDialogUtil.IQuizConfirmResponse response;
    public final Activity activity;

    public QuizSubmitShowResponse(Context context, RadioGroup group, BottomSheetDialog dialog, QuizQuestionDialogUtil.IQuizConfirmResponse response, Activity activity){
        this.context = context;
        this.group = group;
        this.dialog = dialog;
        this.response = response;
        this.activity = activity;
    }

    @Override
    public View onShow(FrameLayout bottomSheet) {
        // Each call creates a new listener, and all of them read this same object's fields.
        return QuizQuestionDialogUtil.createSubmitView(bottomSheet, context, new QuizSubmitClickListener(this));
    }
}
