/*
 * Saves the user's PayPal email on the server with an encrypted GET to set_paypal_email and
 * returns the address parsed from the reply. All state is static and the constructor is private,
 * so the whole process shares one callback, one result and one running task. setPayPalEmail
 * records the callback, signals onStartService and starts a SafeAsyncTask whose call runs
 * sendRequest. The task's onSuccess hands the boolean to notifyResult, which reports onSuccess or
 * onError, and its onFinally clears task before passing onFinally on. invokeSendRequest,
 * resolveErrorFor, getCallback, handleResult and setTask only forward to other members.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.model.MyJson;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;

import org.json.simple.JSONObject;

public class PayPalEmailRequest {

	private PayPalEmailRequest(){};

	public static class ResponseInfo{
		public String paypalEmail;
	}
	public interface IRequestResponse{
		void onStartService();
		void onSuccess(ResponseInfo response);
		void onError(ErrorParseUtil.ErrorObject errorObject);
		void onFinally();
	}
	/**
	 * Replaced on each accepted setPayPalEmail call. The task reads it when it reports, so it must
	 * be set before execute.
	 */
	public static IRequestResponse callback;
	public static RequestUtil.PopulateInfo params;
	public static int responseCode;
	public static ErrorParseUtil.ErrorObject error;
	public static ResponseInfo response;
	/**
	 * Busy flag for the whole process, cleared through setTask(null) in the task's onFinally.
	 */
	public static SafeAsyncTask task;
	public static boolean invokeSendRequest(String paypalEmail, Context context){
		return sendRequest(paypalEmail,context);
	}
	public static ErrorParseUtil.ErrorObject resolveErrorFor(Exception err){
		return resolveError(err);
	}
	public static IRequestResponse getCallback(){
		return callback;
	}
	public static void handleResult(boolean result){
		notifyResult(result);
	}
	public static SafeAsyncTask setTask(SafeAsyncTask t){
		task = t;
		return t;
	}
	public static boolean sendRequest(String paypalEmail,Context context){
		// These shared fields are reset first so an error from a previous run does not leak into
		// this one. If encryption fails, the error is built with responseCode still -1.
		responseCode = -1;
		error = null;
		params = RequestUtil.initDefaultParams(context);
		params.addReqParam("paypal_email",paypalEmail);
		//encrypt
		CryptUtil.EncryptInfo encryptInfo = CryptUtil.encryptParam(params.getDataInput(),context);
		if (encryptInfo.dataEncodedStr != null) {
			RequestUtil.ReqObject result = RequestUtil.requestLibGET(RequestUtil.getLibBaseURL(context) + "/app_all/set_paypal_email", encryptInfo, context);
			responseCode = result.respCode;
			JSONObject json = RequestUtil.extractJsonObject(result.bufferStr);
			if (RequestUtil.isSuccess(responseCode, json)) {
				try {
					response = parseResponse(json);
					return true;
				}catch(Exception err){
					error = ErrorParseUtil.initErrorObject(responseCode,"PayPal Email failed.",err,params);
					return false;
				}
			}
			else {
				error = ErrorParseUtil.parseErrorData(responseCode, json, "PayPal Email failed.", params);
				return false;
			}
		}
		else{
			error = ErrorParseUtil.initErrorObject(responseCode,encryptInfo.errorMsg,null,params);
			return false;
		}
	}
	public static ErrorParseUtil.ErrorObject resolveError(Exception err){
		if (error == null)
			error = ErrorParseUtil.initErrorObject(responseCode,"PayPal Email failed.",err,params);
		return error;
	}
	public static SafeAsyncTask createTask(final String paypalEmail, final Context context){
		return new SafeAsyncTask<Boolean>() {
			public Boolean call() { return invokeSendRequest(paypalEmail, context); }
			@Override
			public void onSuccess(Boolean result) { handleResult(result);}
			@Override
			public void onException(Exception e) {
				getCallback().onError(resolveErrorFor(e));
			}
			@Override
			public void onFinally() {
				setTask(null);
				getCallback().onFinally();
			}
		};
	}
	public static void notifyResult(boolean success){
		if (success)
			callback.onSuccess(response);
		else
			callback.onError(resolveError(null));
	}
	public static ResponseInfo parseResponse(JSONObject jsonObj){
		// The raw object is wrapped in MyJson.MyJsonObject before paypal_email is extracted. An
		// exception here is caught in sendRequest and becomes an error with "PayPal Email
		// failed.".
		MyJson.MyJsonObject json = new MyJson.MyJsonObject(jsonObj);
		ResponseInfo response = new ResponseInfo();
		response.paypalEmail = ParseJsonUtil.extractString("paypal_email",json);
		return response;
	}
	public static void setPayPalEmail(String paypalEmail, Context context, IRequestResponse requestResponseCallback){
		// Any call made while a task is running is dropped without notifying requestResponseCallback.
		if (task != null)
			return;
		callback = requestResponseCallback;
		callback.onStartService();
		task = createTask(paypalEmail,context);
		task.execute();
	}


	
}
