/*
 * Changes the account password through one encrypted GET to the password_change endpoint, run by a
 * SafeAsyncTask. setPassword stores the callback, fires onStartService and starts the task. The
 * task's call runs sendRequest, which leaves its outcome in the response or error field; the
 * task's onSuccess then reports onSuccess or onError, followed by onFinally. The task field works
 * as a busy flag: it is set before execution and cleared in onFinally, so an instance runs at most
 * one request at a time.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;
import com.belrolio.util.StringUtil;

import org.json.simple.JSONObject;

public class PasswordChangeRequest {
	public static class ResponseInfo{
		public String successMsg;
	}
	public interface IRequestResponse{
		void onStartService();
		void onSuccess(ResponseInfo response);
		void onError(ErrorParseUtil.ErrorObject errorObject);
		void onFinally();
	}
	public int responseCode;
	public RequestUtil.PopulateInfo params;
	public ErrorParseUtil.ErrorObject error;
	public ResponseInfo response;
	/**
	 * Non-null while a request runs; setPassword ignores calls until the task's onFinally resets
	 * it.
	 */
	public SafeAsyncTask task = null;
	public IRequestResponse callback;

	public boolean sendRequest(String newPassword, Context context){
		// Reset first so no stale error from an earlier call survives. If encryption fails,
		// responseCode stays -1 and the error carries encryptInfo.errorMsg.
		responseCode = -1;
		error = null;
		//init params
		params = RequestUtil.initDefaultParams(context);
		String encNewPassword = StringUtil.encodeString(newPassword);
		// When encoding yields null, new_pad is omitted and the request is still sent.
		if (encNewPassword != null)
			params.addReqParam("new_pad",encNewPassword);
		//encrypt
		CryptUtil.EncryptInfo encryptInfo = CryptUtil.encryptParam(params.getDataInput(),context);
		if (encryptInfo.dataEncodedStr != null) {
			RequestUtil.ReqObject result = RequestUtil.requestLibGET(RequestUtil.getLibBaseURL(context) + "/app_all/password_change", encryptInfo, context);
			responseCode = result.respCode;
			JSONObject json = RequestUtil.extractJsonObject(result.bufferStr);
			if (RequestUtil.isSuccess(responseCode, json)) {
				try {
					response = parseResponse(json);
					return true;
				}catch(Exception err){
					error = ErrorParseUtil.initErrorObject(responseCode,"Password setting failed.",err,params);
					return false;
				}
			}
			else {
				error = ErrorParseUtil.parseErrorData(responseCode, json, "Password setting failed.", params);
				return false;
			}
		}
		else{
			error = ErrorParseUtil.initErrorObject(responseCode,encryptInfo.errorMsg,null,params);
			return false;
		}
	}
	public ErrorParseUtil.ErrorObject resolveError(Exception err){
		// Returns the error sendRequest stored. Only when there is none, such as after an
		// exception thrown before one was set, does it build the generic message from responseCode
		// and err.
		if (this.error == null)
			this.error = ErrorParseUtil.initErrorObject(this.responseCode,"Password setting failed.",err,this.params);
		return this.error;
	}
	public SafeAsyncTask createTask(final String newPassword, final Context context){
		return new SafeAsyncTask<Boolean>() {
			public Boolean call() { return sendRequest(newPassword, context); }
			@Override
			public void onSuccess(Boolean result) {
				if (result)
					callback.onSuccess(response);
				else
					callback.onError(resolveError(null));
			}
			@Override
			public void onException(Exception e) {
				callback.onError(resolveError(e));
			}
			@Override
			public void onFinally() {
				task = null;
				callback.onFinally();
			}
		};
	}

	public void setPassword(String newPassword, IRequestResponse callback, Context context){
		if (task != null)
			return;
		// The callback is stored before the task starts because the task's handlers read this
		// field when they report.
		this.callback = callback;
		this.callback.onStartService();
		task = createTask(newPassword,context);
		task.execute();
	}
	public static ResponseInfo parseResponse(JSONObject json){
		ResponseInfo response = new ResponseInfo();
		response.successMsg = ParseJsonUtil.extractString("success_msg", json);
		return response;
	}
}
