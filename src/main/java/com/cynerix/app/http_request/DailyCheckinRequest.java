/*
 * Claims a daily bonus for a user through a SafeAsyncTask and reports the updated User and points
 * to an IDailyCheckinResponse listener. initStartCheckin records the listener, calls
 * onStartService and starts DailyCheckinTask. call() runs performCheckin, which sends the
 * encrypted userId, decrypts the JSON reply and stores a DailyResponseInfo. The task's callbacks
 * then report success or an error and clear task. They call the listener directly, so it must stay
 * non-null for the whole run.
 */
package com.cynerix.app.http_request;

import android.content.Context;

import com.cynerix.app.crypt.CryptUtil;
import com.cynerix.app.model.User;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.SafeAsyncTask;
import com.cynerix.app.util.ServiceUtil;
import com.cynerix.app.util.Strings;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class DailyCheckinRequest
{
  private IDailyCheckinResponse listener;
  private SafeAsyncTask<Boolean> task = null;

  private int respCode;
  private ServiceUtil.ErrorObject errorObject;
  /**
   * Set only on success; a failed run leaves the previous value, which notifyResult does not pass
   * on.
   */
  private DailyResponseInfo response;

  /**
   * Reply data: the user as the server returns it and the points received for this check-in.
   */
  public static class DailyResponseInfo
  {
    public User mUser;
    public int mPointsReceived;
  }

  public interface IDailyCheckinResponse
  {
    void onSuccess(DailyResponseInfo response);
    void onError(ServiceUtil.ErrorObject errorObject);
    void onStartService();
    void onFinally();
  }

  // Accessors used by the background task
  public static IDailyCheckinResponse getListener(DailyCheckinRequest req)
  {
    return req.listener;
  }

  public static SafeAsyncTask setTask(DailyCheckinRequest req, SafeAsyncTask task)
  {
    req.task = task;
    return task;
  }

  public static ServiceUtil.ErrorObject getErrorObject(DailyCheckinRequest req, Exception e)
  {
    return req.buildErrorObject(e);
  }

  public static boolean doCheckin(DailyCheckinRequest req, int userId, Context context)
  {
    return req.performCheckin(userId, context);
  }

  /**
   * A call while a check-in is running returns with no callbacks; userId is sent as its decimal
   * string.
   */
  public void initStartCheckin(int userId, IDailyCheckinResponse listener, Context context)
  {
    if (task != null)
      return;

    this.listener = listener;
    listener.onStartService();

    task = new DailyCheckinTask(this, userId, context);
    task.execute();
  }

  private boolean performCheckin(int userId, Context context)
  {
    errorObject = new ServiceUtil.ErrorObject();
    respCode = -1;
    boolean isValid = false;

    Map<String, String> mapParams = new HashMap<>();
    mapParams.put("userId", Integer.toString(userId));

    CryptUtil.EncryptObject eobj = HttpUtil.createRequestEncrypted(mapParams, context);

    if (eobj.dataEncodedStr != null) {
      HttpRequest httpReq = HttpUtil.requestGET(HttpUtil.getBaseURL()+"/android_daily_bonus_checkin", eobj.dataEncodedStr);

      respCode = httpReq.code();
      String responseStr = Strings.toString(httpReq.buffer());
      if (ServiceUtil.isSuccessCode(respCode)) {
        try {
          String decryptedDataStr = CryptUtil.decryptResponse(responseStr);
          JSONParser parser = new JSONParser();
          JSONObject parsedData = (JSONObject) parser.parse(decryptedDataStr);

          DailyResponseInfo dr = new DailyResponseInfo();
          dr.mUser = User.extractUserInfo("userInfo", parsedData);
          // Passes 0 as the default when pointsReceived is absent.
          dr.mPointsReceived = ServiceUtil.extractInt("pointsReceived", 0, parsedData);

          response = dr;
          isValid = true;
        }
        catch (Exception e) {
          errorObject = ServiceUtil.parseErrorData(responseStr, "DailyCheckin failed (1).", context);
        }
      }
      else {
        errorObject = ServiceUtil.parseErrorData(responseStr, "DailyCheckin failed (2).", context);
      }
    }
    else {
      // No encoded data means encryption failed, and its errorMsg is reported.
      errorObject.errorMsg = eobj.errorMsg;
    }

    return isValid;
  }

  /**
   * Stamps respCode and any exception text onto the current errorObject and returns it.
   */
  private ServiceUtil.ErrorObject buildErrorObject(Exception e)
  {
    errorObject.respCode = respCode;
    if (e != null)
      errorObject.techErrorMsg = MyUtil.getFullStringFromException(e);
    return errorObject;
  }

  /**
   * listener is non-null here because initStartCheckin already called onStartService on it.
   */
  public static void notifyResult(DailyCheckinRequest req, boolean isValid)
  {
    if (isValid)
      req.listener.onSuccess(req.response);
    else
      req.listener.onError(req.buildErrorObject(null));
  }

  private static class DailyCheckinTask extends SafeAsyncTask<Boolean>
  {
    private final DailyCheckinRequest req;
    private final int userId;
    /**
     * The Context given to initStartCheckin, kept for call().
     */
    private final Context context;

    DailyCheckinTask(DailyCheckinRequest req, int userId, Context context)
    {
      this.req = req;
      this.userId = userId;
      this.context = context;
    }

    @Override
    public Boolean call() throws Exception
    {
      return doCheckin(req, userId, context);
    }

    @Override
    protected void onSuccess(Boolean isSuccess) throws Exception
    {
      notifyResult(req, isSuccess);
    }

    @Override
    protected void onException(Exception e) throws RuntimeException
    {
      getListener(req).onError(getErrorObject(req, e));
    }

    @Override
    protected void onFinally() throws RuntimeException
    {
      setTask(req, null);
      getListener(req).onFinally();
    }
  }
}
