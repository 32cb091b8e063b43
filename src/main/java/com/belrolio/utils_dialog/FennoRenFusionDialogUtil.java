/*
 * Shows an alert dialog for one survey entry. The icon, title and description come from
 * SurveySdkData, and the dialog also holds a container that
 * FennoRenFusionUtil.showSurveyFusionWall fills in. The dialog is created before any listener is
 * wired, so the close button can capture it, and it is shown only after every view has been set
 * up. The result text from the survey wall is passed unchanged to the caller's IDialogResponse.
 * Closing the dialog does not invoke that callback.
 */
package com.belrolio.utils_dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrolio.core.ConfigSurvey;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.model.SurveySdkData;
import com.belrolio.model.UserLibInfo;
import com.belrolio.sdk.FennoRenFusionUtil;
import com.belrolio.util.ResourceUtil;

public class FennoRenFusionDialogUtil {

    private FennoRenFusionDialogUtil(){}

    /**
     * Receives the result text from the survey wall's completion callback. It is not tied to the
     * dialog being dismissed.
     */
    public interface IDialogResponse {
        void onLoadingDone(String response);
    }

    public static void showDialog(final SurveySdkData sdkData, final Context ctx, final IDialogResponse response){
        String title = sdkData.title;
        String desc = sdkData.desc1;
        // The visual info is looked up by generalId, and its imageIdStr is resolved as a drawable
        // name for the icon.
        ConfigSurvey.UIVisualInfo visualInfo = ConfigSurvey.getVisualInfo(sdkData.generalId);
        int id = ResourceUtil.getLayoutIdFromString("fusion_sdk_dialog", ctx);
        View mainView = LayoutInflater.from(ctx).inflate(id, null);
        // Created before the click listener below so that the anonymous class can capture it and
        // dismiss it.
        final AlertDialog dialog = AlertDialogUtil.createAlertDialog(ctx);

        ImageView icon = (ImageView) ResourceUtil.getViewByString("fusion_dialog_icon", mainView, ctx);
        icon.setImageResource(ResourceUtil.getDrawableIdFromString(visualInfo.imageIdStr, ctx));

        ImageView close = (ImageView) ResourceUtil.getViewByString("fusion_dialog_close", mainView, ctx);
        close.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                }
        );

        TextView titleText = (TextView) ResourceUtil.getViewByString("fusion_dialog_title", mainView, ctx);
        titleText.setText(title);

        TextView descText = (TextView) ResourceUtil.getViewByString("fusion_dialog_msg", mainView, ctx);
        descText.setText(desc);

        // fennoren container
        UserLibInfo libInfo = LibSharedPrefJson.getUserInfo(ctx);

        RelativeLayout surveyContainer = (RelativeLayout) ResourceUtil.getViewByString("fennoren_container_id", mainView, ctx);

        // The wall is started on the container from this dialog's layout before the dialog is
        // shown. Whatever text it completes with is handed straight to the caller.
        FennoRenFusionUtil.showSurveyFusionWall(sdkData.fennoRenSessionId, libInfo, surveyContainer, ctx, new FennoRenFusionUtil.ISdkResponse() {
            @Override
            public void onComplete(String resultInfoText) {
                // result
                response.onLoadingDone(resultInfoText);
            }
        });

        // Called last so the dialog appears with the title, description, icon and container
        // already in place.
        AlertDialogUtil.showAlertDialogView(dialog, mainView);
    }
}
