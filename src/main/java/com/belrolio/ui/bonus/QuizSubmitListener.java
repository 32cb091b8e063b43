/*
 * Sends the answer picked in the quiz dialog for grading, using the quiz and adapter held by the
 * QuizClickListener that opened it. The adapter builds the response handler, so a graded quiz is
 * removed from that adapter's list.
 */
package com.belrolio.ui.bonus;

import com.belrolio.http_request.GradeQuizRequest;
import com.belrolio.utils_dialog.QuizQuestionDialogUtil;

public class QuizSubmitListener implements QuizQuestionDialogUtil.IQuizConfirmResponse {

  public final QuizClickListener clickListener;

  public QuizSubmitListener(QuizClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @Override
  public void onSubmit(String answerIndexStr) {

    // grade the submitted answer
    GradeQuizRequest quizRequest = new GradeQuizRequest();
    String quizId = clickListener.quizData.quizStrId;
    quizRequest.startGradeQuiz(quizId, answerIndexStr, clickListener.adapter.activity,
        clickListener.adapter.createQuizGradeResponse(clickListener.quizData));
  }
}
