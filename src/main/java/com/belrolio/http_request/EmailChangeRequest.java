/*
 * Changes the user's email on the server and reports the outcome through an IRequestResponse
 * callback. changeEmail saves the callback, calls onStartService and executes a SafeAsyncTask. The
 * task's call() runs performEmailChange, which builds the default parameters plus the email,
 * encrypts them and issues a GET. That method sets either responseInfo or errorObject. The task's
 * handlers then pass responseInfo to onSuccess, or the result of resolveError to onError.
 * onFinally clears asyncTask so that a new request can start.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.localcache.GlobalVar;
import com.belrolio.model.MyJson;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;

public class EmailChangeRequest
{
	public RequestUtil.PopulateInfo requestInfo;
	
	public static interface IRequestResponse
	{
		public void onStartService();
		
		public void onSuccess(ResponseInfo responseInfo);

		public void onError(ErrorParseUtil.ErrorObject errorObject);
		
		public void onFinally();
	}
	
	public static class ResponseInfo
	{
		public String successMsg;
	}
	
	/**
	 * Non-null from the moment changeEmail creates the task until the task's onFinally resets it,
	 * so it doubles as the "request in flight" flag.
	 */
	public SafeAsyncTask asyncTask = null;
	public IRequestResponse callback;
	
	public ResponseInfo responseInfo;
	public ErrorParseUtil.ErrorObject errorObject;
	public int responseCode;
	

	public EmailChangeRequest()
	{
		super();
	}
	
	public void changeEmail(String emailStr, IRequestResponse callback, Context ctxt)
	{
		// A call made while a task is pending returns silently, and its callback receives no event
		// at all.
		if (asyncTask != null)
			return;
		
		// Stored on the instance because the task's handlers read this field rather than the
		// argument.
		this.callback = callback;
		callback.onStartService();
		
		asyncTask = createTask(emailStr, ctxt);
		asyncTask.execute();
	}
	
	public final boolean performEmailChange(String emailStr, Context ctxt)
	{
		// Reset on every run so that a failure before the GET reports -1, and resolveError never
		// reuses an error left over from an earlier run.
		responseCode = -1;
		errorObject = null;
			
		 requestInfo = RequestUtil.initDefaultParams(ctxt);
		 requestInfo.addReqParam("email", emailStr);
		
		CryptUtil.EncryptInfo encryptInfo = CryptUtil.encryptParam(requestInfo.getDataInput(), ctxt);
		// A null encoded string means encryption failed, so the request is never sent and the
		// error carries the encryption message with code -1.
		if (encryptInfo.dataEncodedStr == null) {
			
			errorObject = ErrorParseUtil.initErrorObject(responseCode, encryptInfo.errorMsg, null, requestInfo);
			return false;
		}
		
		String fullUrlStr = RequestUtil.getLibBaseURL(ctxt) + "/app_all/email_change";
		RequestUtil.ReqObject reqRunner = RequestUtil.requestLibGET(fullUrlStr, encryptInfo, ctxt);
		
		responseCode = reqRunner.respCode;
		
		MyJson.MyJsonObject jsObj = RequestUtil.extractMyJsonObject(reqRunner.bufferStr);
		
		
		// Success is judged from both the HTTP code and the parsed body. Otherwise parseErrorData2
		// builds the error from the body, falling back to the fixed message.
		if (RequestUtil.isSuccess2(responseCode, jsObj)) {
			
			try {
			
					responseInfo = parseResponse(jsObj);
					
					return true;
			} catch (Exception e) {
				
				// A parse failure on an otherwise successful response is still reported as a
				// failure, with the exception attached.
				errorObject = ErrorParseUtil.initErrorObject(responseCode, "Email change Failed.", e, requestInfo);
				return false;
			}
		}
		else {
			errorObject = ErrorParseUtil.parseErrorData2(responseCode, jsObj,
					"Email change Failed.", requestInfo);
			return false;
		}
		
	}
	
	/**
	 * Prefers the specific error recorded by performEmailChange. It only builds a generic one when
	 * none exists, for example when call() threw before setting errorObject, so e may be null.
	 */
	public final ErrorParseUtil.ErrorObject resolveError(Exception e) {
		
		if (errorObject == null) {
			errorObject = ErrorParseUtil.initErrorObject(responseCode, "Email change Failed.", e, requestInfo);
		}
		
		return errorObject;
	}
	
	public final SafeAsyncTask createTask(final String emailStr, final Context ctxt) {
		
		return (new SafeAsyncTask() {
			
			@Override
			public Boolean call() {
				
				return performEmailChange(emailStr, ctxt);
			}
			
			@Override
			public void onSuccess(Object theResponse) {
				
				handleResult((Boolean) theResponse);
			}
			
			public void handleResult(Boolean theResponse) {
				
				if (theResponse) {
					callback.onSuccess(responseInfo);
				}
				else {
					callback.onError(resolveError(null));
				}
			}
			
			@Override
			public void onException(Exception e) {
				
				callback.onError(resolveError(e));
			}
			
			@Override
			public void onFinally() {
				
				// Cleared before the callback runs so that onFinally may start another change
				// request.
				asyncTask = null;
				callback.onFinally();
			}
		});
	}
	
	public final ResponseInfo parseResponse(MyJson.MyJsonObject jsObj)
	{
		ResponseInfo info = new ResponseInfo();
		
		// Overwrites the globally cached user email with the server's value whenever a successful
		// response is parsed.
		GlobalVar.sUserEmail = ParseJsonUtil.extractString("user_email", jsObj);
		info.successMsg = ParseJsonUtil.extractString("success_msg", jsObj);
		
		
		return info;
	}
	
	
	
}
