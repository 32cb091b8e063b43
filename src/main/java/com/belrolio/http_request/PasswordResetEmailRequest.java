/*
 * Asks the server to send a password reset email to the given address through an encrypted GET to
 * send_password_reset_email, run in the background by a SafeAsyncTask. sendResetPassword saves the
 * callback, calls onStartService and launches the task. sendRequest records the outcome in
 * response or error, and the task then calls onSuccess or onError and finally onFinally. While
 * task is non-null, later calls to sendResetPassword return without doing anything.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;

import org.json.simple.JSONObject;

public class PasswordResetEmailRequest {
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
	public SafeAsyncTask task = null;
	public IRequestResponse callback;

	public boolean sendRequest(String email, Context context){
		responseCode = -1;
		error = null;
		//init params
		params = RequestUtil.initDefaultParams(context);
		// The address is added as given, without StringUtil encoding.
		params.addReqParam("email",email);
		//encrypt
		CryptUtil.EncryptInfo encryptInfo = CryptUtil.encryptParam(params.getDataInput(),context);
		if (encryptInfo.dataEncodedStr != null) {
			RequestUtil.ReqObject result = RequestUtil.requestLibGET(RequestUtil.getLibBaseURL(context) + "/app_all/send_password_reset_email", encryptInfo, context);
			responseCode = result.respCode;
			JSONObject json = RequestUtil.extractJsonObject(result.bufferStr);
			// isSuccess weighs both the response code and the parsed body. A rejection goes to
			// parseErrorData along with the body and the default message.
			if (RequestUtil.isSuccess(responseCode, json)) {
				try {
					response = parseResponse(json);
					return true;
				}catch(Exception err){
					error = ErrorParseUtil.initErrorObject(responseCode,"Password Reset Failed.",err,params);
					return false;
				}
			}
			else {
				error = ErrorParseUtil.parseErrorData(responseCode, json, "Password Reset Failed.", params);
				return false;
			}
		}
		else{
			error = ErrorParseUtil.initErrorObject(responseCode,encryptInfo.errorMsg,null,params);
			return false;
		}
	}
	public ErrorParseUtil.ErrorObject resolveError(Exception err){
		// error is null here only when sendRequest never stored one, for example because an
		// exception escaped it. A generic error is then built from the last responseCode, which is
		// -1 if no reply arrived.
		if (this.error == null)
			this.error = ErrorParseUtil.initErrorObject(this.responseCode,"Password Reset Failed.",err,this.params);
		return this.error;
	}
	public SafeAsyncTask createTask(final String email, final Context context){
		return new SafeAsyncTask<Boolean>() {
			public Boolean call() { return sendRequest(email, context); }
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
				// Cleared before onFinally is forwarded, so the callback may start a new reset
				// from within onFinally.
				task = null;
				callback.onFinally();
			}
		};
	}

	public void sendResetPassword(String email,Context context, IRequestResponse callback){
		if (task != null)
			return;
		this.callback = callback;
		this.callback.onStartService();
		task = createTask(email,context);
		task.execute();
	}
	public static ResponseInfo parseResponse(JSONObject json){
		ResponseInfo response = new ResponseInfo();
		response.successMsg = ParseJsonUtil.extractString("success_msg", json);
		return response;
	}
}
