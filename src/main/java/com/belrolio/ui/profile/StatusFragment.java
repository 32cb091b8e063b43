/*
 * Shows the account verification screen: a fixed unverified status, a description naming the
 * user's email, and a button that requests a verification email. The button closes the activity
 * once the request succeeds. On every resume the fragment either reuses the verification status
 * cached in static fields, which all instances share, or clears the description and fetches a
 * fresh status. It fetches when the cache is empty or when TimeUtil judges the last fetch older
 * than 30 minutes. The static accessors let callbacks read and write that cache and reach instance
 * state.
 */
package com.belrolio.ui.profile;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.belrolio.R;
import com.belrolio.http_request.PageRequest;
import com.belrolio.http_request.SendVerifyRequest;
import com.belrolio.localcache.GlobalVar;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.model.UserLibInfo;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.ThemeWidgetUtil;
import com.belrolio.util.TimeUtil;
import com.belrolio.util.ToastUtil;
import com.belrolio.utils_dialog.ErrorDialogUtil;
import com.belrolio.utils_dialog.LoaderDialogUtil;

public class StatusFragment extends Fragment {

    /**
     * Created anew in each onCreateView, so a recreated view gets its own request object.
     */
    public SendVerifyRequest verifyRequest;
    public TextView descriptionView;

    /**
     * Static, so the fetch time and status survive the fragment being recreated and are shared by
     * every instance in the process; zero means no fetch has succeeded yet.
     */
    public static long lastFetchTime = 0;
    public static PageRequest.VerifyEmailStatusInfo verifyStatusInfo;

    public StatusFragment() {

    }

    public static SendVerifyRequest.IRequestResponse requestResponseFor(StatusFragment fragment) {
        return fragment.getRequestResponse();
    }

    public static SendVerifyRequest getVerifyRequest(StatusFragment fragment) {
        return fragment.verifyRequest;
    }

    public static PageRequest.VerifyEmailStatusInfo getVerifyStatusInfo() {
        return verifyStatusInfo;
    }

    public static PageRequest.VerifyEmailStatusInfo setVerifyStatusInfo(PageRequest.VerifyEmailStatusInfo info) {
        verifyStatusInfo = info;
        return info;
    }

    public static long setLastFetchTime(long time) {
        lastFetchTime = time;
        return time;
    }

    public static void updateFragmentStatus(StatusFragment fragment, PageRequest.VerifyEmailStatusInfo info) {
        fragment.updateDescription(info);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        verifyRequest = new SendVerifyRequest();

        View retView = inflater.inflate(ResourceUtil.getLayoutIdFromString("bonus_fragment_verify_account", activity), container, false);

        String title = LocStringUtil.getLocString(R.string.profile_account_status, activity);
        // The app bar is in the host activity's layout, not in this fragment's view, so it is
        // looked up from the activity.
        setupAppBar(title, activity);

        View verifyNowBtn = ResourceUtil.getViewByString("verify_now_btn", retView, activity);
        descriptionView = (TextView) ResourceUtil.getViewByString("update_status_top_desc", retView, activity);

        verifyNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is sent while GlobalVar.sUserEmail is null. Otherwise the stored user's
                // clientUserId and that email go to the verify request.
                UserLibInfo userInfo = LibSharedPrefJson.getUserInfo(getActivity());
                if(GlobalVar.sUserEmail == null){
                    return;
                }
                String clientUserId = userInfo.clientUserId;
                verifyRequest.sendVerifyEmail(clientUserId, GlobalVar.sUserEmail, activity, getRequestResponse());
            }
        });
        // The status label is always set to the unverified text and colour; nothing here changes
        // it after a fetch.
        TextView stausTextView = (TextView) ResourceUtil.getViewByString("tv_update_status", retView, activity);
        stausTextView.setText(LocStringUtil.getLocString(R.string.profile_unverified, activity));
        stausTextView.setTextColor(ResourceUtil.getColor2("profile_account_status_unverified_text", activity));

        return retView;
    }


    private static void setupAppBar(String appTitle, AppCompatActivity activity) {
        AppBarLayout appbarDefault = (AppBarLayout) activity.findViewById(R.id.appbar_default);

        ThemeWidgetUtil.initAppBarDefault(appbarDefault, appTitle, new ThemeWidgetUtil.IAppBarResponse() {
            @Override
            public void onAppBarResponse() {
                activity.finish();
            }
        }, activity);

    }

    /**
     * The activity is captured when the response object is built, and onFinally hides the loader
     * shown in onStartService. A success shows the server's message and closes the whole activity,
     * not only this fragment.
     */
    private SendVerifyRequest.IRequestResponse getRequestResponse() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        return new SendVerifyRequest.IRequestResponse() {
            @Override
            public void onStartService() {
                LoaderDialogUtil.showLoader(activity);
            }

            @Override
            public void onSuccess(SendVerifyRequest.ResponseInfo response) {
                ToastUtil.showToast(response.successMsg, activity);
                activity.finish();
            }

            @Override
            public void onError(ErrorParseUtil.ErrorObject eObj) {
                ErrorDialogUtil.showErrorDialog2(eObj, getActivity());
            }

            @Override
            public void onFinally() {
                LoaderDialogUtil.hideLoader();
            }
        };
    }


    private void reloadPage() {
        Activity activity = getActivity();

        
        // The window is 30 * 60 * 1000 = 1,800,000 ms. When a status is cached and TimeUtil
        // accepts the timestamp as current, the cache is shown without a request. An empty cache
        // always forces a fetch, since verifyStatusInfo starts as null.
        boolean reload = TimeUtil.timeStampIsOutdated(30 * 60 * 1000L, lastFetchTime);
        //update UI
        if (!reload && verifyStatusInfo != null) {
            updateDescription(verifyStatusInfo);
            return;
        }
        updateDescription(null);
        fetchVerifyEmailStatus(activity);

    }

    private void fetchVerifyEmailStatus(final Activity activity) {

        PageRequest pageRequest = new PageRequest();
        pageRequest.fetchPageVerifyEmailStatus(activity,
                new PageRequest.IRequestResponse() {
                    @Override
                    public void onStartService() {
                    }

                    @Override
                    public void onSuccess(PageRequest.ResponseInfo response) {
                        // Storing the status and the current time in the static fields lets later
                        // resumes within the window skip the network.
                        verifyStatusInfo = response.mVerifyEmailStatusInfo;
                        lastFetchTime = TimeUtil.getCurrentTimeMs();
                        updateFragmentStatus(StatusFragment.this, verifyStatusInfo);
                    }

                    @Override
                    public void onError(ErrorParseUtil.ErrorObject eObj) {
                        // On failure the cache and timestamp stay unchanged, so the next resume
                        // tries again.
                        ErrorDialogUtil.showErrorDialog2(eObj, activity);
                    }

                    @Override
                    public void onFinally() {
                    }
                });
    }

    public void handleOnResume() {
        reloadPage();

    }

    @Override
    public void onResume() {
        super.onResume();
        handleOnResume();
    }

    /**
     * The text depends only on GlobalVar.sUserEmail. With an email it shows the localized
     * verification description containing that address; without one it shows an empty string. The
     * status info argument is not read, so a call with null and a call with a fetched value give
     * the same text.
     */
    public final void updateDescription(PageRequest.VerifyEmailStatusInfo verifyEmailStatusInfo) {
        FragmentActivity activity = getActivity();

        String emailStr = GlobalVar.sUserEmail;
        if(emailStr != null) {
            descriptionView.setText(LocStringUtil.getLocStringArgs(R.string.profile_verification_desc, activity, emailStr));
        }else{
            descriptionView.setText("");
        }
    }


}
