/*
 * Prechecks a click on a general item. The general id, its JSON data string and, when present, a
 * session id are encrypted and sent as a GET to precheck_general_click, and the weblink_url of a
 * successful reply is returned. All state is static behind a private constructor, so one callback,
 * response, error and running task are shared process-wide. startPrecheckGeneralClick stores the
 * callback, signals onStartService and starts a SafeAsyncTask whose call runs sendRequest through
 * invokeSendRequest. Its onSuccess reports getResponse() or resolveErrorFor(null), and its
 * onFinally clears task through setTask(null) before forwarding onFinally.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;

import org.json.simple.JSONObject;

public class PrecheckGeneralClickRequest {

	private PrecheckGeneralClickRequest(){};

	public static class ResponseInfo{
		public String webLinkUrl;
	}
	public interface IRequestResponse{
		void onStartService();
		void onSuccess(ResponseInfo response);
		void onError(ErrorParseUtil.ErrorObject errorObject);
		void onFinally();
	}
	public static IRequestResponse callback;
	public static RequestUtil.PopulateInfo params;
	public static int responseCode;
	public static ErrorParseUtil.ErrorObject error;
	public static ResponseInfo response;
	/**
	 * Non-null while a precheck is running. It is assigned before execute so the guard applies at
	 * once.
	 */
	public static SafeAsyncTask task;
	public static boolean invokeSendRequest(String generalId, String jsonDataStr, String sessionId, Context context){
		return sendRequest(generalId,jsonDataStr,sessionId,context);
	}
	public static ErrorParseUtil.ErrorObject resolveErrorFor(Exception err){
		return resolveError(err);
	}
	public static IRequestResponse getCallback(){
		return callback;
	}
	public static ResponseInfo getResponse(){
		return response;
	}
	public static SafeAsyncTask setTask(SafeAsyncTask t){
		task = t;
		return t;
	}
	public static boolean sendRequest(String generalId, String jsonDataStr, String sessionId, Context context){
		// Both fields are shared statics, so they are cleared first. If no reply arrives,
		// responseCode stays -1 in any error built later.
		responseCode = -1;
		error = null;
		//init params
		params = RequestUtil.initDefaultParams(context);
		params.addReqParam("general_id",generalId);
		params.addReqParam("general_json_data_str",jsonDataStr);
		// Without a session id, fennoren_session_id is left out; the other two parameters are
		// added as given.
		if (sessionId != null)
			params.addReqParam("fennoren_session_id",sessionId);
		//encrypt
		CryptUtil.EncryptInfo encryptInfo = CryptUtil.encryptParam(params.getDataInput(),context);
		if (encryptInfo.dataEncodedStr != null) {
			RequestUtil.ReqObject result = RequestUtil.requestLibGET(RequestUtil.getLibBaseURL(context) + "/app_all/precheck_general_click", encryptInfo, context);
			responseCode = result.respCode;
			JSONObject json = RequestUtil.extractJsonObject(result.bufferStr);
			if (RequestUtil.isSuccess(responseCode, json)) {
				try {
					response = parseResponse(json);
					return true;
				}catch(Exception err){
					error = ErrorParseUtil.initErrorObject(responseCode,"Precheck General click Failed.",err,params);
					return false;
				}
			}
			else {
				error = ErrorParseUtil.parseErrorData(responseCode, json, "Precheck General click Failed.", params);
				return false;
			}
		}
		else{
			error = ErrorParseUtil.initErrorObject(responseCode,encryptInfo.errorMsg,null,params);
			return false;
		}
	}
	public static ErrorParseUtil.ErrorObject resolveError(Exception err){
		// Returns what sendRequest stored, if anything. Otherwise, as when an exception escaped
		// sendRequest, it builds a generic "Precheck General click Failed." error from err.
		if (error == null)
			error = ErrorParseUtil.initErrorObject(responseCode,"Precheck General click Failed.",err,params);
		return error;
	}
	public static SafeAsyncTask createTask(final String generalId, final String jsonDataStr, final String sessionId, final Context context){
		return new SafeAsyncTask<Boolean>() {
			public Boolean call() { return invokeSendRequest(generalId, jsonDataStr, sessionId,  context); }
			@Override
			public void onSuccess(Boolean result) {
				if (result)
					getCallback().onSuccess(getResponse());
				else
					getCallback().onError(resolveErrorFor(null));
			}
			@Override
			public void onException(Exception e) {
				getCallback().onError(resolveErrorFor(e));
			}
			@Override
			public void onFinally() {
				// Cleared before the callback's onFinally so the callback can start another
				// precheck from there.
				setTask(null);
				getCallback().onFinally();
			}
		};
	}
	public static ResponseInfo parseResponse(JSONObject json){
		ResponseInfo response = new ResponseInfo();
		// Any exception thrown here is caught in sendRequest and reported as an error instead of a
		// response.
		response.webLinkUrl = ParseJsonUtil.extractString("weblink_url",json);
		return response;
	}
	public static void startPrecheckGeneralClick(String generalId, String generalJsonDataStr, String sessionId, Context context,IRequestResponse requestResponseCallback){
		// A call made while a precheck runs is dropped, and requestResponseCallback is never invoked.
		if (task != null)
			return;
		callback = requestResponseCallback;
		callback.onStartService();
		task = createTask(generalId,generalJsonDataStr,sessionId,context);
		task.execute();
	}
}
