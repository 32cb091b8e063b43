/*
 * Creates an anonymous account through a SafeAsyncTask and reports the new User to an
 * ICreateAccountResponse listener, one request per instance at a time. deviceSignUp records the
 * listener, calls onStartService and starts CreateAccountTask. Its call() runs
 * performCreateAccount, which encrypts mixPanelId plus optional UTM and branch data and sends them
 * to the account-creation endpoint. It then reads userInfo from the decrypted JSON. The task's
 * onSuccess goes to notifyResult, onException reports an error built from the exception, and
 * onFinally clears task and calls the listener's onFinally.
 */
package com.cynerix.app.http_request;

import android.app.Activity;
import android.content.Context;

import com.cynerix.app.crypt.CryptUtil;
import com.cynerix.app.model.User;
import com.cynerix.app.sdk.CrashUtil;
import com.cynerix.app.util.LocStringUtil;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.SafeAsyncTask;
import com.cynerix.app.util.ServiceUtil;
import com.cynerix.app.util.Strings;
import com.cynerix.app.util.UTMUtil;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class CreateAccountRequest
{
  private ICreateAccountResponse listener;
  /**
   * Set while a request runs and cleared in the task's onFinally; deviceSignUp ignores calls while
   * it is set.
   */
  private SafeAsyncTask<Boolean> task = null;

  private ServiceUtil.ErrorObject errorObject;
  private User user;
  /**
   * -1 until an HTTP status is received.
   */
  private int respCode;

  public interface ICreateAccountResponse
  {
    void onSuccess(User user);
    void onError(ServiceUtil.ErrorObject errorObject);
    void onStartService();
    void onFinally();
  }

  // Accessors used by the background task
  public static ICreateAccountResponse getListener(CreateAccountRequest req)
  {
    return req.listener;
  }

  public static SafeAsyncTask setTask(CreateAccountRequest req, SafeAsyncTask task)
  {
    req.task = task;
    return task;
  }

  public static ServiceUtil.ErrorObject getErrorObject(CreateAccountRequest req, Exception e)
  {
    return req.buildErrorObject(e);
  }

  public static boolean doCreateAccount(CreateAccountRequest req, Context context, String mixPanelId,
                                        UTMUtil.UTMInfo utmInfo, String branchData)
  {
    return req.performCreateAccount(context, mixPanelId, utmInfo, branchData);
  }

  /**
   * listener must not be null, since onStartService is called on it without a check. A call made
   * while a request is in progress returns with no callbacks.
   */
  public void deviceSignUp(String mixPanelId, UTMUtil.UTMInfo utmInfo, String branchData, Activity act,
                           ICreateAccountResponse listener)
  {
    if (task != null)
      return;

    this.listener = listener;
    listener.onStartService();

    task = new CreateAccountTask(this, act, mixPanelId, utmInfo, branchData);
    task.execute();
  }

  public boolean getIsInProgress()
  {
    return (task != null);
  }

  /**
   * Returns true only after the decrypted response yields a user. errorObject is fresh for each
   * run, while user keeps its earlier value until a success replaces it.
   */
  private boolean performCreateAccount(Context context, String mixPanelId, UTMUtil.UTMInfo utmInfo, String branchData)
  {
    errorObject = new ServiceUtil.ErrorObject();
    respCode = -1;
    boolean isValid = false;

    Map<String, String> mapParams = new HashMap<>();
    mapParams.put("mixPanelId", mixPanelId);
    // The four UTM fields are sent only when UTMUtil reports utmInfo as initialized.
    boolean utmIsInitialized = UTMUtil.utmIsInitializedObject(utmInfo);
    if (utmIsInitialized) {
      mapParams.put("utm_source", utmInfo.utmSource);
      mapParams.put("utm_campaign", utmInfo.utmCampaign);
      mapParams.put("utm_medium", utmInfo.utmMedium);
      mapParams.put("utm_publisher", utmInfo.utmPublisher);
    }

    // branchData goes through ServiceUtil.encodeString first and is left out when that returns
    // null.
    if (branchData != null) {
      String safeData = ServiceUtil.encodeString(branchData);
      if (safeData != null)
        mapParams.put("branch_raw_data", safeData);
    }

    CryptUtil.EncryptObject eobj = HttpUtil.createRequestEncrypted(mapParams, context);

    if (eobj.dataEncodedStr != null) {
      HttpRequest httpReq = HttpUtil.requestGET(HttpUtil.getBaseURL()+"/android_anon_create", eobj.dataEncodedStr);

      respCode = httpReq.code();
      String responseStr = Strings.toString(httpReq.buffer());

      if (ServiceUtil.isSuccessCode(respCode)) {
        try {
          String decryptedDataStr = CryptUtil.decryptResponse(context, responseStr);
          JSONParser parser = new JSONParser();
          JSONObject parsedData = (JSONObject) parser.parse(decryptedDataStr);
          user = User.extractUserInfo("userInfo", parsedData);

          isValid = true;
        }
        catch (Exception e) {
          CrashUtil.log(e);
          errorObject.errorMsg = LocStringUtil.getErrorAuthFailed(context);
        }
      }
      else {
        // Non-success statuses take their message from the raw body, with a default.
        errorObject = ServiceUtil.parseErrorData(responseStr, "Create account failed.", context);
      }
    }
    else {
      errorObject.errorMsg = eobj.errorMsg;
    }

    return isValid;
  }

  /**
   * Stamps respCode and any exception text onto the current errorObject and returns that same
   * object.
   */
  private ServiceUtil.ErrorObject buildErrorObject(Exception e)
  {
    errorObject.respCode = respCode;
    if (e != null)
      errorObject.techErrorMsg = MyUtil.getFullStringFromException(e);
    return errorObject;
  }

  /**
   * Skips the callback when no listener is set.
   */
  public static void notifyResult(CreateAccountRequest req, boolean isValid)
  {
    if (isValid) {
      if (req.listener != null)
        req.listener.onSuccess(req.user);
    }
    else {
      if (req.listener != null)
        req.listener.onError(req.buildErrorObject(null));
    }
  }

  /**
   * Holds the arguments of deviceSignUp so call() can pass them on; the Activity serves as the
   * Context.
   */
  private static class CreateAccountTask extends SafeAsyncTask<Boolean>
  {
    private final CreateAccountRequest req;
    private final Activity act;
    private final String mixPanelId;
    private final UTMUtil.UTMInfo utmInfo;
    private final String branchData;

    CreateAccountTask(CreateAccountRequest req, Activity act, String mixPanelId, UTMUtil.UTMInfo utmInfo, String branchData)
    {
      this.req = req;
      this.act = act;
      this.mixPanelId = mixPanelId;
      this.utmInfo = utmInfo;
      this.branchData = branchData;
    }

    @Override
    public Boolean call() throws Exception
    {
      return doCreateAccount(req, act, mixPanelId, utmInfo, branchData);
    }

    @Override
    protected void onSuccess(Boolean isSuccess) throws Exception
    {
      notifyResult(req, isSuccess);
    }

    @Override
    protected void onException(Exception e) throws RuntimeException
    {
      if (getListener(req) != null)
        getListener(req).onError(getErrorObject(req, e));
    }

    @Override
    protected void onFinally() throws RuntimeException
    {
      setTask(req, null);
      if (getListener(req) != null)
        getListener(req).onFinally();
    }
  }
}
