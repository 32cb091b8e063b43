/*
 * Sends a change to a user's email address on a background task and reports success, or an error
 * object, through IEmailResponse. changeEmail starts an EmailChangeTask unless one is pending, and
 * the task's call runs sendEmailChange. That method records respCode and errorMsg on the helper
 * and, on success, stores the user info the server returns. notifyResult and onException turn
 * those fields into callbacks. onFinally clears the task before calling the callback's onFinally,
 * and getIsInProgress reports whether a task is still set.
 */
package com.cynerix.app.http_request;

import android.app.Activity;

import com.cynerix.app.crypt.CryptUtil;
import com.cynerix.app.model.User;
import com.cynerix.app.sdk.CrashUtil;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.SafeAsyncTask;
import com.cynerix.app.util.ServiceUtil;
import com.cynerix.app.util.Strings;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class EmailSettingHelper {

  private Activity                    activity;

  private SafeAsyncTask<Boolean>      task;
  private IEmailResponse              callback;

  private String                      errorMsg;
  private int                         respCode;
  
  
  public static Activity getActivity(EmailSettingHelper helper) {
    return helper.activity;
  }

  public static SafeAsyncTask setTask(EmailSettingHelper helper, SafeAsyncTask task) {
    helper.task = task;
    return task;
  }

  public static boolean doSendEmailChange(EmailSettingHelper helper, Activity act, int userId, String email) {
    return helper.sendEmailChange(act, userId, email);
  }

  public static ServiceUtil.ErrorObject getErrorObject(EmailSettingHelper helper) {
    return helper.buildErrorObject();
  }

  public static IEmailResponse getCallback(EmailSettingHelper helper) {
    return helper.callback;
  }

  public EmailSettingHelper(Activity activity, IEmailResponse callback) {
    this.activity = activity;
    this.task = null;
    
    this.callback = callback;
    
  }
  
  
  /**
   * onStartService fires only after the pending-task check passes, so a second call made during a
   * run produces no callbacks at all.
   */
  public void changeEmail(int userId, String email) {
    if(task != null) return;
    
    callback.onStartService();
    
    task = new EmailChangeTask(this, userId, email);    
    task.execute();
  }
  
  public boolean getIsInProgress() {
    return task != null;
  }
  
  /**
   * Resets respCode to -1 first, so a failure before any HTTP call is reported with -1. It then
   * sends userId and email as an encrypted GET to /user/android_change_email.
   */
  private boolean sendEmailChange(Activity act, int userId, String email) {
    errorMsg = null; 
    respCode = -1;
    Map<String, String> params = new HashMap<String, String>();
    params.put("userId",  Integer.toString(userId));
    params.put("email",   email);
  
    CryptUtil.EncryptObject encryptObj = HttpUtil.createRequestEncrypted(params, act);
    // A null encoded string means the parameters could not be encrypted; the encryption error is
    // returned and no request is made.
    if (encryptObj.dataEncodedStr != null) {
      HttpRequest resp = HttpUtil.requestGET(HttpUtil.getBaseURL() + "/user/android_change_email",
                                            encryptObj.dataEncodedStr);
      int statusCode = resp.code();
      String respStr = Strings.toString(resp.buffer());
      ServiceUtil.ErrorObject errorObj = new ServiceUtil.ErrorObject();
      boolean bError = ServiceUtil.isError(act, statusCode, respStr, errorObj);
      // The status is kept even for error responses, so onError receives the real HTTP code.
      respCode = statusCode;
      errorMsg = errorObj.errorMsg;
      
      if (bError)
        return false;
      if (resp.ok()) {  
        //get user
        String decrypted = CryptUtil.decryptResponse(act, respStr);
        try {
          JSONObject nameValuePairs = (JSONObject) new JSONParser().parse(decrypted);
          JSONObject obj            = (JSONObject) nameValuePairs.get("userInfo");
          Gson gson = new Gson();
          // If userInfo is missing, obj is null and toJSONString throws; the outer catch then
          // reports the exception text.
          User user = gson.fromJson(obj.toJSONString(), User.class);
          if (user != null) {
            try {
              ServiceUtil.initUserInfo1(user, act);
              return true;
            } catch (Exception e) {
              errorMsg = "Update failed.  Please try again later.";  
              return false;
            }
          } else {
            errorMsg = "Update failed.  Please try again later.";
            return false;
          } 
        } catch (Exception e) {
          errorMsg = "Update failed.  (Exception): " + MyUtil.getStringFromException(e);
          return false;
        }
      } 
      else {
        errorMsg = "Update failed.  Please try again later.";
        return false;
      }
    }
    else {
      errorMsg = encryptObj.errorMsg;
      return false;
    }
  }

  /**
   * Builds a new error object on each call from the fields as they stand at that moment.
   */
  private ServiceUtil.ErrorObject buildErrorObject() {
    ServiceUtil.ErrorObject errorObj = new ServiceUtil.ErrorObject();
    errorObj.errorMsg = errorMsg;
    errorObj.respCode = respCode;
    
    return errorObj;
  }
  
  /**
   * An exception thrown by onSuccess is logged and swallowed; onError is not called in that case.
   */
  public static void notifyResult(EmailSettingHelper helper, boolean success) {
    
    if (success) {
      try{
        helper.callback.onSuccess();
        
        return;
      } 
      catch (Exception pe) {
        CrashUtil.log(pe);
        return;
      }
    }
    
    ServiceUtil.ErrorObject errorObj = helper.buildErrorObject();
    helper.callback.onError(errorObj);
  }

  public interface IEmailResponse {
    public void onStartService();
    public void onSuccess();
    public void onError(ServiceUtil.ErrorObject errorObj);
    public void onFinally();
  }
  

  private static class EmailChangeTask extends SafeAsyncTask<Boolean> {
    private final EmailSettingHelper helper;
    private final int userId;
    private final String email;

    EmailChangeTask(EmailSettingHelper helper, int userId, String email) {
      this.helper = helper;
      this.userId = userId;
      this.email = email;
    }

    @Override
    public Boolean call() throws Exception {
      return doSendEmailChange(helper, getActivity(helper), userId, email);
    }

    @Override
    protected void onSuccess(Boolean isSuccess) throws Exception {
      notifyResult(helper, isSuccess);
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
      // Reports the fields as sendEmailChange last set them; the exception itself is not passed
      // on.
      getCallback(helper).onError(getErrorObject(helper));
    }

    @Override
    protected void onFinally() throws RuntimeException {
      // The task is cleared before the callback runs, so getIsInProgress already returns false
      // inside onFinally.
      setTask(helper, null);
      getCallback(helper).onFinally();
    }
  }
}
