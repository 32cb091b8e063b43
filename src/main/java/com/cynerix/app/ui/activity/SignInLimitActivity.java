package com.cynerix.app.ui.activity;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.cynerix.app.R;
import com.belrolio.util.ThemeWidgetUtil;

/**
 * Shown when sign-in fails with "417": this device has reached its sign-in limit. It tells the
 * user so, with the support address, and the button closes it.
 */
public class SignInLimitActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_notice);
        ThemeWidgetUtil.initStatusBarColor(this);

        ((TextView) findViewById(R.id.notice_msg)).setText(getString(R.string.signin_limit_msg, getString(R.string.info_support_email)));
        findViewById(R.id.notice_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
