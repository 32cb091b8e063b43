/*
 * Runs a device check-in through a SafeAsyncTask and reports the result to an ICheckInResponse
 * listener, one run per instance at a time. deviceCheckin records the listener, calls
 * onStartService and starts DeviceCheckinTask. The task's call() runs performCheckin, which sends
 * mixPanelId encrypted to the check-in endpoint and parses the decrypted JSON into this object's
 * fields. The task's onSuccess passes those fields on through notifyResult, onException reports an
 * error built from the exception, and onFinally clears task so another check-in can start. The
 * result fields are reset at the start of each run.
 */
package com.cynerix.app.http_request;

import android.app.Activity;
import android.content.Context;

import com.cynerix.app.R;
import com.cynerix.app.crypt.CryptUtil;
import com.cynerix.app.localcache.preference.SharedPrefUtil;
import com.cynerix.app.model.BadgeGeneralInfo;
import com.cynerix.app.model.BadgeRowDisplayInfo;
import com.cynerix.app.model.User;
import com.cynerix.app.model.UserBadge;
import com.cynerix.app.sdk.CrashUtil;
import com.cynerix.app.util.LocStringUtil;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.SafeAsyncTask;
import com.cynerix.app.util.ServiceUtil;
import com.cynerix.app.util.Strings;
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

public class CheckInRequest
{
  /**
   * Set by deviceCheckin and read by every callback; callbacks skip it when null.
   */
  private ICheckInResponse listener;
  /**
   * Set when a check-in starts and cleared by the task's onFinally; deviceCheckin and
   * getIsInProgress test it.
   */
  private SafeAsyncTask<Boolean> task = null;

  private User user;
  private boolean isNewUser;
  private ArrayList<BadgeGeneralInfo> generalBadges;
  private ArrayList<BadgeRowDisplayInfo> displayBadges;
  private ServiceUtil.ErrorObject errorObject;
  /**
   * -1 until an HTTP status arrives, -2 when the Google Play services check fails, otherwise the
   * HTTP status.
   */
  private int respCode;
  private boolean inmarketSdkEnabled;
  private GDPRInfo gdprInfo;

  public interface ICheckInResponse
  {
    void onSuccess(User user, boolean isNewUser, ArrayList<BadgeGeneralInfo> generalBadges,
        ArrayList<BadgeRowDisplayInfo> displayRows, boolean isInmarketSdkEnabled, GDPRInfo gdprInfo);
    void onError(ServiceUtil.ErrorObject errorObject);
    void onStartService();
    void onFinally();
  }

  /**
   * Consent alert texts and links, filled only for a new user and null otherwise.
   */
  public static class GDPRInfo
  {
    public String gdprAlertTitle;
    public String gdprAlertMsg;
    public String gdprAlertLinkMsgPrivacy;
    public String gdprAlertLinkUrlPrivacy;
    public String gdprAlertLinkMsgTerms;
    public String gdprAlertLinkUrlTerms;
  }

  // Accessors used by the background task
  public static ICheckInResponse getListener(CheckInRequest req)
  {
    return req.listener;
  }

  public static SafeAsyncTask setTask(CheckInRequest req, SafeAsyncTask task)
  {
    req.task = task;
    return task;
  }

  public static ServiceUtil.ErrorObject getErrorObject(CheckInRequest req, Exception e)
  {
    return req.buildErrorObject(e);
  }

  public static boolean doCheckin(CheckInRequest req, String mixPanelId, Context ctx)
  {
    return req.performCheckin(mixPanelId, ctx);
  }

  /**
   * Returns without any callback if a check-in is already running, so the new listener is ignored.
   * listener must not be null, because onStartService is called on it directly.
   */
  public void deviceCheckin(String mixPanelId, Activity act, ICheckInResponse listener)
  {
    if (task != null)
      return;

    this.listener = listener;
    listener.onStartService();

    task = new DeviceCheckinTask(this, mixPanelId, act);
    task.execute();
  }

  public boolean getIsInProgress()
  {
    return (task != null);
  }

