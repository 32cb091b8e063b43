/*
 * Fetches the content for one of five account-related screens from a single endpoint, in the
 * background, and hands the parsed result to a caller-supplied listener. Each fetchPage method
 * notifies the listener and starts a SafeAsyncTask for its PageType. performRequest sends that
 * type's string as page_type, encrypted, with GET to the fetch_page path, then checks and parses
 * the reply as a MyJson object. parseResponse fills only the ResponseInfo field that matches the
 * requested type. For the account-setting and verify-email pages, it also writes the returned user
 * email into GlobalVar.sUserEmail.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.localcache.GlobalVar;
import com.belrolio.model.GiftCardPreferenceData;
import com.belrolio.model.MyJson;
import com.belrolio.model.OfferTagData;
import com.belrolio.model.SettingEntryData;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;

import java.util.ArrayList;

public class PageRequest {

    /**
     * Replaced by every fetch call and used by all task callbacks; it must be non-null since
     * onStartService is called on it at once.
     */
    public IRequestResponse responseListener;
    public RequestUtil.PopulateInfo populateInfo;

    /**
     * Set only on a successful fetch and never cleared, so after a failure it still holds the last
     * successful page.
     */
    public ResponseInfo responseInfo;
    /**
     * Cleared at the start of each performRequest; failing branches store a specific error that
     * ensureErrorObject returns in preference to a generic one.
     */
    public ErrorParseUtil.ErrorObject errorObject;
    /**
     * Holds -1 until an HTTP reply arrives, so encryption failures report -1.
     */
    public int responseCode;

    /**
     * One request per instance: each fetch method returns early while this is set, and the task's
     * onFinally resets it.
     */
    public SafeAsyncTask asyncTask = null;

    /**
     * Each constant carries the string sent as the page_type request parameter, for example
     * PROFILE_DETAIL sends page_profile_detail.
     */
    public enum PageType {
        DELETE_ACCOUNT("page_delete_account"),
        ACCOUNT_SETTING("page_account_setting"),
        VERIFY_EMAIL_STATUS("page_verify_email_status"),
        PROFILE_DETAIL("page_profile_detail"),
        NOTIF_SETTINGS("page_notif_settings");

        public final String pageType;
        private PageType(String pageType){
            this.pageType = pageType;
        }
        /**
         * Builds a new array on each call, listing the five constants in declaration order.
         */
        public static PageType[] getAllTypes(){
            return new PageType[]{DELETE_ACCOUNT, ACCOUNT_SETTING, VERIFY_EMAIL_STATUS, PROFILE_DETAIL, NOTIF_SETTINGS};
        }
    }

    /**
     * After a fetch, only the field for the requested page type is filled and the other four stay
     * null; a PROFILE_DETAIL fetch, for example, sets only mProfileDetailInfo.
     */
    public static class ResponseInfo {
        public DeleteAccountInfo deleteAccountInfo;
        public AccountSettingInfo mAccountSettingInfo;
        public VerifyEmailStatusInfo mVerifyEmailStatusInfo;
        public ProfileDetailPageInfo mProfileDetailInfo;
        public NotifSettingsPageInfo mNotifSettingsPageInfo;
    }

    public interface IRequestResponse {
        void onStartService();

        void onSuccess(ResponseInfo responseInfo);

        void onError(ErrorParseUtil.ErrorObject errorObject);

        void onFinally();
    }

    public PageRequest() {
        super();
    }

    public void fetchPageDeleteAccount(final Context context,
                               final IRequestResponse responseListener) {
        // The five fetch methods share this pattern: a call made while a task is pending is
        // dropped, and its listener gets no callbacks.
        if ( asyncTask != null ) return;
        this.responseListener = responseListener;
        // The listener is notified before the task is created and executed.
        responseListener.onStartService();

        final PageType pageType = PageType.DELETE_ACCOUNT;

        asyncTask = createTask(pageType, context);
        asyncTask.execute();
    }

    public void fetchPageAccountSetting(final Context context,
                                        final IRequestResponse responseListener) {
        if ( asyncTask != null ) return;
        this.responseListener = responseListener;
        responseListener.onStartService();

        final PageType pageType = PageType.ACCOUNT_SETTING;

        asyncTask = createTask(pageType, context);
        asyncTask.execute();
    }

    public void fetchPageVerifyEmailStatus(final Context context,
                                      final IRequestResponse responseListener) {
        if ( asyncTask != null ) return;
        this.responseListener = responseListener;
        responseListener.onStartService();

        final PageType pageType = PageType.VERIFY_EMAIL_STATUS;

        asyncTask = createTask(pageType, context);
        asyncTask.execute();
    }

    public void fetchPageProfileDetail(final Context context,
                                    final IRequestResponse responseListener) {
        if ( asyncTask != null ) return;
        this.responseListener = responseListener;
        responseListener.onStartService();

        final PageType pageType = PageType.PROFILE_DETAIL;

        asyncTask = createTask(pageType, context);
        asyncTask.execute();
    }

    public void fetchPageNotifSettings(final Context context,
                                       final IRequestResponse responseListener) {
        if ( asyncTask != null ) return;
        this.responseListener = responseListener;
        responseListener.onStartService();

        final PageType pageType = PageType.NOTIF_SETTINGS;

        asyncTask = createTask(pageType, context);
        asyncTask.execute();
    }

    /**
     * The task routes its outcome to the listener. true from call gives onSuccess with
     * responseInfo. false or a thrown exception gives onError with the stored or a generic error.
     * onFinally then clears asyncTask.
     */
    public final SafeAsyncTask createTask(final PageType pageType,
                                          final Context context) {
        return new SafeAsyncTask() {
            @Override
            public Boolean call() {
                return runRequest(PageRequest.this, pageType, context);
            }

            @Override
            public void onException(Exception e) {
                responseListener.onError(getErrorFrom(PageRequest.this, e));
            }

            @Override
            public void onSuccess(Object o) {
                handleResult((Boolean) o);
            }

            @Override
            public void onFinally() {
                // Cleared before the listener's onFinally so that callback can start the next page
                // fetch.
                asyncTask = null;
                responseListener.onFinally();
            }

            private void handleResult(final boolean bSuccess) {
                if ( bSuccess ) {
                    responseListener.onSuccess(getResponseInfo(PageRequest.this));
                } else {
                    // performRequest has usually stored a specific error already, so the generic
                    // "Page Fetch Failed." error is used only when it has not.
                    responseListener.onError(getErrorFrom(PageRequest.this, null));
                }
            }
        };
    }

    /**
     * Static bridge so the task calls performRequest through an explicit reference.
     */
    public static boolean runRequest(PageRequest ref, final PageType pageType, final Context context) {
        return ref.performRequest(pageType, context);
    }

    public static ErrorParseUtil.ErrorObject getErrorFrom(PageRequest ref, Exception error) {
        return ref.ensureErrorObject(error);
    }

    public static IRequestResponse getResponseListener(PageRequest ref) {
        return ref.responseListener;
    }

    public static ResponseInfo getResponseInfo(PageRequest ref) {
        return ref.responseInfo;
    }

    public static SafeAsyncTask setAsyncTask(PageRequest ref, SafeAsyncTask task) {
        ref.asyncTask = task;
        return ref.asyncTask;
    }

    /**
     * Builds only the info object for the given type, using the key names listed below. A type not
     * matched by any branch gives an empty ResponseInfo. Exceptions propagate to performRequest,
     * which records them as a parse error.
     */
    public static ResponseInfo parseResponse(final PageType pageType, final MyJson.MyJsonObject responseData) {
        ResponseInfo rspInfo = new ResponseInfo();

        if ( pageType == PageType.DELETE_ACCOUNT ) {
            DeleteAccountInfo deleteAccountInfo = new DeleteAccountInfo();
            deleteAccountInfo.deleteAccountPageTitle = ParseJsonUtil.extractString("delete_account_page_title", responseData);
            deleteAccountInfo.deleteAccountMsg1 = ParseJsonUtil.extractString("delete_account_msg_1", responseData);
            deleteAccountInfo.deleteAccountMsg2 = ParseJsonUtil.extractString("delete_account_msg_2", responseData);
            deleteAccountInfo.deleteAccountConfirmMsg = ParseJsonUtil.extractString("delete_account_confirm_msg", responseData);
            rspInfo.deleteAccountInfo = deleteAccountInfo;
        } else if ( pageType == PageType.ACCOUNT_SETTING ) {
            AccountSettingInfo accountSettingInfo = new AccountSettingInfo();
            accountSettingInfo.settingEntryList = SettingEntryData.parseDataList("settings_entry_array", responseData);
            accountSettingInfo.displayClientUserId = ParseJsonUtil.extractString("display_client_user_id", responseData);
            accountSettingInfo.debugUserIdStr = ParseJsonUtil.extractString("debug_user_id_str", responseData);
            accountSettingInfo.debugClientUserId = ParseJsonUtil.extractString("debug_client_user_id", responseData);
            // Side effect outside ResponseInfo: the global user email is overwritten with the
            // value read from the reply, even when the key yields no value.
            GlobalVar.sUserEmail = ParseJsonUtil.extractString("user_email", responseData);
            rspInfo.mAccountSettingInfo = accountSettingInfo;
        } else if ( pageType == PageType.VERIFY_EMAIL_STATUS ) {
            VerifyEmailStatusInfo verifyEmailStatusInfo = new VerifyEmailStatusInfo();
            // VerifyEmailStatusInfo carries no fields, so the email stored in GlobalVar is the
            // only data this page type yields.
            GlobalVar.sUserEmail = ParseJsonUtil.extractString("user_email", responseData);
            rspInfo.mVerifyEmailStatusInfo = verifyEmailStatusInfo;
        } else if ( pageType == PageType.PROFILE_DETAIL ) {
            ProfileDetailPageInfo profileDetailInfo = new ProfileDetailPageInfo();
            profileDetailInfo.offerTagSelectedList = OfferTagData.parseDataList("offertag_preference_selected_array", responseData);
            profileDetailInfo.offerTagChoiceList = OfferTagData.parseDataList("offertag_preference_choice_array", responseData);
            profileDetailInfo.giftCardPreferenceSelectedData = GiftCardPreferenceData.parseSingleData("giftcard_preference_selected_data", responseData);
            profileDetailInfo.giftCardPreferenceChoiceList = GiftCardPreferenceData.parseDataList("giftcard_preference_choice_array", responseData);
            // Integer values default to -1 when the key yields no value, so callers can treat -1
            // as not provided; the same applies to the other extractInt calls below.
            profileDetailInfo.youngestChoiceBirthYear = ParseJsonUtil.extractInt("youngest_choice_birth_year", -1, responseData);
            profileDetailInfo.oldestChoiceBirthYear = ParseJsonUtil.extractInt("oldest_choice_birth_year", -1, responseData);
            profileDetailInfo.paypalEmail = ParseJsonUtil.extractString("giftcard_paypal_email", responseData);
            profileDetailInfo.gender = ParseJsonUtil.extractString("gender", responseData);
            profileDetailInfo.monthVal = ParseJsonUtil.extractInt("month_num", -1, responseData);
            profileDetailInfo.yearVal = ParseJsonUtil.extractInt("year_num", -1, responseData);
            rspInfo.mProfileDetailInfo = profileDetailInfo;
        } else if ( pageType == PageType.NOTIF_SETTINGS ) {
            NotifSettingsPageInfo notifSettingsPageInfo = new NotifSettingsPageInfo();
            notifSettingsPageInfo.pushNotifDisabledMsg = ParseJsonUtil.extractString("push_notif_disabled_msg", responseData);
            notifSettingsPageInfo.pushNotifEnabledMsg = ParseJsonUtil.extractString("push_notif_enabled_msg", responseData);
            rspInfo.mNotifSettingsPageInfo = notifSettingsPageInfo;
        }

        return rspInfo;
    }

    /**
     * Blocking call that returns true only when encryption succeeds, the reply passes isSuccess2
     * and parseResponse completes. Each false path leaves errorObject set.
     */
    public final boolean performRequest(final PageType pageType, final Context context) {
        boolean success = false;
        this.responseCode = -1;
        this.errorObject = null;

        // Recreated on each call so an earlier request's parameters are not sent again.
        populateInfo = RequestUtil.initDefaultParams(context);

        // extra param for PageType
        populateInfo.addReqParam("page_type", pageType.pageType);

        // A null dataEncodedStr means encryption failed; no request is made and encInfo.errorMsg
        // becomes the error message.
        CryptUtil.EncryptInfo encInfo = CryptUtil.encryptParam(populateInfo.getDataInput(), context);
        if ( encInfo.dataEncodedStr != null ) {
            RequestUtil.ReqObject reqObj = RequestUtil.requestLibGET(RequestUtil.getLibBaseURL(context) + "/app_all/fetch_page", encInfo, context);
            responseCode = reqObj.respCode;
            // This request uses the MyJson variants for extracting, checking and error parsing,
            // where the other requests use JSONObject.
            MyJson.MyJsonObject jsonRespObj = RequestUtil.extractMyJsonObject(reqObj.bufferStr);
            if (RequestUtil.isSuccess2(responseCode, jsonRespObj)) {
                try {
                    responseInfo = parseResponse(pageType, jsonRespObj);
                    success = true;
                } catch (Exception e) {
                    errorObject = ErrorParseUtil.initErrorObject(responseCode, "Page Fetch Failed.", e, populateInfo);
                }
            } else {
                // When the reply fails the check, the server's JSON supplies the error details,
                // with "Page Fetch Failed." as the fallback message.
                errorObject = ErrorParseUtil.parseErrorData2(responseCode, jsonRespObj, "Page Fetch Failed.", populateInfo);
            }
        } else {
            errorObject = ErrorParseUtil.initErrorObject(responseCode, encInfo.errorMsg, null, populateInfo);
            success = false;
        }

        return success;
    }

    /**
     * Keeps the first error it builds or finds. Later calls return the same object until the next
     * performRequest clears it.
     */
    public final ErrorParseUtil.ErrorObject ensureErrorObject(Exception exception) {
        if ( errorObject == null ) {
            errorObject = ErrorParseUtil.initErrorObject(responseCode, "Page Fetch Failed.", exception, populateInfo);
        }
        return errorObject;
    }

    /**
     * The four strings are taken as returned from the delete_account keys of the reply.
     */
    public static class DeleteAccountInfo {
        public String deleteAccountPageTitle;
        public String deleteAccountMsg1;
        public String deleteAccountMsg2;
        public String deleteAccountConfirmMsg;
    }

    /**
     * settingEntryList comes from SettingEntryData.parseDataList on settings_entry_array; the
     * three strings are read directly from the reply.
     */
    public static class AccountSettingInfo {
        public ArrayList<SettingEntryData> settingEntryList;
        public String displayClientUserId;
        public String debugUserIdStr;
        public String debugClientUserId;
    }

    public static class VerifyEmailStatusInfo {
    }

    /**
     * Lists and the selected gift card preference come from their model parsers. The four int
     * fields hold -1 when the reply has no value for their key, and paypalEmail is read from
     * giftcard_paypal_email.
     */
    public static class ProfileDetailPageInfo {
        public ArrayList<OfferTagData> offerTagSelectedList;
        public ArrayList<OfferTagData> offerTagChoiceList;
        public GiftCardPreferenceData giftCardPreferenceSelectedData;
        public ArrayList<GiftCardPreferenceData> giftCardPreferenceChoiceList;
        public int youngestChoiceBirthYear;
        public int oldestChoiceBirthYear;
        public String paypalEmail;
        public String gender;
        public int monthVal;
        public int yearVal;
    }

    /**
     * Both messages are read from the reply; the screen chooses which one to show.
     */
    public static class NotifSettingsPageInfo {
        public String pushNotifDisabledMsg;
        public String pushNotifEnabledMsg;
    }
}
