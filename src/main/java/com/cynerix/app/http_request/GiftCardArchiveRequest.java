/*
 * Asks the server, on a background task, to archive a gift card identified by user id and card
 * code, and reports the outcome through ICardArchiveResponse. beginArchive stores the callback and
 * starts a GiftCardArchiveTask unless one is pending. The task's call runs archiveCard, which
 * leaves the status and error details in respCode and errorObj. Success depends only on the status
 * code, and a failed response is turned into an error object from its body. onFinally clears the
 * task and calls the callback's onFinally.
 */
package com.cynerix.app.http_request;

import android.content.Context;

import com.cynerix.app.crypt.CryptUtil;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.SafeAsyncTask;
import com.cynerix.app.util.ServiceUtil;
import com.cynerix.app.util.Strings;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

public class GiftCardArchiveRequest {

  private ICardArchiveResponse            callback;
  private SafeAsyncTask<Boolean>              task = null;
  private ServiceUtil.ErrorObject         errorObj;
  private int                             respCode;
  
  
  public static ICardArchiveResponse getCallback(GiftCardArchiveRequest helper) {
    return helper.callback;
  }

  public static SafeAsyncTask setTask(GiftCardArchiveRequest helper, SafeAsyncTask task) {
    helper.task = task;
    return task;
  }

  public static ServiceUtil.ErrorObject getErrorObject(GiftCardArchiveRequest helper, Exception e) {
    return helper.buildErrorObject(e);
  }

  /**
   * The pending-task check comes first, so while an archive is running a second call's callback is
   * neither stored nor invoked.
   */
  public void beginArchive(int userId, String keyCode, ICardArchiveResponse respCallback, Context appContext) {
    if(task != null) return;
    
    this.callback = respCallback;
    
    respCallback.onStartService();
    
    task = new GiftCardArchiveTask(this, userId, keyCode, appContext);
    task.execute();
  }
  
  /**
   * Changes and returns the stored errorObj rather than a new one. It adds respCode and, when an
   * exception is given, that exception's full text.
   */
  private ServiceUtil.ErrorObject buildErrorObject(Exception e) {
    errorObj.respCode = respCode;
    if (e != null) {
      errorObj.techErrorMsg = MyUtil.getFullStringFromException(e);
    }
    return errorObj;
  }

  
  /**
   * Runs on the task. respCode starts at -1 so a failure before the request is reported with -1.
   * If encodeString returns null, the card code parameter is left out.
   */
  public static boolean archiveCard(GiftCardArchiveRequest helper, int userId, String keyCode, Context appContext) {
    helper.errorObj = new ServiceUtil.ErrorObject();
    helper.respCode = -1;
    Map<String, String> params = new HashMap<String, String>();
    params.put("userId",  Integer.toString(userId));
    keyCode = ServiceUtil.encodeString(keyCode);
    if (keyCode != null) {
      params.put("cardCodeValue",	keyCode);
    }
    
    CryptUtil.EncryptObject encryptObj = HttpUtil.createRequestEncrypted(params, appContext);
    if (encryptObj.dataEncodedStr != null) {
      HttpRequest resp = HttpUtil.requestGET(HttpUtil.getBaseURL() + "/android_archive_card_v3",
                                             encryptObj.dataEncodedStr);
      helper.respCode = resp.code();
      String respStr = Strings.toString(resp.buffer());
      // Success is decided from the status code alone; the response body is not decrypted or read
      // on this path.
      if (ServiceUtil.isSuccessCode(helper.respCode)) {  
        return true;
      } 
      else {
        // The body and an "Archive failed." message go to parseErrorData, and its result replaces
        // errorObj.
        helper.errorObj = ServiceUtil.parseErrorData(respStr, "Archive failed.", appContext);
        return false;
      }
    }
    else {
      // The parameters could not be encrypted, so the encryption error is recorded and no request
      // is made.
      helper.errorObj.errorMsg = encryptObj.errorMsg;
      return false;
    }
  }
  

  /**
   * Passes null, so on an ordinary failure no technical exception text is added.
   */
  public static void notifyResult(GiftCardArchiveRequest helper, boolean success) {
    
    if (success) {
      helper.callback.onSuccess();
      return;
    }
    else {
      helper.callback.onError(helper.buildErrorObject(null));
    }
  }

  public interface ICardArchiveResponse {
    public void onStartService();
    public void onSuccess();
    public void onError(ServiceUtil.ErrorObject errorObj);
    public void onFinally();
  }
  

  private static class GiftCardArchiveTask extends SafeAsyncTask<Boolean> {
    private final GiftCardArchiveRequest helper;
    private final int userId;
    private final String keyCode;
    private final Context appContext;

    GiftCardArchiveTask(GiftCardArchiveRequest helper, int userId, String keyCode, Context appContext) {
      this.helper = helper;
      this.userId = userId;
      this.keyCode = keyCode;
      this.appContext = appContext;
    }

    @Override
    public Boolean call() throws Exception {
      return archiveCard(helper, userId, keyCode, appContext);
    }

    @Override
    protected void onSuccess(Boolean isSuccess) throws Exception {
      notifyResult(helper, isSuccess);
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
      // Passes the exception, so techErrorMsg carries its full text along with the last status
      // code.
      getCallback(helper).onError(getErrorObject(helper, e));
    }

    @Override
    protected void onFinally() throws RuntimeException {
      setTask(helper, null);
      getCallback(helper).onFinally();
    }
  }
}
