/*
 * Lets a signed-in user re-enter their password to verify it before a card PIN is shown. The
 * button's click listener checks that the password field is not empty, starts the progress
 * indicator and calls login. That call sends the username stored in preferences under "username"
 * plus device and app details, and the returned task is kept so onPause can cancel it. The login
 * listener clears the password field first. On success it sets mTH.isAuthenticated and
 * mTH.showCardPin, saves the auth token and finishes; on failure it shows an alert and the screen
 * stays open.
 */
package com.dalbevel.app.activity;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbevel.app.R;
import com.dalbevel.app.DalbeVel;
import com.dalbevel.app.api.WebService;
import com.dalbevel.app.model.APIResult;

public class CardVerifyPasswordActivity extends THActivity {

    private AsyncTask<?, ?, ?> mLoginTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_card_verify_password_details);

        initUI();

        // This check runs after initUI, so a session that is not authenticated is sent to logoff
        // even though the views are already built.
        if (!mApp.dalbeVel.isAuthenticated) {
            logoff();
        }
    }

    @Override
    protected void onPause() {
        // Cancelling here stops a login still in flight when the screen leaves the foreground; the
        // field is null until a valid password has been submitted once.
        if (mLoginTask != null) {
            mLoginTask.cancel(true);
        }
        super.onPause();
    }

    @Override
    protected void initUI() {
        super.initUI();

        final Button btnCardVerify = (Button) findViewById(R.id.btnCardVerify);
        btnCardVerify.setOnClickListener(mVerifyPasswordOnClickListener);

        // The same stored username is read again at click time and sent to login; the empty
        // default shows a blank address and sends an empty username.
        String savedUsername = mTH.getPreferences(this).getString("username", "");
        final TextView tvEmailAddress = (TextView) findViewById(R.id.tvCardVerifyEmailAddress);
        tvEmailAddress.setText(savedUsername);
    }

    private final View.OnClickListener mVerifyPasswordOnClickListener = new View.OnClickListener() {

        public void onClick(View v) {

            boolean valid = validate(v);

            if (valid) {
                String password = ((EditText) findViewById(R.id.etCardVerifyEmailPassword)).getText().toString();
                startActivityIndicator("Authenticating...");
                String savedUsername = mTH.getPreferences(CardVerifyPasswordActivity.this).getString("username", "");
                mLoginTask = mApp.dalbeVel.getWebService().login(savedUsername,
                        password,
                        mApp.dalbeVel.getDeviceId(),
                        mLoginListener,
                        DalbeVel.getName(),
                        DalbeVel.getSystemVersion(),
                        DalbeVel.getAppVersionName(CardVerifyPasswordActivity.this),
                        DalbeVel.getModel());
            }
        }

        private boolean validate(View v) {

            String password = ((EditText) findViewById(R.id.etCardVerifyEmailPassword)).getText().toString();
            boolean valid = true;

            // An empty field shows an alert and makes onClick skip both the indicator and the
            // network call.
            if (password == null || password.length() <= 0) {
                new AlertDialog.Builder(CardVerifyPasswordActivity.this).setTitle("Alert").setMessage("Password is required.").setIcon(R.drawable.ic_launcher).setNeutralButton("Ok", null).show();
                valid = false;

            }

            return valid;
        }

    };


    private final WebService.LoginListener mLoginListener = new WebService.LoginListener() {
        // Runs for every result, and the typed password is cleared first in both branches, so a
        // failed attempt needs a fresh entry.
        @Override
        public void onAfter(APIResult result, String username, String password, String authToken) {

            ((EditText) findViewById(R.id.etCardVerifyEmailPassword)).setText("");

            if (result.statusCode == WebService.API_STATUS_OK) {
                stopActivityIndicator();
                mTH.isAuthenticated = true;
                mTH.saveAuthenticationToken(getApplicationContext(), authToken);

                // Set just before finish so that state is in place when this screen closes.
                mTH.showCardPin = true;
                finish();
            } else {
                stopActivityIndicator();

                String messageString = "Please verify your password";

                new AlertDialog.Builder(CardVerifyPasswordActivity.this)
                        .setTitle("Invalid Verification")
                        .setMessage(messageString)
                        .setIcon(R.drawable.ic_launcher)
                        .setNeutralButton("Ok", null)
                        .show();
                return;
            }

        }
    };
}
