/*
 * Updates the user's photo URL on the server. The URL is encoded, added to the default params,
 * encrypted and sent as a GET to change_photo, and the photo_url in the reply becomes the result.
 * changePhotoUrl keeps the callback, fires onStartService and runs a SafeAsyncTask whose call
 * performs sendRequest. The task then reports onSuccess with response or onError with
 * resolveError, and ends with onFinally. Each instance holds its own state, and its task field
 * blocks new requests until the running one finishes.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.model.MyJson;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;
import com.belrolio.util.StringUtil;

import org.json.simple.JSONObject;

public class PhotoUrlRequest {
	public static class ResponseInfo{
		public String photoUrl;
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

	public boolean sendRequest(String photoUrl, Context context){
		// Starts at -1 so any error built before a reply arrives, such as after a failed
		// encryption, carries that code.
		responseCode = -1;
		error = null;
		params = RequestUtil.initDefaultParams(context);
		String encPhotoUrl = StringUtil.encodeString(photoUrl);
		params.addReqParam("photo_url",encPhotoUrl);
		CryptUtil.EncryptInfo encryptInfo = CryptUtil.encryptParam(params.getDataInput(),context);
		if (encryptInfo.dataEncodedStr != null) {
			RequestUtil.ReqObject result = RequestUtil.requestLibGET(RequestUtil.getLibBaseURL(context) + "/app_all/change_photo", encryptInfo, context);
			responseCode = result.respCode;
			JSONObject json = RequestUtil.extractJsonObject(result.bufferStr);
			if (RequestUtil.isSuccess(responseCode, json)) {
				try {
					// The reply is wrapped in MyJson.MyJsonObject because parseResponse here takes
					// that type. Any exception from parsing is turned into an error carrying
					// "Photo change Failed.".
					response = parseResponse(new MyJson.MyJsonObject(json));//for photo_url
					return true;
				}catch(Exception err){
					error = ErrorParseUtil.initErrorObject(responseCode,"Photo change Failed.",err,params);
					return false;
				}
			}
			else {
				error = ErrorParseUtil.parseErrorData(responseCode, json, "Photo change Failed.", params);
				return false;
			}
		}
		else{
			error = ErrorParseUtil.initErrorObject(responseCode,encryptInfo.errorMsg,null,params);
			return false;
		}
	}
	public ErrorParseUtil.ErrorObject resolveError(Exception err){
		// Keeps an error stored by sendRequest. Only when there is none does it build one from
		// responseCode, err and the current params.
		if (error == null)
			error = ErrorParseUtil.initErrorObject(responseCode,"Photo change Failed.",err,params);
		return error;
	}
	public SafeAsyncTask createTask(final String photoUrl, final Context context){
		return new SafeAsyncTask<Boolean>() {
			public Boolean call() { return sendRequest(photoUrl, context); }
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

	public void changePhotoUrl(String photoUrl, Context context,IRequestResponse callback){
		// A call while the task runs returns at once, so its callback never receives
		// onStartService or any result.
		if (task != null)
			return;
		this.callback = callback;
		this.callback.onStartService();
		task = createTask(photoUrl,context);
		task.execute();
	}
	public ResponseInfo parseResponse(MyJson.MyJsonObject json){
		ResponseInfo response = new ResponseInfo();
		response.photoUrl = ParseJsonUtil.extractString("photo_url",json);
		return response;
	}
}
