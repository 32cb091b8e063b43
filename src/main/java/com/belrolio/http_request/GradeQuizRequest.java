/*
 * Sends a quiz answer to the server and reports the grading result through a callback.
 * startGradeQuiz stores the callback, calls onStartService and runs a SafeAsyncTask whose call()
 * invokes submitAnswer. That method adds the quiz id and answer to the default parameters,
 * encrypts them, makes a GET request, and then either fills responseInfo or sets errorObject. The
 * task hooks pass responseInfo to onSuccess or an error object to onError. onFinally clears
 * asyncTask so a new request can start.
 */
package com.belrolio.http_request;

import android.app.Activity;
import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.model.MyJson;
import com.belrolio.model.NewRewardNotice;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;

import java.util.ArrayList;

import org.json.simple.JSONObject;

public class GradeQuizRequest {
	
	public static class ResponseInfo {
		public MyJson.MyJsonObject userJsonInfo;
		public boolean isQuizCorrect;
		public String dialogTitle;
		public String dialogMsg;
		public String dialogPointsStr;
		public ArrayList<NewRewardNotice> newRewardList;
	}
	
	/**
	 * Non-null while a request is pending, which makes startGradeQuiz ignore further calls.
	 */
	public SafeAsyncTask asyncTask = null;
	public RequestUtil.PopulateInfo populateInfo;
	public int responseCode;
	public IRequestResponse callback;
	public ResponseInfo responseInfo;
	public ErrorParseUtil.ErrorObject errorObject;

	public static interface IRequestResponse {
		public void onStartService();
		public void onSuccess(ResponseInfo responseInfo);
		public void onFinally();
		public void onError(ErrorParseUtil.ErrorObject errorObject);
	}
	
	public static ResponseInfo parseResponse(JSONObject respJsonObj) {
		ResponseInfo responseInfo = new ResponseInfo();
		
		responseInfo.userJsonInfo = ParseJsonUtil.getMyJsonObject("user_info", respJsonObj);
		// When "quiz_is_correct" is absent, false is passed as the fallback value.
		responseInfo.isQuizCorrect = ParseJsonUtil.extractBoolean("quiz_is_correct", false, respJsonObj);
		responseInfo.newRewardList = NewRewardNotice.extractNewRewardsList("new_reward_notice_array", respJsonObj);
		responseInfo.dialogTitle = ParseJsonUtil.extractString("dialog_title", respJsonObj);
		responseInfo.dialogMsg = ParseJsonUtil.extractString("dialog_msg", respJsonObj);
		responseInfo.dialogPointsStr = ParseJsonUtil.extractString("dialog_points_str", respJsonObj);
		
		return responseInfo;
	}

	/**
	 * Returns true only when the response is successful and parses. Each false path sets
	 * errorObject first.
	 */
	public final boolean submitAnswer(String quizId, String selectionAnswer, Context context) {
		// Reset so that a failed encryption reports -1 and a stale error from an earlier run is
		// not reused by ensureErrorObject.
		responseCode = -1;
		errorObject = null;
		populateInfo = RequestUtil.initDefaultParams(context);
		populateInfo.addReqParam("quiz_strid", quizId);
		populateInfo.addReqParam("quiz_selection_answer", selectionAnswer);
		
		CryptUtil.EncryptInfo encryptInfo = CryptUtil.encryptParam(populateInfo.getDataInput(), context);
		// A null encoded string means encryption failed, so no request is sent and the encryptor's
		// message is recorded.
		if (encryptInfo.dataEncodedStr == null) {
			errorObject = ErrorParseUtil.initErrorObject(responseCode,
					encryptInfo.errorMsg, null, populateInfo);
			return false;
		}
		
		String url = RequestUtil.getLibBaseURL(context) + "/app_all/grade_quiz";
		RequestUtil.ReqObject reqObject = RequestUtil.requestLibGET(url, encryptInfo, context);
		responseCode = reqObject.respCode;
		
		JSONObject respJsonObj = RequestUtil.extractJsonObject(reqObject.bufferStr);
		if (RequestUtil.isSuccess(responseCode, respJsonObj)) {
			// Catching here turns a malformed success body into an error result instead of a task
			// exception.
			try {
				responseInfo = parseResponse(respJsonObj);
				return true;
			} catch (Exception e) {
				errorObject = ErrorParseUtil.initErrorObject(responseCode,
						"Quiz failed.", e, populateInfo);
			}
		} else {
			errorObject = ErrorParseUtil.parseErrorData(responseCode,
					respJsonObj, "Quiz failed.", populateInfo);
		}
		
		return false;
	}
	
	/**
	 * Keeps any specific error that submitAnswer recorded and builds the generic "Quiz failed."
	 * error only when none exists.
	 */
	public final ErrorParseUtil.ErrorObject ensureErrorObject(Exception e) {
		if (errorObject == null) {
			errorObject = ErrorParseUtil.initErrorObject(responseCode,
					"Quiz failed.", e, populateInfo);
		}
		return errorObject;
	}
	
	public final SafeAsyncTask createTask(final String quizId, final String selectionAnswer, final Activity activity) {
		return new SafeAsyncTask<Boolean>(){
			@Override
			public Boolean call() {
				return submitAnswer(quizId, selectionAnswer, activity);
			}
			@Override
			public void onException(Exception e) {
				callback.onError(ensureErrorObject(e));
			}
			@Override
			public void onSuccess(Boolean success) {
				if (success) {
					callback.onSuccess(responseInfo);
				} else {
					callback.onError(ensureErrorObject(null));
				}
			}
			@Override
			public void onFinally() {
				// Cleared before the callback runs, so callback.onFinally can start a new request
				// without hitting the guard in startGradeQuiz.
				asyncTask = null;
				callback.onFinally();
			}
		};
	}
	
	public void startGradeQuiz(String quizId, String selectionAnswer, Activity activity, IRequestResponse callback) {
		// A second call during a pending task does nothing: its callback is not stored and
		// onStartService is not called.
		if (asyncTask != null) return;
		
		this.callback = callback;
		
		callback.onStartService();
		asyncTask = createTask(quizId, selectionAnswer, activity);
		asyncTask.execute();
	}
	
}
