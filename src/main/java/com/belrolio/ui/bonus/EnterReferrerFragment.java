/*
 * Lets the user enter a referrer code and sends it to the server, closing the host activity when
 * the server accepts it. onCreateView builds the screen and a ReferrerSetRequest. The submit
 * button reads the input, validates it against the stored user info, and either toasts the
 * validation error or sends the code with a callback from createRequestResponse. That callback
 * brackets the call with a loader and shows an error dialog on failure. On success it saves the
 * returned user JSON and calls onReferrerSuccess, which finishes the activity and then notifies
 * the static successResponse listener.
 */
package com.belrolio.ui.bonus;

import android.app.Activity;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.belrolio.R;
import com.belrolio.http_request.ReferrerSetRequest;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.model.UserLibInfo;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.KeyboardUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.ThemeWidgetUtil;
import com.belrolio.util.ToastUtil;
import com.belrolio.util.ValidateUtil;
import com.belrolio.utils_dialog.ErrorDialogUtil;
import com.belrolio.utils_dialog.LoaderDialogUtil;

public class EnterReferrerFragment extends Fragment
{
    public interface ISuccessResponse
    {
        void onSuccessReferrer();
    }

    /**
     * Set in onCreateView from the text field inside new_inviter_container; the submit handler
     * reads it through getReferrerInput.
     */
    public EditText referrerInput;

    /**
     * Created anew on each onCreateView, so a recreated view always works with a fresh request
     * object.
     */
    public ReferrerSetRequest referrerRequest;

    /**
     * Static, so it outlives any fragment instance and is shared by all of them; set only through
     * setArchiveResponse and read only in onReferrerSuccess.
     */
    public static ISuccessResponse successResponse;

    /****************************************************************************************/

    public static EditText getReferrerInput(EnterReferrerFragment fragment)
    {
        // These static helpers only forward to instance members; the click handler reaches the
        // input, the request and the callback factory through them.
        return fragment.referrerInput;
    }

    public static ReferrerSetRequest.IRequestResponse getRequestResponse(EnterReferrerFragment fragment)
    {
        // Builds a new callback object on every call, so each submit gets its own listener
        // capturing the activity of that moment.
        return fragment.createRequestResponse();
    }

    public static ReferrerSetRequest getReferrerRequest(EnterReferrerFragment fragment)
    {
        return fragment.referrerRequest;
    }

    public static void notifyReferrerSuccess(EnterReferrerFragment fragment, Activity activity)
    {
        fragment.onReferrerSuccess(activity);
    }

    /****************************************************************************************/

    private static void initAppBar(String title, AppCompatActivity activity)
    {
        AppBarLayout appbar= activity.findViewById(R.id.appbar_default);
        ThemeWidgetUtil.initAppBarDefault(appbar, title, new ThemeWidgetUtil.IAppBarResponse()
        {
            @Override
            public void onAppBarResponse()
            {
                // The back action of the app bar finishes the host activity, leaving the screen
                // without a referrer being set.
                activity.finish();
            }

        }, activity);
    }

    /************************************************************************************/

    private ReferrerSetRequest.IRequestResponse createRequestResponse()
    {
        // Captured when the callback is built, so onSuccess still has an activity to save into and
        // finish if getActivity() returns null by the time the response arrives.
        FragmentActivity theActivity= getActivity();

        return new ReferrerSetRequest.IRequestResponse()
        {
            @Override
            public void onError(ErrorParseUtil.ErrorObject errorObject)
            {
                // Unlike onSuccess, this uses only the live getActivity(), with no fallback to the
                // captured activity.
                ErrorDialogUtil.showErrorDialog2(errorObject, getActivity());
            }

            @Override
            public void onFinally()
            {
                LoaderDialogUtil.hideLoader();
            }

            @Override
            public void onStartService()
            {
                // onStartService shows the loader on the captured activity and onFinally hides it,
                // so the loader covers the whole request.
                LoaderDialogUtil.showLoader(theActivity);
            }

            @Override
            public void onSuccess(ReferrerSetRequest.ResponseInfo responseInfo)
            {
                FragmentActivity activity= getActivity();
                if (activity == null)
                {
                    activity= theActivity;
                }

                /* -- update user info -- */
                LibSharedPrefJson.saveUserJsonInfo(responseInfo.userJsonInfo, activity);

                // The user JSON is saved before the activity is finished and the listener fires,
                // so code reading LibSharedPrefJson from the listener sees the updated record.
                onReferrerSuccess(activity);
            }
        };
    }

    public static void setArchiveResponse(ISuccessResponse response)
    {
        // Replaces any earlier listener; because the field is static, the last caller wins.
        successResponse= response;
    }

    /**
     * The host activity is finished first and the static listener, when set, is notified
     * afterwards; it is null if the process was recreated.
     */
    public final void onReferrerSuccess(Activity activity)
    {
        activity.finish();

        if (EnterReferrerFragment.successResponse != null)
        {
            EnterReferrerFragment.successResponse.onSuccessReferrer();
        }
    }

    /****************************************************************************************/

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle bundle )
    {
        // The cast requires the host to be an AppCompatActivity, since initAppBar and the click
        // handler use it as one.
        AppCompatActivity activity= (AppCompatActivity)getActivity();
        int layoutId= ResourceUtil.getLayoutIdFromString("bonus_fragment_enter_referrer", activity);
        View mainView= inflater.inflate(layoutId, container, false);
        String title= LocStringUtil.getLocString(R.string.appbar_enter_referrer, activity);
        initAppBar(title, activity);

        /* -- setup -- */
        referrerRequest= new ReferrerSetRequest();

        /* -- referrer textfield -- */
        TextInputLayout textInputLayout= (TextInputLayout)ResourceUtil.getViewByString("new_inviter_container", mainView, activity);
        String hintStr= LocStringUtil.getLocString(R.string.invite_referrer_code, activity);
        textInputLayout.setHint(hintStr);
        // The EditText is looked up inside textInputLayout rather than in mainView.
        referrerInput=(EditText)ResourceUtil.getViewByString("text_edit_id", textInputLayout, activity);

        /* -- button -- */
        View btn= ResourceUtil.getViewByString("enter_referrer_submit_btn", mainView, activity);
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Haptic feedback and keyboard hiding happen on every tap, before validation.
                view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

                /* ---- hide keyboard ---- */
                KeyboardUtil.hideKeyboard1(activity);

                // User info is read from local storage on each tap, so a record saved by an
                // earlier success is the one used.
                UserLibInfo userInfo= LibSharedPrefJson.getUserInfo(getActivity());
                String referrerCode= LibUtil.reviseInputText(getReferrerInput(EnterReferrerFragment.this));

                // The entered code is validated together with the user's own myReferrerCode; on
                // failure only errorMsg is toasted and no request is sent.
                ValidateUtil.ValidateInfo validateInfo= ValidateUtil.validateReferrerCode(referrerCode, userInfo.myReferrerCode,
                        getActivity());

                if (validateInfo.bValid)
                {
                    // Sends the code with a callback from getRequestResponse, which supplies the
                    // loader, error dialog and success handling.
                    getReferrerRequest(EnterReferrerFragment.this).setReferrer(referrerCode, activity,
                            getRequestResponse(EnterReferrerFragment.this));
                }
                else
                {
                    ToastUtil.showToast(validateInfo.errorMsg, activity);
                }
            }
        });

        return mainView;
    }

}
