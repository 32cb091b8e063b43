/*
 * Fetches catalog details for a list of chosen gift cards and returns the parsed choice list and a
 * PayPal email to an IRequestResponse callback. fetchGiftCardsSpecifics saves the callback, calls
 * onStartService and executes a SafeAsyncTask. The task's call() runs performCatalogDetail, which
 * joins the card ids into one comma-separated string, encodes and encrypts it, issues a GET and
 * fills responseInfo or errorObject. The task's handlers route the result to onSuccess or onError,
 * and onFinally clears asyncTask. parseResponse wraps the plain JSONObject in a MyJsonObject for
 * the parsers that read it.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.model.GiftCardChoiceData;
import com.belrolio.model.MyJson;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;
import com.belrolio.util.StringUtil;

import java.util.ArrayList;

import org.json.simple.JSONObject;

public class GiftCardCatalogDetailRequest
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
		public ArrayList<GiftCardChoiceData> gcChoiceList;
		public String paypalEmail;
	}
	
	/**
	 * Non-null while a fetch is pending, and fetchGiftCardsSpecifics ignores calls until onFinally
	 * resets it.
	 */
	public SafeAsyncTask asyncTask = null;
	public IRequestResponse callback;
	
	public ResponseInfo responseInfo;
	public ErrorParseUtil.ErrorObject errorObject;
	public RequestUtil.PopulateInfo requestInfo;
	public int responseCode;
	

	public GiftCardCatalogDetailRequest()
	{
		super();
	}
	
	public void fetchGiftCardsSpecifics(ArrayList<GiftCardChoiceData> giftCardChoices, IRequestResponse callback, Context ctxt)
	{
		// A second fetch during a pending one is dropped silently, without any callback events.
		if (asyncTask != null)
			return;
		
		this.callback = callback;
		callback.onStartService();
		
		asyncTask = createTask(giftCardChoices, ctxt);
		
		asyncTask.execute();
	}
	
	public final boolean performCatalogDetail(ArrayList<GiftCardChoiceData> giftCardChoices, Context ctxt)
	{
		// Reset at the start of each run so pre-network failures report -1, and resolveError sees
		// no error from a previous run.
		responseCode = -1;
		errorObject = null;
			
		 requestInfo = RequestUtil.initDefaultParams(ctxt);
		 
		 // The whole list travels as a single parameter: the ids are joined first, then the joined
		 // string is encoded as a unit.
		 String gcIds = joinGiftCardIds(giftCardChoices);
		 gcIds = StringUtil.encodeString(gcIds);
		 
		 requestInfo.addReqParam("giftcard_ids", gcIds);
		
		CryptUtil.EncryptInfo encryptInfo = CryptUtil.encryptParam(requestInfo.getDataInput(), ctxt);
		// On encryption failure, the request is skipped and the encryption message becomes the
		// error.
		if (encryptInfo.dataEncodedStr == null) {
			
			errorObject = ErrorParseUtil.initErrorObject(responseCode, encryptInfo.errorMsg, null, requestInfo);
			return false;
		}
		
		String fullUrlStr = RequestUtil.getLibBaseURL(ctxt) + "/app_all/giftcard_catalog_specifics";
		RequestUtil.ReqObject reqRunner = RequestUtil.requestLibGET(fullUrlStr, encryptInfo, ctxt);
		
		responseCode = reqRunner.respCode;
		
		JSONObject jsObj = RequestUtil.extractJsonObject(reqRunner.bufferStr);
		
		
		// When the check fails, parseErrorData builds the error from code and body, falling back
		// to "GiftCard fetch failed.".
		if (RequestUtil.isSuccess(responseCode, jsObj)) {
			
			try {
			
					responseInfo = parseResponse(jsObj);
					
					return true;
			} catch (Exception e) {
				
				errorObject = ErrorParseUtil.initErrorObject(responseCode, "GiftCard fetch failed.", e, requestInfo);
				return false;
			}
		}
		else {
			
			errorObject = ErrorParseUtil.parseErrorData(responseCode, jsObj,
					"GiftCard fetch failed.", requestInfo);
			return false;
		}
	}
	
	// Comma-separated list of the gift card ids
	public final String joinGiftCardIds(ArrayList<GiftCardChoiceData> allData)
	{
		// Starts empty, so an empty list produces "" and the parameter is still sent.
		String finalStr = "";
		
		for (int i = 0; i < allData.size(); i++)
		{
			GiftCardChoiceData gcChoice = allData.get(i);
			// Adds a comma after every id except the last. For example, ids 12, 7 and 30 give
			// "12,7,30", and a single id 12 gives "12".
			if (i < allData.size() - 1)
				finalStr += gcChoice.gcStrId + "," ;
			else finalStr += gcChoice.gcStrId;
		}
		
		return finalStr;
	}
	
	/**
	 * Keeps any error set by performCatalogDetail. It builds a generic one only when none exists,
	 * with e null when call() merely returned false.
	 */
	public final ErrorParseUtil.ErrorObject resolveError(Exception e) {
		
		if (errorObject == null) {
			errorObject = ErrorParseUtil.initErrorObject(responseCode, "GiftCard fetch failed.", e, requestInfo);
		}
		
		return errorObject;
	}
	
	public final SafeAsyncTask createTask(final ArrayList<GiftCardChoiceData> data, final Context ctxt) {
		
		return (new SafeAsyncTask() {
			
			@Override
			public Boolean call() {
				
				return performCatalogDetail(data, ctxt);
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
				
				// Cleared before notifying the callback so a new fetch may be started from
				// onFinally.
				asyncTask = null;
				callback.onFinally();
			}
		});
	}
	
	public static ResponseInfo parseResponse(JSONObject jsObj)
	{
		// GiftCardChoiceData.parseDataList and extractString are called here with a MyJsonObject,
		// so the raw JSONObject is wrapped first.
		MyJson.MyJsonObject jsonObj = new MyJson.MyJsonObject(jsObj);
		
		ResponseInfo info = new ResponseInfo();
		// The list is read from the gc_choice_array key, and any exception thrown here is caught
		// in performCatalogDetail and turned into an error.
		info.gcChoiceList = GiftCardChoiceData.parseDataList("gc_choice_array", jsonObj);
		info.paypalEmail = ParseJsonUtil.extractString("paypal_email", jsonObj);
		
		return info;
	}
	
	
}
