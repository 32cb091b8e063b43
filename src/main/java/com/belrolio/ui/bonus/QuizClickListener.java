/*
 * Handles a tap on a quiz card: marks the quiz as viewed in shared prefs the first time and
 * reloads the page, then opens the question dialog. A QuizSubmitListener made from this listener
 * carries its quiz and adapter into the grading request.
 */
package com.belrolio.ui.bonus;

import android.app.Activity;
import android.view.View;

import com.belrolio.localcache.LibSharedPrefBool;
import com.belrolio.model.QuizData;
import com.belrolio.utils_dialog.QuizQuestionDialogUtil;

public class QuizClickListener implements View.OnClickListener {

  public final QuizData quizData;
  public final BonusPageAdapter adapter;

  public QuizClickListener(BonusPageAdapter adapter, QuizData quizData) {
    this.adapter = adapter;
    this.quizData = quizData;
  }

  @Override
  public void onClick(View view) {
    // open up dynamic dialog to show the question

    // set card view to viewed, and refresh adapter as necessary
    final Activity a = adapter.activity;
    // The viewed flag is stored per quiz string id and cleared again when grading succeeds.
    boolean bViewed = LibSharedPrefBool.getBooleanFlag2(LibSharedPrefBool.BoolKey.PREFIX_QUIZ_STRID_VIEWED,
        quizData.quizStrId, a);
    if (!bViewed) {
      LibSharedPrefBool.setBooleanFlag2(LibSharedPrefBool.BoolKey.PREFIX_QUIZ_STRID_VIEWED, quizData.quizStrId,
          true, a);
      // Reloads without home refresh only on the first view, so the card can redraw as viewed.
      adapter.reloadBonusPageNoRefresh();
    }
    QuizQuestionDialogUtil.IQuizConfirmResponse confirmResponse = new QuizSubmitListener(this);

    // The dialog sends the chosen answer to the QuizSubmitListener.
    QuizQuestionDialogUtil.showQuizQuestion(quizData, confirmResponse, a);
  }


}
