/*
 * Changes the signed-in user's password. Save reads the current, new and confirm fields and checks
 * that none is blank. It then starts the indicator and calls updateAccount, keeping the task so
 * onPause can cancel it. On an OK status the listener writes the password it receives to the app's
 * private preferences and finishes; on any other status it shows the server's error message. The
 * info icon only opens a dialog that describes the password rules.
 */
package com.dalbevel.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalbevel.app.R;
import com.dalbevel.app.api.WebService;
import com.dalbevel.app.model.APIResult;
import com.dalbevel.app.utility.StringUtils;

public class ChangePasswordActivity extends THActivity {

    private AsyncTask<?, ?, ?> mUpdateAccountTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password);

        initUI();

        // A session that is not authenticated goes to logoff after the UI is built, as in the card
        // verification screen.
        if (!mApp.dalbeVel.isAuthenticated) {
            logoff();
        }
    }


    @Override
    protected void onPause() {
        // Cancels an update still running when the screen pauses; the field is null until Save has
        // passed validation once.
        if (mUpdateAccountTask != null) {
            mUpdateAccountTask.cancel(true);
        }
        super.onPause();
    }

    @Override
    protected void initUI() {
        super.initUI();

        Button btnSave = (Button) findViewById(R.id.btnChgPwdSave);
        btnSave.setOnClickListener(mChangePasswordOnClickListener);

        ImageView btnInfo = (ImageView) findViewById(R.id.ivChgPwdInfoIcon);
        btnInfo.setOnClickListener(mInfoIconOnClickListener);
    }

    private final View.OnClickListener mInfoIconOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            // The rules are shown as text only; validate below checks only that fields are not
            // blank.
            new AlertDialog.Builder(ChangePasswordActivity.this)
                    .setTitle("Info")
                    .setMessage("The password must be at least 6 characters, can contain no spaces, and must include at least one uppercase, one lowercase, and either a number or a symbol.")
                    .setIcon(R.drawable.ic_launcher)
                    .setNeutralButton("Ok", null)
                    .show();
        }

    };


    private final View.OnClickListener mChangePasswordOnClickListener = new View.OnClickListener() {

        public void onClick(View v) {

            String currentPassword = ((EditText) findViewById(R.id.etChgPwdCurrentPassword)).getText().toString();
            String newPassword = ((EditText) findViewById(R.id.etChgPwdNewPassword)).getText().toString();
            String newPasswordConfirm = ((EditText) findViewById(R.id.etChgPwdConfirmPassword)).getText().toString();

            // Validation and the request use the same three raw strings, so nothing is trimmed
            // before updateAccount.
            boolean valid = validate(v, currentPassword, newPassword, newPasswordConfirm);

            if (valid) {
                startActivityIndicator("Saving...");
                mUpdateAccountTask = mApp.dalbeVel.getWebService().updateAccount(
                        currentPassword,
                        newPassword,
                        newPasswordConfirm,
                        mUpdateAccountListener);
            }
        }

        private boolean validate(View v, String password, String newPassword, String newPasswordConfirm) {
            // The checks run in a fixed order: new, confirm, then current. Only the first blank
            // field gets an alert and focus; for example, with all three blank, only "New password
            // is required." appears. Making the field focusable in touch mode lets requestFocus
            // move the cursor to it.
            boolean valid = true;
            if (StringUtils.isBlank(newPassword)) {
                new AlertDialog.Builder(ChangePasswordActivity.this)
                        .setTitle("Alert")
                        .setMessage("New password is required.")
                        .setIcon(R.drawable.ic_launcher)
                        .setNeutralButton("Ok", null)
                        .show();
                EditText etNewPassword = (EditText) findViewById(R.id.etChgPwdNewPassword);
                etNewPassword.setFocusableInTouchMode(true);
                etNewPassword.requestFocus();
                valid = false;
            }

            else if (StringUtils.isBlank(newPasswordConfirm)) {
                new AlertDialog.Builder(ChangePasswordActivity.this).setTitle("Alert").setMessage("Confirm password is required.").setIcon(R.drawable.ic_launcher).setNeutralButton("Ok", null).show();
                EditText etNewPasswordConfirm = (EditText) findViewById(R.id.etChgPwdConfirmPassword);
                etNewPasswordConfirm.setFocusableInTouchMode(true);
                etNewPasswordConfirm.requestFocus();
                valid = false;
            }

            else if (StringUtils.isBlank(password)) {
                new AlertDialog.Builder(ChangePasswordActivity.this)
                        .setTitle("Alert")
                        .setMessage("Current password is required.")
                        .setIcon(R.drawable.ic_launcher)
                        .setNeutralButton("Ok", null)
                        .show();
                EditText etCurrentPassword = (EditText) findViewById(R.id.etChgPwdCurrentPassword);
                etCurrentPassword.setFocusableInTouchMode(true);
                etCurrentPassword.requestFocus();
                valid = false;
            }

            return valid;
        }

    };


    private final WebService.UpdateAccountListener mUpdateAccountListener = new WebService.UpdateAccountListener() {

        @Override
        public void onAfter(APIResult result, String password) {

            // stopActivityIndicator is called in both branches, so the indicator ends whatever
            // status comes back.
            if (result.statusCode == WebService.API_STATUS_OK) {
                stopActivityIndicator();

                //Save new password in shared prefs
                SharedPreferences prefs = getSharedPreferences("com.dalbevel.app", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("password_hash", password);
                editor.commit();

                finish();
            } else {
                stopActivityIndicator();

                // The message text comes straight from result.errorMessage.
                new AlertDialog.Builder(ChangePasswordActivity.this).setTitle("Error").setMessage(result.errorMessage).setIcon(R.drawable.ic_launcher).setNeutralButton("Ok", null).show();
                return;
            }

        }

    };
}
