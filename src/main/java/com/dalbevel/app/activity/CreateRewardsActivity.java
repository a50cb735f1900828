/*
 * Two chained network calls run behind one progress state. Continue checks the phone number and
 * starts createRewards; its success starts getRewards, and a failure of either call shows the same
 * generic alert. startActivityIndicator and stopActivityIndicator share mProcessing, so a second
 * call of either does nothing. onResume shows or hides a no-connection banner and registers a
 * receiver that keeps it current. onPause unregisters that receiver and cancels both tasks, so the
 * two lifecycle methods must stay paired.
 */
package com.dalbevel.app.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalbevel.app.R;
import com.dalbevel.app.api.WebService;
import com.dalbevel.app.model.APIResult;
import com.dalbevel.app.model.Rewards;

/**
 * Collects zip code and phone and calls createRewards. On success it calls getRewards, stores the
 * result in mApp.dalbeVel.rewards and closes.
 */
public class CreateRewardsActivity extends THActivity {

    /**
     * True from startActivityIndicator until stopActivityIndicator. While it is true the Continue
     * button is hidden, so a second request cannot be started from it.
     */
    private boolean mProcessing = false;

    private Button mContinueButton;

    private RelativeLayout mProcessingLayout;
    private AnimationDrawable mProcessingAnimation;

    private EditText mZipCode;
    private EditText mPhone;

    private RelativeLayout mNoInternet;

    /**
     * Held so onPause can cancel the enrollment call if it is still running.
     */
    private AsyncTask<?, ?, ?> mCreateRewardsTask;

