/*
 * Sends the get-started request, optionally including branchRawData and adjustRawData, and returns
 * the referrer code and invite-dialog texts to an IRequestResponse callback. beginGetStarted saves
 * the callback, calls onStartService and executes a SafeAsyncTask. The task's call() runs
 * performGetStarted, which encodes and encrypts the parameters, issues a GET and fills
 * responseInfo or errorObject. The task's handlers route the outcome to onSuccess or onError, then
 * onFinally clears asyncTask. Unlike the email change request, it parses the body as a plain
 * JSONObject and uses isSuccess and parseErrorData.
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

public class GetStartedRequest
{
	public static interface IRequestResponse
	{
		public void onStartService();
		
		public void onSuccess(ResponseInfo responseInfo);

		public void onError(ErrorParseUtil.ErrorObject errorObject);
		
		public void onFinally();
	}
	
	public static class ResponseInfo
	{
		public String referrerCode;
		public String dialogInviteFlowTitle;
		public String dialogInviteFlowMsg;
		public String dialogInviteFlowPointsStr;
	}
	
	/**
	 * Holds the pending task, and while it is non-null, further beginGetStarted calls are ignored.
	 */
	public SafeAsyncTask asyncTask = null;
	public IRequestResponse callback;
	
	public ResponseInfo responseInfo;
	public ErrorParseUtil.ErrorObject errorObject;
	public RequestUtil.PopulateInfo requestInfo;
	public int responseCode;
	

	public GetStartedRequest()
	{
		super();
	}
	
	public void beginGetStarted(String branchRawData, String adjustRawData, Context ctxt, IRequestResponse callback)
	{
		// A duplicate start while a request is pending is dropped without notifying the new
		// callback.
		if (asyncTask != null)
			return;
		
		this.callback = callback;
		callback.onStartService();
		
		asyncTask = createTask(branchRawData, adjustRawData, ctxt);
		
		asyncTask.execute();
	}
	
	
	public final boolean performGetStarted(String branchRawData, String adjustRawData, Context ctxt)
	{
		// Reset first so a failure before the network call reports -1, and stale errors from an
		// earlier run are not returned by resolveError.
		responseCode = -1;
		errorObject = null;
			
		requestInfo = RequestUtil.initDefaultParams(ctxt);
		
		// A null value omits the parameter entirely, while a non-null value is passed through
		// StringUtil.encodeString before being added.
		if (branchRawData != null) {
			String newStr = StringUtil.encodeString(branchRawData);
			requestInfo.addReqParam("branch_raw_data", newStr);
		}
		
		if (adjustRawData != null) {
			String newStr = StringUtil.encodeString(adjustRawData);
			requestInfo.addReqParam("adjust_raw_data", newStr);
		}
		
		CryptUtil.EncryptInfo encryptInfo = CryptUtil.encryptParam(requestInfo.getDataInput(), ctxt);
		// When encryption yields no data, the request is not sent and the encryption message
		// becomes the error.
		if (encryptInfo.dataEncodedStr == null) {
			
			errorObject = ErrorParseUtil.initErrorObject(responseCode, encryptInfo.errorMsg, null, requestInfo);
			return false;
		}
		
		String fullUrlStr = RequestUtil.getLibBaseURL(ctxt) + "/app_all/get_started";
		RequestUtil.ReqObject reqRunner = RequestUtil.requestLibGET(fullUrlStr, encryptInfo, ctxt);
		
		responseCode = reqRunner.respCode;
		
		JSONObject jsObj = RequestUtil.extractJsonObject(reqRunner.bufferStr);
		
		
		// If this check fails, parseErrorData derives the error from the body and code, using the
		// fixed message as a fallback.
		if (RequestUtil.isSuccess(responseCode, jsObj)) {
			
			try {
			
					responseInfo = parseResponse(jsObj);
					
					return true;
			} catch (Exception e) {
				
				errorObject = ErrorParseUtil.initErrorObject(responseCode, "GetStarted failed", e, requestInfo);
				return false;
			}
		}
		else {
			errorObject = ErrorParseUtil.parseErrorData(responseCode, jsObj,
					"GetStarted failed", requestInfo);
			return false;
		}
		
	}
	
	/**
	 * Returns the error set during performGetStarted when present. Otherwise it builds one from
	 * the last responseCode and e, which is null when call() simply returned false.
	 */
	public final ErrorParseUtil.ErrorObject resolveError(Exception e) {
		
		if (errorObject == null) {
			errorObject = ErrorParseUtil.initErrorObject(responseCode, "GetStarted failed", e, requestInfo);
		}
		
		return errorObject;
	}
	
	public final SafeAsyncTask createTask(final String branchRawData, final String adjustRawData, final Context ctxt) {
		
		return (new SafeAsyncTask() {
			
			@Override
			public Boolean call() {
				
				return performGetStarted(branchRawData, adjustRawData, ctxt);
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
				
				// Reset before notifying the callback so the caller can begin a new request from
				// onFinally.
				asyncTask = null;
				callback.onFinally();
			}
		});
	}
	
	/**
	 * Static and free of side effects: it only copies four string fields into a fresh
	 * ResponseInfo, which performGetStarted then stores.
	 */
	public static ResponseInfo parseResponse(JSONObject jsObj)
	{
		ResponseInfo respInfo = new ResponseInfo();
		
		respInfo.referrerCode = ParseJsonUtil.extractString("referrer_code", jsObj);
		
		respInfo.dialogInviteFlowTitle = ParseJsonUtil.extractString("dialog_inviteflow_title", jsObj);
		respInfo.dialogInviteFlowMsg = ParseJsonUtil.extractString("dialog_inviteflow_msg", jsObj);
		respInfo.dialogInviteFlowPointsStr = ParseJsonUtil.extractString("dialog_inviteflow_points_str", jsObj);
		
		return respInfo;
	}
	
}
