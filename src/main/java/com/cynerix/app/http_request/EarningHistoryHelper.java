/*
 * Fetches one page of a customer's earning history on a background task, shows a progress dialog
 * while it runs, and passes the entries to a caller-supplied callback. initStartTask creates an
 * EarningHistoryTask whose call runs requestHistory. requestHistory fills the entries and errorMsg
 * fields, and notifyResult reads them from the task's onSuccess or onException. onFinally hides
 * the dialog and clears the task field, which lets the next initStartTask begin. A successful
 * response also refreshes the stored account info and the saved badge list.
 */
package com.cynerix.app.http_request;

import android.app.Activity;
import android.app.ProgressDialog;

import com.cynerix.app.R;
import com.cynerix.app.crypt.CryptUtil;
import com.cynerix.app.localcache.preference.SharedPrefUtil;
import com.cynerix.app.model.EarningHistoryEntryData;
import com.cynerix.app.model.ResponseData;
import com.cynerix.app.model.UserBadge;
import com.cynerix.app.util.EarningHistoryUtil;
import com.cynerix.app.util.LocStringUtil;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.SafeAsyncTask;
import com.cynerix.app.util.ServiceUtil;
import com.cynerix.app.util.Strings;
import com.cynerix.app.util.ViewUtil;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class EarningHistoryHelper {

  private Activity   activity;

  private SafeAsyncTask<Boolean>          task;
  private IEarninigHistoryResponse        callback;
  private ProgressDialog                  progressDialog;

  private String                          errorMsg;
  private ArrayList<EarningHistoryEntryData> entries;


  /**
   * Static accessors that EarningHistoryTask uses to read and change this helper's private state.
   */
  public static Activity getActivity(EarningHistoryHelper helper) {
    return helper.activity;
  }

  /**
   * Returns the task it was given; onFinally passes null here to mark that no request is running.
   */
  public static SafeAsyncTask setTask(EarningHistoryHelper helper, SafeAsyncTask task) {
    helper.task = task;
    return task;
  }

  public static boolean doRequestHistory(EarningHistoryHelper helper, Activity act, int customerId, int page) {
    return helper.requestHistory(act, customerId, page);
  }

  public static ProgressDialog getProgressDialog(EarningHistoryHelper helper) {
    return helper.progressDialog;
  }

  /**
   * The dialog is built once with the loading message and is reused for every run of this helper.
   */
  public EarningHistoryHelper(Activity activity, IEarninigHistoryResponse callback) {
    this.activity = activity;
    this.task = null;
    
    this.callback = callback;
    this.progressDialog = ViewUtil.initProgressDialog(activity);
    progressDialog.setMessage(activity.getString(R.string.process_loading));
  }
  
  
  /**
   * Calls are ignored while a task is set, and the task is cleared only in onFinally. The dialog
   * and onStartService come before execute, so the caller sees the start before any result.
   */
  public void initStartTask(int customerId, int page) {
    if(task != null) return;
    
    
    task = new EarningHistoryTask(this, customerId, page);
    
    ViewUtil.safeShowProgress(progressDialog);
    
    callback.onStartService();
    
    task.execute();
  }

  /**
   * Clears the last run's results so a stale entry list or error message is never reported again.
   */
  public void init() {
    this.errorMsg = null;
    entries = null;
  }
  
  /**
   * Sends userId and page as an encrypted GET to /activity_p. Returns true only when isError does
   * not flag the response, resp.ok() holds, the payload decrypts and parses, and it contains a
   * userAll object.
   */
  private boolean requestHistory(Activity act, int customerId, int page) {
    init();
    Map<String, String> params = new HashMap<String, String>();
    params.put("userId",  Integer.toString(customerId));
    params.put("page",    Integer.toString(page));
    
    CryptUtil.EncryptObject encryptObj = HttpUtil.createRequestEncrypted(params, act);
    HttpRequest resp = HttpUtil.requestGET(HttpUtil.getBaseURL() + "/activity_p",
                                          encryptObj.dataEncodedStr);
    int statusCode = resp.code();
    String respStr = Strings.toString(resp.buffer());
    ServiceUtil.ErrorObject errorObj = new ServiceUtil.ErrorObject();
    boolean bError = ServiceUtil.isError(act, statusCode, respStr, errorObj);
    // Copied even when bError is false, so errorMsg may be null or an informational text after a
    // good response.
    this.errorMsg = errorObj.errorMsg;
    
    if (bError)
      return false;
    if (resp.ok()) {  
      try {
        JSONObject respObj         = (JSONObject) new JSONParser().parse(respStr);
        // the payload is encrypted under "data"
        String decrypted           = CryptUtil.decryptResponse(act, (String) respObj.get("data"));
        JSONObject nameValuePairs  = (JSONObject) new JSONParser().parse(decrypted);
        // Entries are stored before userAll is checked, so they can be set even when this method
        // returns false; notifyResult uses them only on success.
        this.entries               = EarningHistoryUtil.parseFeedEntries((JSONArray) nameValuePairs.get("feeds"));
        JSONObject obj             = (JSONObject) nameValuePairs.get("userAll");
        JSONArray  badgeNamesArray = (JSONArray) nameValuePairs.get("userBadges");
        
        // Object counts come from the outer, still-encrypted response object, not from the
        // decrypted payload.
        ServiceUtil.parseAndRecordObjectCounts(respObj, act);
        
        ResponseData respData = null;
        if (obj != null) {
          Gson gson = new Gson();
          respData = gson.fromJson(obj.toJSONString(), ResponseData.class);
        }
        
        // A response without userAll counts as a failure even when the feeds parsed.
        if (respData != null) {

          //update account info
          ServiceUtil.initUserInfo2(respData.getUserInfo(), act);
          
          // badges
          Type listType = new BadgeListTypeToken(this).getType();
          ArrayList badgeNames = null;
          
          if (badgeNamesArray != null) {
            Gson gson = new Gson();
            badgeNames = gson.fromJson(badgeNamesArray.toJSONString(), listType);
          }
          
          // The saved badge list is replaced only when userBadges is present; without it the
          // stored list stays as it was.
          if (badgeNames != null) {
            SharedPrefUtil.saveBadgeList(act, badgeNames);
          }
          return true;
        }
        else {
          errorMsg = "Fetch user activity failed.  Please try again later.";
          return false;
        }
      } catch (Exception e) {
        e.printStackTrace();
        errorMsg = "Fetch user activity failed.  Please try again later.";
        return false;
      }
    } 
    else {
      errorMsg = "Fetch user activity failed.  Please try again later.";
      return false;
    }
  }

  public String getErrorMessage() {
    return errorMsg;
  }


  public void setErrorMessage(String errorMessage) {
    this.errorMsg = errorMessage;
  }

  
  /**
   * On success, a null entry list is replaced with an empty one, so onSuccess never gets null. If
   * onSuccess throws, the auth-failed text with "(Result 6)" becomes errorMsg and is shown as a
   * toast. On failure the toast shows errorMsg as last set, which may be null.
   */
  public static void notifyResult(EarningHistoryHelper helper, boolean success) {
    if (success) {
      try {
        if(helper.entries == null) {
          helper.entries = new ArrayList<EarningHistoryEntryData>();
        }
        helper.callback.onSuccess(helper.entries);
        return;
      } catch (Exception pe) {
        helper.errorMsg = LocStringUtil.getErrorAuthFailed(helper.activity) + "(Result 6)";
      }
    }
    MyUtil.showActivityToast(helper.activity, helper.errorMsg);
  }

  /**
   * Has no error method: failures reach the user only through the toast in notifyResult.
   */
  public interface IEarninigHistoryResponse {
    public void onStartService();
    public void onSuccess(ArrayList<EarningHistoryEntryData> entries);
  }
  

  /**
   * Captures the customer id and page at creation, so one run always requests the same page.
   */
  private static class EarningHistoryTask extends SafeAsyncTask<Boolean> {
    private final EarningHistoryHelper helper;
    private final int customerId;
    private final int page;

    EarningHistoryTask(EarningHistoryHelper helper, int customerId, int page) {
      this.helper = helper;
      this.customerId = customerId;
      this.page = page;
    }

    @Override
    public Boolean call() throws Exception {
      return doRequestHistory(helper, getActivity(helper), customerId, page);
    }

    @Override
    protected void onSuccess(Boolean isSuccess) throws Exception {
      notifyResult(helper, isSuccess);
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
      // The exception text is stored before notifyResult so the failure toast shows it.
      helper.setErrorMessage(MyUtil.getStringFromException(e));
      notifyResult(helper, false);
    }

    @Override
    protected void onFinally() throws RuntimeException {
      ViewUtil.safeHideProgress(getProgressDialog(helper));
      setTask(helper, null);
    }
  }

  private static class BadgeListTypeToken extends TypeToken<ArrayList<UserBadge>> {
    BadgeListTypeToken(EarningHistoryHelper helper) {
    }
  }
}
