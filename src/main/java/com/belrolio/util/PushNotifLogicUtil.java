/*
 * Shows a one-time pre-permission dialog before the system notification prompt and reports the
 * outcome through IResponse. A persisted integer records whether the dialog has been confirmed. A
 * static flag records that the permission prompt was launched from here; callers read it with
 * checkIsPushNotifFlow and clear it with resetFlow. When permission is granted, a badge request
 * runs and its result goes back to the caller.
 */
package com.belrolio.util;

import android.content.Context;

import com.belrolio.http_request.BadgeTriggerRequest;
import com.belrolio.localcache.LibSharedPrefInt;
import com.belrolio.utils_dialog.PrePushNotifDialogUtil;

public class PushNotifLogicUtil {
    // set while the permission prompt was started from this class
    public static boolean pushNotifFlowActive;

    /**
     * Returns its argument so the call can be used inline inside a condition.
     */
    public static boolean setPushNotifFlow(boolean flowActive) {
        pushNotifFlowActive = flowActive;
        return flowActive;
    }

    public static boolean checkIsPushNotifFlow() {
        return pushNotifFlowActive;
    }


    public static void handleNotifDialogLogic(final Context context, final IResponse callback) {
        // 0 means the pre-prompt has not been confirmed yet. Only confirm stores 1, so cancelling
        // leaves it at 0 and the dialog appears again on the next call.
        int preNotifPrompt = LibSharedPrefInt.getIntWithDefault(LibSharedPrefInt.IntKey.PRE_NOTIF_PROMPT, 0, context);

        if (preNotifPrompt == 0) {
            PrePushNotifDialogUtil.showPrePushNotif(context, new PrePushNotifDialogUtil.IResponse() {
                @Override
                public void onPrePushConfirm() {
                    // Set before the system prompt starts; nothing in this callback clears it
                    // afterwards, so callers rely on resetFlow.
                    setPushNotifFlow(true);
                    LibSharedPrefInt.setInt(LibSharedPrefInt.IntKey.PRE_NOTIF_PROMPT, 1, context);


                    //prompt notification
                    MyPushNotifUtil.promptUser(context, new MyPushNotifUtil.INotifPermissionResponse() {
                        @Override
                        public void onPermissionResponse(boolean wasGranted) {
                            if (wasGranted) {
                                BadgeTriggerRequest.triggerBadge("bdg_enabled_pushnotif", context, new BadgeTriggerRequest.IRequestResponse() {
                                    @Override
                                    public void onStartService() {

                                    }

                                    @Override
                                    public void onFinally() {
                                    }

                                    @Override
                                    public void onError(ErrorParseUtil.ErrorObject errorObject) {
                                        // A failed badge request still reports a grant, so
                                        // onGranted can receive null and callers must handle that.
                                        callback.onGranted(null);

                                    }

                                    @Override
                                    public void onSuccess(BadgeTriggerRequest.ResponseInfo responseInfo) {
                                        callback.onGranted(responseInfo);
                                    }
                                });
                            } else {
                                // On denial no IResponse method is called, so the caller gets no
                                // callback on this path.
                                PermissionUtil.handlePushNotifRejected(context);
                            }
                        }
                    });
                }

                @Override
                public void onPrePushCancel() {
                    callback.onPrePushCancel();
                }
            });
        } else {
            callback.onSkipPrePushDialog();
        }
    }

    public static void resetFlow() {
        pushNotifFlowActive = false;
    }


    public interface IResponse {
        void onPrePushCancel();

        void onSkipPrePushDialog();

        void onGranted(BadgeTriggerRequest.ResponseInfo serverResponse);
    }

}
