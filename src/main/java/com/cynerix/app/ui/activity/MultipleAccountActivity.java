/*
 * Shows which account already owns this device, using the account_name and account_email extras
 * that InSessionSignInActivity adds for its "412" result. Either value falls back to a fixed text
 * when its extra is missing. The up button resets the app session and starts
 * AppKarmaDispatcherActivity before finishing this screen.
 */
package com.cynerix.app.ui.activity;

import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.cynerix.app.R;
import com.cynerix.app.util.MyUtil;
import com.belrolio.util.ThemeWidgetUtil;

public class MultipleAccountActivity extends AppCompatActivity {

    private TextView emailView;
    private TextView usernameView;
    private TextView emailLabel;
    private TextView usernameLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_account);

        this.emailView = (TextView) findViewById(R.id.account_email);
        this.usernameView = (TextView) findViewById(R.id.account_username);
        this.emailLabel = (TextView) findViewById(R.id.account_email_lbl);
        this.usernameLabel = (TextView) findViewById(R.id.account_username_lbl);

        String username = getIntent().getStringExtra("account_name");
        String email = getIntent().getStringExtra("account_email");

        emailLabel.setText(getString(R.string.profile_email) + ": ");
        usernameLabel.setText(getString(R.string.profile_username) + ": ");

        // A missing extra shows "Unknown" instead of leaving the field empty.
        if (email != null) {
            emailView.setText(email);
        }
        else {
            emailView.setText("Unknown");
        }

        if (username != null) {
            usernameView.setText(username);
        }
        else {
            usernameView.setText("Unknown");
        }

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        ThemeWidgetUtil.initStatusBarColor(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Up does not just go back: the session is reset and the dispatcher activity is
            // started before this one finishes.
            case android.R.id.home:
                MyUtil.resetAppSession(this);
                AppKarmaDispatcherActivity.startActivity(this);
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
