/*
 * Archives one received gift card on the server by its card id and reports the server's success
 * message through an IRequestResponse callback. beginArchive saves the callback, calls
 * onStartService and executes a SafeAsyncTask. The task's call() runs performArchive, which sends
 * an encrypted GET and fills responseInfo or errorObject. The task's handlers pass the outcome to
 * onSuccess or onError, and onFinally clears asyncTask so another archive can start.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.model.GiftCardReceivedData;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;

import org.json.simple.JSONObject;

public class GiftCardArchiveRequest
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
		public String archiveSuccessMsg;
	}
	
	/**
	 * Non-null only between beginArchive and the task's onFinally, and it blocks overlapping
	 * archive requests.
	 */
	public SafeAsyncTask asyncTask = null;
	public IRequestResponse callback;
	
	public ResponseInfo responseInfo;
	public ErrorParseUtil.ErrorObject errorObject;
	public int responseCode;
	

	public GiftCardArchiveRequest()
	{
		super();
	}
	
	public void beginArchive(GiftCardReceivedData codeData, Context ctxt, IRequestResponse callback)
	{
		// Calls made while an archive is pending are ignored, and their callback never hears back.
		if (asyncTask != null)
			return;
		
		this.callback = callback;
		callback.onStartService();
		
		asyncTask = createTask(codeData, ctxt);
		
		asyncTask.execute();
	}
	
	
	public final boolean performArchive(GiftCardReceivedData codeData, Context ctxt)
	{
		// Reset per run so early failures report code -1, and an old error cannot leak into
		// resolveError.
		responseCode = -1;
		errorObject = null;
			
		 requestInfo = RequestUtil.initDefaultParams(ctxt);
		 // codeData must be non-null because its cardId is read here. It is the only parameter
		 // added beyond the defaults.
		 requestInfo.addReqParam("card_id", codeData.cardId);
		
		CryptUtil.EncryptInfo encryptInfo = CryptUtil.encryptParam(requestInfo.getDataInput(), ctxt);
		// Missing encoded data means encryption failed, so the error uses the encryption message
		// and no request is made.
		if (encryptInfo.dataEncodedStr == null) {
			
			errorObject = ErrorParseUtil.initErrorObject(responseCode, encryptInfo.errorMsg, null, requestInfo);
			return false;
		}
		
		String fullUrlStr = RequestUtil.getLibBaseURL(ctxt) + "/app_all/archive_card";
		RequestUtil.ReqObject reqRunner = RequestUtil.requestLibGET(fullUrlStr, encryptInfo, ctxt);
		
		responseCode = reqRunner.respCode;
		
		JSONObject jsObj = RequestUtil.extractJsonObject(reqRunner.bufferStr);
		
		
		// A failed check sends the body to parseErrorData, with "Archive failed." as the fallback
		// message.
		if (RequestUtil.isSuccess(responseCode, jsObj)) {
			
			try {
			
					responseInfo = parseResponse(jsObj);
					
					return true;
			} catch (Exception e) {
				
				errorObject = ErrorParseUtil.initErrorObject(responseCode, "Archive failed.", e, requestInfo);
				return false;
			}
		}
		else {
			errorObject = ErrorParseUtil.parseErrorData(responseCode, jsObj,
					"Archive failed.", requestInfo);
			return false;
		}
		
	}
	
	/**
	 * Returns the error recorded during performArchive if there is one. Otherwise it creates a
	 * generic one from responseCode and e, which is null when call() returned false.
	 */
	public final ErrorParseUtil.ErrorObject resolveError(Exception e) {
		
		if (errorObject == null) {
			errorObject = ErrorParseUtil.initErrorObject(responseCode, "Archive failed.", e, requestInfo);
		}
		
		return errorObject;
	}
	
	public final SafeAsyncTask createTask(final GiftCardReceivedData codeData, final Context ctxt) {
		
		return (new SafeAsyncTask() {
			
			@Override
			public Boolean call() {
				
				return performArchive(codeData, ctxt);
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
				
				// Cleared before the callback so that onFinally can immediately start another
				// archive.
				asyncTask = null;
				callback.onFinally();
			}
		});
	}
	
	/**
	 * Static: it reads only archive_success_msg into a new ResponseInfo and leaves shared state
	 * untouched.
	 */
	public static ResponseInfo parseResponse(JSONObject jsObj)
	{
		ResponseInfo info = new ResponseInfo();
		
			info.archiveSuccessMsg = ParseJsonUtil.extractString("archive_success_msg", jsObj);
		
		return info;
	}
	
	
	
}
