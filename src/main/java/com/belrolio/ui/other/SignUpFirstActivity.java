/*
 * Shows a screen with a sign-up button and an app bar that only closes it. The click hands control
 * to the IResponse stored by startSignUpFirst, or opens SignUpActivity directly with no callback
 * when none is stored.
 */
package com.belrolio.ui.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.belrolio.R;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.ThemeWidgetUtil;

public class SignUpFirstActivity extends AppCompatActivity {
    public interface IResponse {
        void onGotoSignUpPage(SignUpFirstActivity pageActivity);
    }

    // pass response via static, if necessary
    public static IResponse signUpFirstResponse;

    /**
     * The callback is stored statically before launch and replaces any earlier one.
     */
    public static void startSignUpFirst(Context context, IResponse signUpFirstResponseIn) {
        signUpFirstResponse = signUpFirstResponseIn;
        Intent intent = new Intent(context, SignUpFirstActivity.class);
        context.startActivity(intent);
    }

    public static IResponse getSignUpFirstResponse() {
        return signUpFirstResponse;
    }

    /**
     * The app bar only finishes this screen; no callback is notified.
     */
    private static void initAppBar(String title, AppCompatActivity activity) {
        AppBarLayout appBarLayout = activity.findViewById(R.id.appbar_default);

        ThemeWidgetUtil.initAppBarDefault(appBarLayout, title,
            new ThemeWidgetUtil.IAppBarResponse() {
                @Override
                public void onAppBarResponse() {
                    activity.finish();
                }
            }, activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutIdFromString("signup_first_activity", this));
        Button invite_main_create_account_btn;

        // (#1-4)-init widget
        ThemeWidgetUtil.initStatusBarColor(this);
        initAppBar(LocStringUtil.getLocString(R.string.appbar_sign_up, this), this);

        View rootView = findViewById(android.R.id.content);

        invite_main_create_account_btn = ResourceUtil.getViewByString("invite_main_create_account_btn", rootView, this);
        // Uses the same "+50" argument as the sign-up screen's button.
        invite_main_create_account_btn.setText(LocStringUtil.getLocStringArgs(R.string.button_sign_up_pts, this, "+50"));

        invite_main_create_account_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                // startSignUpFirst stores the response; it is null if the process was recreated,
                // in which case sign-up opens with no callback.
                IResponse response = getSignUpFirstResponse();
                if (response == null) {
                    // With a null callback, SignUpActivity's back paths only log, and it opens
                    // only for an unregistered user.
                    SignUpActivity.startActivityReorder(SignUpFirstActivity.this, null);
                    return;
                }
                response.onGotoSignUpPage(SignUpFirstActivity.this);
            }
        });
    }
}