    /**
     * Held so onPause can cancel the follow-up rewards call if it is still running.
     */
    private AsyncTask<?, ?, ?> mGetRewardsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_rewards);
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The banner state is computed once here because the receiver only reacts to later
        // changes; a null active network counts as offline.
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        if (isConnected) {
            mNoInternet.setVisibility(View.GONE);
        } else {
            mNoInternet.setVisibility(View.VISIBLE);
        }

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered in each onResume and unregistered in each onPause. Moving either call could
        // unregister a receiver that is not registered, which throws IllegalArgumentException.
        registerReceiver(mConnectivityReceiver, filter);
    }

    @Override
    protected void initUI() {
        super.initUI();

        mNoInternet = (RelativeLayout) findViewById(R.id.rlNoConnectivity);

        mZipCode = (EditText) findViewById(R.id.etZipCode);
        mZipCode.addTextChangedListener(mValidationTextWatcher);
        mZipCode.setOnFocusChangeListener(mOnFocusChangedListener);

        mPhone = (EditText) findViewById(R.id.etPhone);
        mPhone.addTextChangedListener(mValidationTextWatcher);
        mPhone.setOnFocusChangeListener(mOnFocusChangedListener);

        // Every typed or pasted insertion into the phone field passes through filter below, which
        // rejects any insertion containing a character outside digits, '-', '(', ')' and '+'.
        mPhone.setFilters(new InputFilter[]{filter});

        mContinueButton = (Button) findViewById(R.id.btnContinue);
        mContinueButton.setOnClickListener(mContinueOnClickListener);

        ImageView iv = (ImageView) findViewById(R.id.ivLoadingAnimation);
        // The image's background must be an AnimationDrawable in the layout, or this cast fails
        // when the screen is created.
        mProcessingAnimation = (AnimationDrawable) iv.getBackground();

        mProcessingLayout = (RelativeLayout) findViewById(R.id.rlLoading);
    }

    private final View.OnClickListener mContinueOnClickListener = new View.OnClickListener() {

        public void onClick(View v) {

            // An empty or non-matching phone number returns here with no message and no request;
            // the zip code is only trimmed before it is sent.
            if (!Patterns.PHONE.matcher(mPhone.getEditableText().toString().trim()).matches() || mPhone.getEditableText().toString().trim().equalsIgnoreCase("")) {
                return;
            }


            startActivityIndicator();
            String zipCode = mZipCode.getEditableText().toString().trim();
            String phoneNumber = mPhone.getEditableText().toString().trim();

            WebService service = mApp.dalbeVel.getWebService();
            mCreateRewardsTask = service.createRewards(
                    zipCode,
                    phoneNumber,
                    mCreateRewardsListener
            );
        }
    };

    private final WebService.CreateRewardsListener mCreateRewardsListener = new WebService.CreateRewardsListener() {

        public void onAfter(APIResult result) {

            // When maybeHandleResult returns true, the listener stops here, so neither getRewards
            // nor stopActivityIndicator runs.
            if (maybeHandleResult(result)) {
                return;
            }

            // Both the OK status and result.success must hold. Anything else stops the indicator
            // and shows the generic failure alert.
            if (result.statusCode == WebService.API_STATUS_OK && result.success) {
                WebService service = mApp.dalbeVel.getWebService();
                mGetRewardsTask = service.getRewards(
                        mGetRewardsListener
                );
            }else{
                stopActivityIndicator();
                String messageString = "There was a problem, please try again later.";
                new AlertDialog.Builder(CreateRewardsActivity.this)
                        .setTitle("Failed")
                        .setMessage(messageString)
                        .setIcon(R.drawable.ic_launcher)
                        .setNeutralButton("Ok", null)
                        .show();
            }

        }

    };

    private final WebService.GetRewardsListener mGetRewardsListener = new WebService.GetRewardsListener() {

        public void onAfter(APIResult result, Rewards rewards) {

            if (result.statusCode == WebService.API_STATUS_OK && result.success) {
                // The rewards are stored before the indicator stops and the screen finishes.
                mApp.dalbeVel.rewards = rewards;
                stopActivityIndicator();
                gotoDashboard();

            }else{
                stopActivityIndicator();
                String messageString = "There was a problem, please try again later.";
                new AlertDialog.Builder(CreateRewardsActivity.this)
                        .setTitle("Failed")
                        .setMessage(messageString)
                        .setIcon(R.drawable.ic_launcher)
                        .setNeutralButton("Ok", null)
                        .show();
            }

        }

    };

    private final View.OnFocusChangeListener mOnFocusChangedListener = new View.OnFocusChangeListener(){

        public void onFocusChange(View v, boolean hasFocus) {
        }
    };


    @Override
    protected void onPause() {
        if (mCreateRewardsTask != null) {
            mCreateRewardsTask.cancel(true);
        }

        if (mGetRewardsTask != null) {
            mGetRewardsTask.cancel(true);
        }
        // The cancelled tasks never reach their listeners, so Continue is brought back here.
        stopActivityIndicator();

        unregisterReceiver(this.mConnectivityReceiver);

        super.onPause();
    }


    /**
     * Only finishes this activity.
     */
    private void gotoDashboard(){
        finish();
    }


    /**
     * Returns false when either trimmed field is empty and true otherwise; for example, zip "  "
     * with phone "5551234" gives false.
     */
    private boolean validateRegistrationFields() {
        boolean enable = true;
        if (mZipCode.getEditableText().toString().trim().isEmpty()) {
            enable = false;
        }
        if (mPhone.getEditableText().toString().trim().isEmpty()) {
            enable = false;
        }

        return enable;
    }

    private final TextWatcher mValidationTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            for (int i = 0; i < count; i++) {
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            validateRegistrationFields();
        }
    };

    /**
     * Strips '(', ')', '-', ' ' and '+', drops one leading '1', then formats the remaining digits.
     * Null returns "", and more than eleven remaining digits also return "". A leading 1 or more
     * than seven digits selects the bracketed form with a '1' in front. For example, "(555)
     * 123-4567" becomes "5551234567" (ten digits), then "(555)123-4567", then "1(555)123-4567".
     * Seven digits or fewer without a leading 1 only get a dash after the third digit, so
     * "5551234" becomes "555-1234".
     */
    public static String formatPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return "";
        }
        phoneNumber = phoneNumber.replace("(", "");
        phoneNumber = phoneNumber.replace(")", "");
        phoneNumber = phoneNumber.replace("-", "");
        phoneNumber = phoneNumber.replace(" ", "");
        phoneNumber = phoneNumber.replace("+", "");
        boolean has1Prefix = false;
        StringBuilder tempString = new StringBuilder(phoneNumber);
        String tempFinalString = "";
        if (tempString.toString().startsWith("1"))
        {
            has1Prefix = true;
            // drop the leading 1; it is put back in front after formatting
            tempString = tempString.deleteCharAt(0);
        }
        int tempLength = tempString.length();
        if (tempLength > 11)
            return "";
        if (tempLength > 7)
            has1Prefix = true;
        if (has1Prefix)
        {
            tempString = tempString.insert(0, '(');
            // The offsets count the '(' and ')' inserted before, so ')' lands after three digits and
            // '-' after six.
            if (tempLength >= 3)
                tempString = tempString.insert(4, ')');
            if (tempLength > 6)
                tempString = tempString.insert(8, '-');
        }
        else
        {
            if (tempLength >= 3)
                tempString = tempString.insert(3, '-');
        }
        if (has1Prefix)
            tempString = tempString.insert(0, '1');
        tempFinalString = tempString.toString();
        return tempFinalString;
    }


    /**
     * A space is not in this set, so typing or pasting "555 1234" with a space is rejected.
     */
    private String allowedCharacterSet = "0123456789-()+";
    private InputFilter filter = new InputFilter() {

        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // The inserted text is kept only if each of its characters is in allowedCharacterSet,
            // so a pasted number passes too. Returning "" drops the insertion; null keeps it.
            for (int i = start; source != null && i < end; i++) {
                if (allowedCharacterSet.indexOf(source.charAt(i)) < 0) {
                    return "";
                }
            }
            return null;
        }

    };


    @Override
    public void startActivityIndicator() {
        // The mProcessing guard makes the swap from button to animation happen once per run of the
        // indicator.
        if (!mProcessing) {
            mProcessing = true;
            mContinueButton.setVisibility(View.GONE);
            mProcessingLayout.setVisibility(View.VISIBLE);
            mProcessingAnimation.start();
        }

    }

    @Override
    public void stopActivityIndicator() {
        // Reached from onPause and from both listeners. When the indicator is not running, the
        // guard makes the call do nothing.
        if (mProcessing) {
            mContinueButton.setVisibility(View.VISIBLE);
            mProcessingLayout.setVisibility(View.GONE);
            mProcessingAnimation.stop();
            mProcessing = false;
        }
    }

    private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same check as in onResume, repeated on each connectivity broadcast while the
            // receiver is registered.
            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null &&
                    activeNetwork.isConnected();

            if (isConnected) {
                mNoInternet.setVisibility(View.GONE);
            } else {
                mNoInternet.setVisibility(View.VISIBLE);
            }
        }
    };
}