  /**
   * Returns true only when the whole response parsed; on any failure errorObject holds the message
   * to show.
   */
  private boolean performCheckin(String mixPanelId, Context ctx)
  {
    user = null;
    isNewUser = false;
    generalBadges = null;
    displayBadges = null;
    inmarketSdkEnabled = false;
    gdprInfo = null;
    errorObject = new ServiceUtil.ErrorObject();
    respCode = -1;
    boolean isValid = false;

    // Fails before any network call, with the installed Play services version in the message.
    if (!MyUtil.precheckGoogleIdAccess(ctx)) {
      String gplayVersion = MyUtil.getGooglePlayServicesVersion(ctx);
      String msg = ctx.getResources().getString(R.string.ERROR_google_play_services, gplayVersion);
      respCode = -2;
      errorObject.errorMsg = msg;
      return false;
    }

    Map<String, String> mapParams = new HashMap<>();
    mapParams.put("mixPanelId", mixPanelId);
    CryptUtil.EncryptObject eobj = HttpUtil.createRequestEncrypted(mapParams, ctx);

    // No encoded data means encryption failed, and its errorMsg is used instead.
    if (eobj.dataEncodedStr != null) {
      HttpRequest httpReq = HttpUtil.requestGET(HttpUtil.getBaseURL()+"/android_device_checkin_v2", eobj.dataEncodedStr);

      respCode = httpReq.code();
      String responseStr = Strings.toString(httpReq.buffer());
      if (ServiceUtil.isSuccessCode(respCode)) {
        try {
          String decryptDataStr = CryptUtil.decryptResponse(ctx, responseStr);
          JSONParser parser = new JSONParser();
          JSONObject parsedData = (JSONObject) parser.parse(decryptDataStr);
          JSONObject userAll = (JSONObject) parsedData.get("userAll");
          JSONArray userBadgesJA = (JSONArray) parsedData.get("userBadges");
          // A missing isNewUser key leaves this null, and unboxing it below throws, which the
          // catch turns into the getErrorAuthFailed message.
          Boolean bIsNewUser = (Boolean) parsedData.get("isNewUser");
          JSONArray generalBadgesJA = (JSONArray) parsedData.get("generalBadgesInfos");
          generalBadges = ServiceUtil.extractGeneralBadgeInfos(generalBadgesJA);

          JSONArray displayBadgesJA = (JSONArray) parsedData.get("displayBadgeGroups");
          displayBadges = ServiceUtil.extractDisplayBadgeInfos(displayBadgesJA);

          user = ServiceUtil.initRespDataFromUserAll(userAll).getUserInfo();

          if (bIsNewUser) {
            gdprInfo = new GDPRInfo();
            gdprInfo.gdprAlertTitle = (String) parsedData.get("gdpr_AlertTitle");
            gdprInfo.gdprAlertMsg = (String) parsedData.get("gdpr_AlertMsg");
            gdprInfo.gdprAlertLinkMsgPrivacy = (String) parsedData.get("gdpr_AlertLinkMsg_privacy");
            gdprInfo.gdprAlertLinkUrlPrivacy = (String) parsedData.get("gdpr_AlertLinkUrl_privacy");
            gdprInfo.gdprAlertLinkMsgTerms = (String) parsedData.get("gdpr_AlertLinkMsg_terms");
            gdprInfo.gdprAlertLinkUrlTerms = (String) parsedData.get("gdpr_AlertLinkUrl_terms");
          }

          // Gson needs the TypeToken subclass to keep the ArrayList<UserBadge> element type at
          // runtime.
          Type listType = new BadgeListTypeToken(this).getType();
          ArrayList userBadges = null;
          if (userBadgesJA != null)
          {
            Gson gson = new Gson();
            userBadges = gson.fromJson(userBadgesJA.toJSONString(), listType);
          }
          // Badges are saved only when the response includes userBadges.
          if (userBadges != null)
            SharedPrefUtil.saveBadgeList(ctx, userBadges);

          isNewUser = bIsNewUser;

          inmarketSdkEnabled = ServiceUtil.extractBoolean("bEnableInmarketSdk", false, parsedData);
          isValid = true;
        }
        catch (Exception e) {
          CrashUtil.log(e);
          errorObject.errorMsg = LocStringUtil.getErrorAuthFailed(ctx);
        }
      }
      else {
        // A non-success status is parsed from the raw body, with a default message passed in.
        errorObject = ServiceUtil.parseErrorData(responseStr, "Device checkin failed.", ctx);
      }
    }
    else {
      errorObject.errorMsg = eobj.errorMsg;
    }

    return isValid;
  }

  /**
   * Adds the latest respCode and, for an exception, its full text to the same errorObject and
   * returns it. Needs performCheckin to have created errorObject.
   */
  private ServiceUtil.ErrorObject buildErrorObject(Exception e)
  {
    errorObject.respCode = respCode;
    if (e != null)
      errorObject.techErrorMsg = MyUtil.getFullStringFromException(e);
    return errorObject;
  }

  /**
   * Sends the fields from the last performCheckin to onSuccess, or an error to onError; does
   * nothing without a listener.
   */
  public static void notifyResult(CheckInRequest req, boolean isValid)
  {
    if (isValid) {
      if (req.listener != null)
        req.listener.onSuccess(req.user, req.isNewUser, req.generalBadges, req.displayBadges, req.inmarketSdkEnabled, req.gdprInfo);
    }
    else {
      if (req.listener != null)
        req.listener.onError(req.buildErrorObject(null));
    }
  }

  /**
   * Keeps the Activity to pass as the Context for the check-in.
   */
  private static class DeviceCheckinTask extends SafeAsyncTask<Boolean>
  {
    private final CheckInRequest req;
    private final String mixPanelId;
    private final Activity act;

    DeviceCheckinTask(CheckInRequest req, String mixPanelId, Activity act)
    {
      this.req = req;
      this.mixPanelId = mixPanelId;
      this.act = act;
    }

    @Override
    public Boolean call() throws Exception
    {
      return doCheckin(req, mixPanelId, act);
    }

    @Override
    protected void onSuccess(Boolean isValid) throws Exception
    {
      notifyResult(req, isValid);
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

  private static class BadgeListTypeToken extends TypeToken<ArrayList<UserBadge>>
  {
    BadgeListTypeToken(CheckInRequest req)
    {
    }
  }
}
