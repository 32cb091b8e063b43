/*
 * Shows a quiz question in a bottom sheet with four radio options, an icon, a title, the question
 * and a points message. Submission is delegated: BottomSheetHelper calls
 * QuizSubmitShowResponse.onShow, which builds a sticky Submit button whose QuizSubmitClickListener
 * maps the checked radio button to a key "opt1" to "opt4" through getSelectedOptionKey. The cancel
 * view dismisses the sheet without calling back.
 */
package com.belrolio.utils_dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.belrolio.R;
import com.belrolio.helper.BottomSheetHelper;
import com.belrolio.model.QuizData;
import com.belrolio.util.BottomSheetDialogUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.StickyButtonUtil;

public class QuizQuestionDialogUtil {

    /**
     * Same sticky-button pattern as the other sheets, labelled Submit. The given listener does all
     * the work.
     */
    public static View buildSubmitView(FrameLayout bottomSheet, Context ctx, View.OnClickListener listener) {
        View sheet = StickyButtonUtil.createStickyButton(ctx);
        Button bttConfirm = (Button) ResourceUtil.getViewByString("bottom_sheet_button", sheet, ctx);
        bttConfirm.setVisibility(View.VISIBLE);
        bttConfirm.setText(LocStringUtil.getLocString(R.string.button_submit, ctx));
        bttConfirm.setOnClickListener(listener);
        return sheet;
    }

    public static View createSubmitView(FrameLayout bottomSheet, Context ctx, View.OnClickListener listener){
        return QuizQuestionDialogUtil.buildSubmitView(bottomSheet, ctx, listener);
    }

    /**
     * Resolves the ids of question1_opt through question4_opt by name and compares each with the
     * checked id. For example, if the checked id equals the id of question3_opt, it returns
     * "opt3". It returns null when no id matches, such as when nothing is checked.
     */
    public static String getSelectedOptionKey(RadioGroup radioGroup, Context activity){
        String result = null;
        int selectedId = radioGroup.getCheckedRadioButtonId();
        // Fixed at four to match the four option buttons filled in showQuizQuestion.
        for(int count=0;count<4;count++){
            int ques = (count+1);
            int optionId = ResourceUtil.getViewIdFromString("question" + ques + "_opt", activity);
            if(selectedId == optionId){
                result = ("opt"+ques);
                break;
            }
        }

        return result;
    }

    public static String findSelectedOption(RadioGroup radioGroup, Context activity){
        return getSelectedOptionKey(radioGroup, activity);
    }

    public static void showQuizQuestion(final QuizData data, final IQuizConfirmResponse response, final Activity activity) {

        int id = ResourceUtil.getLayoutIdFromString("bonus_dialog_quiz_detail", activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View mainView = inflater.inflate(id, null);

        // The option buttons are looked up inside the radio group, and their ids are the same
        // names getSelectedOptionKey resolves later.
        RadioGroup radioGroup = (RadioGroup) ResourceUtil.getViewByString("quiz_question_radio_group", mainView, activity);
        RadioButton opt1 = (RadioButton) (ResourceUtil.getViewByString("question1_opt", radioGroup, activity));
        opt1.setText(data.opt1);
        RadioButton opt2 = (RadioButton) (ResourceUtil.getViewByString("question2_opt", radioGroup, activity));
        opt2.setText(data.opt2);
        RadioButton opt3 = (RadioButton) (ResourceUtil.getViewByString("question3_opt", radioGroup, activity));
        opt3.setText(data.opt3);
        RadioButton opt4 = (RadioButton) (ResourceUtil.getViewByString("question4_opt", radioGroup, activity));
        opt4.setText(data.opt4);

        // The icon drawable is produced by QuizData using the activity's PackageManager.
        Drawable drawable = data.getIconDrawable(activity.getPackageManager());
        ImageView icon = (ImageView) ResourceUtil.getViewByString("quiz_detail_icon", mainView, activity);
        icon.setImageDrawable(drawable);

        TextView title = (TextView) ResourceUtil.getViewByString("quiz_detail_title", mainView, activity);
        title.setText(data.title);

        TextView question = (TextView) ResourceUtil.getViewByString("quiz_detail_question", mainView, activity);
        question.setText(data.question);

        TextView kp = (TextView) ResourceUtil.getViewByString("quiz_detail_kp", mainView, activity);
        kp.setText(data.pointsMsgStr);

        final BottomSheetDialog dialog = BottomSheetDialogUtil.createBottomSheetDialog(activity);
        // cancel
        View cancel = ResourceUtil.getViewByString("quiz_dialog_cancel_btn", mainView, activity);
        cancel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }
        );

        View dummyProgrammaticView = ResourceUtil.getViewByString("dummy_programmatic_padding_id", mainView, activity);
        BottomSheetHelper bottomSheetHelper = new BottomSheetHelper(false, dummyProgrammaticView, activity);
        NestedScrollView scrollContentSheet = (NestedScrollView) ResourceUtil.getViewByString("scroll_view_sheet_id", mainView, activity);
        // The activity is passed as both the Context and the Activity. The holder keeps the group,
        // dialog and callback for the Submit listener.
        bottomSheetHelper.handleBottomSheetLogic(scrollContentSheet, dialog, activity, new QuizSubmitShowResponse(activity, radioGroup, dialog, response, activity));

        BottomSheetDialogUtil.showSheetDialog(dialog, mainView);
    }

    /**
     * Receives one of "opt1" to "opt4", and only after an option was chosen.
     */
    public interface IQuizConfirmResponse {
        /**
         * submit quiz question with the selected option key
         *
         * @param selectedOption
         */
        void onSubmit(String selectedOption);
    }
}
