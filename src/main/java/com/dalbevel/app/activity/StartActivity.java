/*
 * Drives the sign-in screen: a ViewFlipper holds the landing page (child 0), login (1),
 * registration (2) and a hidden environment switch page (3), and onBackPressed always returns to
 * child 0. A successful login or registration stores credentials and the auth token, then chains
 * web calls (user, then rewards, then account skates, then orders), each started from the previous
 * listener, before opening HomeActivity. startActivityIndicator and stopActivityIndicator share
 * the mAuthProcessing flag with the login listener, so a tap while busy cancels instead of
 * starting again. The connectivity receiver and the stored tasks are tied to onResume and onPause.
 */
package com.dalbevel.app.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.crashlytics.android.Crashlytics;
import com.dalbevel.app.AppData;
import com.dalbevel.app.R;
import com.dalbevel.app.DalbeVel;
import com.dalbevel.app.api.WebService;
import com.dalbevel.app.model.APIResult;
import com.dalbevel.app.model.Order;
import com.dalbevel.app.model.Rewards;
import com.dalbevel.app.model.Skate;
import com.dalbevel.app.model.User;
import com.dalbevel.app.utility.StringUtils;
import com.dalbevel.app.utility.Utilities;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import timber.log.Timber;

public class StartActivity extends THActivity {

	private static final String TAG = StartActivity.class.getSimpleName();
	
	/**
	 * Handles for the login, registration, user and rewards calls; onPause cancels each one that
	 * has been set.
	 */
	private AsyncTask<?, ?, ?> mLoginTask;
	private AsyncTask<?, ?, ?> mRegisterUserTask;
	private AsyncTask<?, ?, ?> mGetUserTask;
	private AsyncTask<?, ?, ?> mGetRewardsTask;
	
	private Button mContinueButton;
	private RelativeLayout mAuthProcessingLayout;
	private AnimationDrawable mAuthProcessingAnimation;
	
	/**
	 * True from startActivityIndicator until stopActivityIndicator; the login click listener reads
	 * it to decide between starting and cancelling.
	 */
	private boolean mAuthProcessing = false;
	/**
	 * Login page password field; mPassword below is the registration password.
	 */
	private EditText etPassword;
	private EditText mEmail;
	private TextView mEmailValidation;
	private EditText mPassword;
	private EditText mPasswordConfirm;
	private EditText mFirstName;
	private EditText mLastName;
	private ViewFlipper mStartNavVF;

	/**
	 * Password field on the environment switch page, cleared after a successful switch or a wrong
	 * password.
	 */
	private EditText mSwitchPassword;
	
	/**
	 * Logo taps counted towards opening the switch page; reset only when that page opens.
	 */
	private int logoTapCount = 0;
	
	private final OnClickListener mTabLoginOnClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Child 1 is the login page; Back returns to child 0.
			mStartNavVF.setDisplayedChild(1);
		}
	};

	private final OnClickListener mTabRegisterOnClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			mStartNavVF.setDisplayedChild(2);
		}
	};
	
	private final OnClickListener mTHLogoOnClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			logoTapCount++;
			
			// The fourth tap opens child 3: taps one to three do nothing, tap four resets the
			// count to 0 and flips. Taps are never timed, so they add up however far apart they
			// are.
			if( logoTapCount >= 4 ) {
				logoTapCount = 0;
				mStartNavVF.setDisplayedChild(3);
			}
		}
	};
	
	/**
	 * Used by both the Continue button and the loading overlay. Continue is hidden while
	 * processing, so the cancel branch is reached by tapping the overlay.
	 */
	private final OnClickListener mLoginOnClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {

			if( mAuthProcessing ) {
				stopActivityIndicator();
				if( mLoginTask != null )
					mLoginTask.cancel(true);
			} else {
				// The indicator starts before the empty check, so the empty case must stop it
				// again below.
				startActivityIndicator();
				final String username = ((EditText) findViewById(R.id.etUsername)).getText().toString();
				final String password = ((EditText) findViewById(R.id.etPassword)).getText().toString();
	
				if( username.length() == 0 || password.length() == 0 ) {
					// Basic check for empty username/password fields.
					
					new AlertDialog.Builder( StartActivity.this )
							.setTitle( "Login Details" )
							.setMessage( "Please enter your username and password" )
							.setIcon( R.drawable.ic_launcher )
							.setNeutralButton("Ok", null)
							.show();
					stopActivityIndicator();
				} else {
					// The returned task is kept so the overlay tap and onPause can cancel it; the
					// response arrives in mLoginListener.
					mLoginTask = mApp.dalbeVel.getWebService().login( username, password, mApp.dalbeVel.getDeviceId(), mLoginListener, DalbeVel.getName(), DalbeVel.getSystemVersion(), DalbeVel.getAppVersionName( StartActivity.this ), DalbeVel.getModel() );
					
					// Close the keyboard
					final InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					// Uses the clicked view's window token to dismiss the soft keyboard.
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		}
	};
	
	private final OnClickListener mForgotPasswordOnClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {

			// The URL comes from the brand string "ForgotPasswordUrl" and is opened with
			// ACTION_VIEW, normally in a browser.
			final Uri uri = Uri.parse( mTH.getBrandStringForKey( "ForgotPasswordUrl" ) );

			final Intent browserIntent = new Intent( Intent.ACTION_VIEW, uri );
			
			startActivity( browserIntent );
		}
	};
	
	private final OnClickListener mRegisterOnClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {

			// The trimmed email is checked first; a bad format only shows the inline validation
			// text, with no dialog and no call.
			if( !Patterns.EMAIL_ADDRESS.matcher( mEmail.getEditableText().toString().trim() ).matches() ) {
				mEmailValidation.setVisibility( View.VISIBLE );
			} else if( !validateRegistrationFields() ) {
				new AlertDialog.Builder( StartActivity.this )
						.setTitle( "Registration Details" )
						.setMessage( "Please fill in every field and enter the same password twice" )
						.setIcon( R.drawable.ic_launcher )
						.setNeutralButton( "Ok", null )
						.show();
			} else {
				startActivityIndicator();
				final String email = mEmail.getEditableText().toString().trim();
				final String password = mPassword.getEditableText().toString().trim();
				final String firstName = mFirstName.getEditableText().toString().trim();
				final String lastName = mLastName.getEditableText().toString().trim();
				final WebService service = mApp.dalbeVel.getWebService();
				// All values are sent trimmed; the response arrives in mRegisterListener.
				mRegisterUserTask = service.registerUser( email, password, firstName, lastName, mApp.dalbeVel.getDeviceId(), DalbeVel.getName(), DalbeVel.getSystemVersion(), DalbeVel.getModel(), mRegisterListener );
			}
		}
	};
	
	private final OnClickListener mSwitchOnClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Read by id from the same field that mSwitchPassword holds.
			final String password = ( (EditText) findViewById( R.id.etSwitchPassword ) ).getText().toString();
			
			final boolean isValid = validateSwitch( v, password );
			if( isValid ) {
				
				mSwitchPassword.setText( "" );
				
				// change environment:
				String environment = null;
				// Toggles PROD to DEV and DEV to PROD; if neither check holds, environment stays
				// null and null is what gets set and stored.
				if( AppData.isProd() )
					environment = "DEV";
				else if( AppData.isDev() )
					environment = "PROD";
				
				// save environment to App:
				AppData.setEnvironment( environment );
				
				// save environment preference to phone data:
				final SharedPreferences prefs = getSharedPreferences( "com.dalbevel.app", Context.MODE_PRIVATE );
				final SharedPreferences.Editor editor = prefs.edit();
				editor.putString( "environment", environment );
				editor.commit();
				
				// Refreshes the environment label, the switch button text and the sign-in version
				// line.
				updateSwitchPageData();
				
				new AlertDialog.Builder( StartActivity.this )
						.setTitle( "Info" )
						.setMessage( "Changed to: " + AppData.getEnvironment() )
						.setIcon( R.drawable.ic_launcher )
						.setNeutralButton( "OK", null )
						.show();
			}
		}
	};
	
	/**
	 * Clears the login password field whatever the outcome.
	 */
	private final WebService.LoginListener mLoginListener = new WebService.LoginListener() {

		@Override
		public void onAfter( final APIResult result, final String email, final String password, final String authToken ) {

			( (EditText) findViewById( R.id.etPassword ) ).setText("");
			
			// Only the status code is checked here, not result.success.
			if( result.statusCode == WebService.API_STATUS_OK ) {
				
				final SharedPreferences prefs = getSharedPreferences( "com.dalbevel.app", Context.MODE_PRIVATE );
				final SharedPreferences.Editor editor = prefs.edit();
				// Saves the email and the password value handed back by the call under these two
				// keys.
				editor.putString("username", email);
				editor.putString("password_hash", password );
				editor.commit();
				
				mTH.isAuthenticated = true;
				mTH.saveAuthenticationToken( getApplicationContext(), authToken );
				
				final WebService service = mTH.getWebService();
				// Starts the load chain user, rewards, skates, orders; the indicator stays on
				// until the chain ends or fails.
				mGetUserTask = service.getUser( mGetUserListener );
			} else {
				stopActivityIndicator();	
				new AlertDialog.Builder(StartActivity.this)
					.setTitle("Invalid Login")
					.setMessage("Please verify your username and password")
					.setIcon(R.drawable.ic_launcher)
					.setNeutralButton("Ok", null)
					.show();
			}
		}
	};
	
	private final WebService.RegisterUserListener mRegisterListener = new WebService.RegisterUserListener() {

		@Override
		public void onAfter( final APIResult result, final String email, final String password, final String authToken ) {
			// Both registration password fields are cleared whatever the outcome.
			mPassword.setText("");
			mPasswordConfirm.setText("");
			
			// Needs both an OK status and the success flag; on failure the server's errorMessage
			// is shown as the dialog text.
			if( result.statusCode == WebService.API_STATUS_OK && result.success ) {
				final SharedPreferences prefs = getSharedPreferences( "com.dalbevel.app", Context.MODE_PRIVATE );
				final SharedPreferences.Editor editor = prefs.edit();
				editor.putString( "username", email );
				editor.putString( "password_hash", password );
				editor.commit();
				
				mTH.isAuthenticated = true;
				mTH.saveAuthenticationToken( getApplicationContext(), authToken );
				
				final WebService service = mTH.getWebService();
				// Same chain as after login, from the user request onwards.
				mGetUserTask = service.getUser( mGetUserListener );
			} else {
				stopActivityIndicator();	
				final String messageString = result.errorMessage;
				
				new AlertDialog.Builder( StartActivity.this )
						.setTitle( "Registration Failed" )
						.setMessage( messageString )
						.setIcon( R.drawable.ic_launcher )
						.setNeutralButton( "Ok", null )
						.show();
			}
		}
	};
	
	private final WebService.GetUserListener mGetUserListener = new WebService.GetUserListener() {
		@Override
		public void onAfter( final APIResult result, final User user ) {
			
			// Stores the user, then requests rewards; any failure stops the indicator and shows a
			// generic message.
			if( result.statusCode == WebService.API_STATUS_OK && result.success ) {
				mTH.user = user;
				
				final WebService service = mTH.getWebService();
				mGetRewardsTask = service.getRewards( mGetRewardsListener );
			} else {
				stopActivityIndicator();
				
				final String messageString = "There was a problem, please try again later.";
				
				new AlertDialog.Builder( StartActivity.this )
						.setTitle( "Failed" )
						.setMessage( messageString )
						.setIcon( R.drawable.ic_launcher )
						.setNeutralButton( "Ok", null )
						.show();
			}
		}
	};
	
	private final WebService.GetRewardsListener mGetRewardsListener = new WebService.GetRewardsListener() {
		@Override
		public void onAfter( final APIResult result, final Rewards rewards ) {
			
			// Three outcomes: OK with success stores rewards and loads skates; OK without success
			// skips skates and orders and opens the dashboard with true; any other status shows
			// the generic error.
			if( result.statusCode == WebService.API_STATUS_OK && result.success ) {
				mTH.rewards = rewards;
			
				final WebService service = mTH.getWebService();
				service.getAccountSkates( mGetAccountSkatesListener );
			} else if( result.statusCode == WebService.API_STATUS_OK && !result.success ) {
				stopActivityIndicator();
				gotoDashboard( true );
			} else {
				stopActivityIndicator();
				
				final String messageString = "There was a problem, please try again later.";
				
				new AlertDialog.Builder( StartActivity.this )
						.setTitle( "Failed" )
						.setMessage( messageString )
						.setIcon( R.drawable.ic_launcher )
						.setNeutralButton( "Ok", null )
						.show();
			}
		}
	};
	
	private final WebService.GetAccountSkatesListener mGetAccountSkatesListener = new WebService.GetAccountSkatesListener() {
		@Override
		public void onAfter( final APIResult result, final ArrayList<Skate> skates ) {
			
			// When maybeHandleResult returns true the result is treated as handled and nothing
			// below runs, leaving the indicator as it is.
			if( maybeHandleResult( result ) )
				return;
			
			// Stopping here means the Continue button is visible again while the orders call is
			// still running.
			stopActivityIndicator();
			
			if( result.statusCode == WebService.API_STATUS_OK && result.success ) {
				// Skates are stored, then orders are requested; the reply goes to
				// mGetOrdersListener.
				mTH.setSkates( skates );
			
				final WebService service = mTH.getWebService();
				service.getOrders( mGetOrdersListener );
			} else {
				stopActivityIndicator();
				
				final String messageString = "There was a problem, please try again later.";
				
				new AlertDialog.Builder( StartActivity.this )
						.setTitle( "Failed" )
						.setMessage( messageString )
						.setIcon( R.drawable.ic_launcher )
						.setNeutralButton( "Ok", null )
						.show();
			}
		}
	};
	
	private final WebService.GetOrdersListener mGetOrdersListener = new WebService.GetOrdersListener() {
		@Override
		public void onAfter( final APIResult result, final ArrayList<Order> orders ) {
			
			if( maybeHandleResult( result ) )
				return;
			
			stopActivityIndicator();
			
			if( result.statusCode == WebService.API_STATUS_OK && result.success ) {
				// Last step of the chain: orders are stored and the dashboard opens with false.
				mTH.setOrders( orders );
				gotoDashboard( false );
			} else {
				stopActivityIndicator();
				
				final String messageString = "There was a problem, please try again later.";
				
				new AlertDialog.Builder( StartActivity.this )
						.setTitle( "Failed" )
						.setMessage( messageString )
						.setIcon( R.drawable.ic_launcher )
						.setNeutralButton( "Ok", null )
						.show();
			}
		}
	};
	
    private final OnFocusChangeListener mOnFocusChangedListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange( View v, boolean hasFocus ) {
			// Focusing any registration field hides the email format message.
			if( hasFocus )
				mEmailValidation.setVisibility( View.GONE );
		}
    };
	
	/**
	 * Attached to all five registration fields: every edit hides the email message and reruns
	 * validateRegistrationFields.
	 */
	private final TextWatcher mValidationTextWatcher = new TextWatcher() {
	    public void afterTextChanged( Editable s ) {
	        validateRegistrationFields();
	    }
	    
	    public void beforeTextChanged( CharSequence s, int start, int count, int after ) {}
	    
	    public void onTextChanged( CharSequence s, int start, int before, int count ) {
	    	mEmailValidation.setVisibility( View.GONE );
	    }
	};
	
	/**
	 * Shows or hides the no-internet overlay on each connectivity broadcast, using the same check
	 * as onResume; it is registered only between onResume and onPause.
	 */
	private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
		@Override
	    public void onReceive( Context context, Intent intent ) {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			// A null active network counts as not connected.
			boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

			if( isConnected )
				mNoInternet.setVisibility( View.GONE );
			else
				mNoInternet.setVisibility( View.VISIBLE );
		}
	};
	
	private RelativeLayout mNoInternet;
	private TextView mVersionOnSignIn;

	
	// =============================================================================
    // Activity lifecycle methods
    // =============================================================================
	@Override
	protected void onCreate( final Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		
		// Crashlytics is set up before the layout is inflated.
		loadCrashlytics();
		
		setContentView( R.layout.activity_start );
		
		// initUI needs the layout set just above, since it looks up every view by id.
		initUI();
		
		// An already authenticated session skips this screen; otherwise any stored token is
		// deleted so the user starts signed out.
		if( mApp.dalbeVel.isAuthenticated )
			gotoDashboard( false );
		else
			mApp.dalbeVel.deleteAuthenticationToken( getApplicationContext() );
	}
	
	private void loadCrashlytics() {
		// In PROD the device id is always set as the Crashlytics user; in other environments only
		// when not running on an emulator.
		Fabric.with(this, new Crashlytics());
		
		if( AppData.isProd() )
			Crashlytics.setUserIdentifier( mApp.dalbeVel.getDeviceId() );
		else{
			if( !mTH.isAndroidEmulator() )
				Crashlytics.setUserIdentifier( mApp.dalbeVel.getDeviceId() );
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		Timber.d( "Login On Resume: mApp.sirenGps.isAuthenticated: " + mApp.dalbeVel.isAuthenticated );
		
		// Update no internet overlay
		final ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// Checked again here because broadcasts are not received while paused, so the overlay may
		// be stale.
		final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		final boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

		if( isConnected )
			mNoInternet.setVisibility( View.GONE );
		else
			mNoInternet.setVisibility( View.VISIBLE );
		
		// Hook up the connectivity listener
        final IntentFilter filter = new IntentFilter( ConnectivityManager.CONNECTIVITY_ACTION );
        // Registered on every resume and paired with the unregister in onPause.
        registerReceiver( mConnectivityReceiver, filter );
	}
	
	@Override
	protected void onPause() {
		// Unregistered first, matching the registration in onResume.
		unregisterReceiver( mConnectivityReceiver );

		// cancel(true) asks each stored task to stop, interrupting its thread if it is already
		// running.
		if( mLoginTask != null )
			mLoginTask.cancel( true );
		
		if( mRegisterUserTask != null )
			mRegisterUserTask.cancel( true );
		
		if( mGetUserTask != null )
			mGetUserTask.cancel( true );
		
		if( mGetRewardsTask != null )
			mGetRewardsTask.cancel( true );

		super.onPause();
	}
	
	// =============================================================================
    // Private UI methods
    // =============================================================================
	@Override
	protected void initUI() {
		super.initUI();

		// These preferences are only read to pre-fill the username.
		final SharedPreferences prefs = mTH.getPreferences(this);
		
		mStartNavVF = (ViewFlipper) findViewById(R.id.vfStartNav);
		
		RelativeLayout tabLogin = (RelativeLayout) findViewById( R.id.rlTabLogin );
		tabLogin.setOnClickListener( mTabLoginOnClickListener );

		RelativeLayout tabRegister = (RelativeLayout) findViewById( R.id.rlTabRegister );
		tabRegister.setOnClickListener( mTabRegisterOnClickListener );
		
		mContinueButton = (Button) findViewById(R.id.btnContinue);
		mContinueButton.setOnClickListener(mLoginOnClickListener);
		
		final Button forgotPassword = (Button) findViewById( R.id.btnForgotPassword );
		forgotPassword.setOnClickListener(mForgotPasswordOnClickListener);
		
		final ImageView iv = ( (ImageView) findViewById( R.id.ivLoadingAnimation ) );
		// The image's background must be an AnimationDrawable or this cast throws.
		mAuthProcessingAnimation = (AnimationDrawable) iv.getBackground();
		mAuthProcessingLayout = (RelativeLayout) findViewById(R.id.rlLoading);
		// The overlay shares the login listener, so tapping it while busy cancels the login.
		mAuthProcessingLayout.setOnClickListener(mLoginOnClickListener);
		
		// Done before the calls below that read version and environment from AppData.
		AppData.setContextWrapper( this );
		
		updateSignInVersionInfo();
		
		final ImageView ivMainTHLogo = (ImageView) findViewById( R.id.ivMainTHLogo );
		ivMainTHLogo.setOnClickListener( mTHLogoOnClickListener );
		
		mNoInternet = (RelativeLayout) findViewById( R.id.rlNoConnectivity );

		final String username = prefs.getString("username","");
		// An empty or missing stored username leaves the field as the layout defines it.
		if( username != null && username.length() > 0 ) {
			EditText etUsername = (EditText) findViewById(R.id.etUsername);
			etUsername.setText( username, TextView.BufferType.EDITABLE );
		}

		etPassword = (EditText) findViewById(R.id.etPassword);
		etPassword.setOnKeyListener( new OnKeyListener() {

		    @Override
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // Enter on key down submits through the Continue button only when both fields are
		        // filled; Enter is consumed either way, and other keys return false and pass on.
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {

					EditText etUsername = (EditText) findViewById(R.id.etUsername);
					final String username = etUsername.getText().toString();
					final String password = ((EditText) findViewById(R.id.etPassword)).getText().toString();

					if( username.length() > 0 && password.length() > 0 )
						mContinueButton.performClick();

		            return true;
		        }
		        return false;
		    }
		});

		// Each of the five registration fields gets the same text watcher and focus listener.
		mEmail = (EditText) findViewById(R.id.etRegisterEmail);
		mEmail.addTextChangedListener( mValidationTextWatcher );
		mEmail.setOnFocusChangeListener( mOnFocusChangedListener );

		mPassword = (EditText) findViewById(R.id.etRegisterPassword);
		mPassword.addTextChangedListener( mValidationTextWatcher );
		mPassword.setOnFocusChangeListener( mOnFocusChangedListener );

		mEmailValidation = (TextView) findViewById( R.id.tvEmailValidation );
		
		mPasswordConfirm = (EditText) findViewById(R.id.etRegisterPasswordConfirm);
		mPasswordConfirm.addTextChangedListener( mValidationTextWatcher );
		mPasswordConfirm.setOnFocusChangeListener( mOnFocusChangedListener );
		
		mFirstName = (EditText) findViewById(R.id.etFirstName);
		mFirstName.addTextChangedListener( mValidationTextWatcher );
		mFirstName.setOnFocusChangeListener( mOnFocusChangedListener );
		
		mLastName = (EditText) findViewById(R.id.etLastName);
		mLastName.addTextChangedListener( mValidationTextWatcher );
		mLastName.setOnFocusChangeListener( mOnFocusChangedListener );
		
		final Button btn = (Button) findViewById( R.id.btnRegister );
		btn.setOnClickListener( mRegisterOnClickListener );

		initUISwitch();
	}

	private void updateSignInVersionInfo() {
		String releaseInfo;
		if( AppData.isProd() ){
			// For example version 1.2 build 34 gives "1.2 b: 34" in PROD, and "Version: 1.2 -
			// build: 34 (DEV)" elsewhere.
			releaseInfo = AppData.getVersion() + " " + "b: " + AppData.getBuildNumber();
		} else {
			releaseInfo = "Version: " + AppData.getVersion() + " - build: " + AppData.getBuildNumber()  + " (" + AppData.getEnvironment() + ")";
		}
		// Looked up on each call, since updateSwitchPageData calls this again after a switch.
		mVersionOnSignIn = (TextView) findViewById( R.id.tvVersion );
		mVersionOnSignIn.setText( releaseInfo );
	}

	private void initUISwitch() {
		mSwitchPassword = (EditText) findViewById(R.id.etSwitchPassword);

		final String version = AppData.getVersion();
		final TextView tvSwitchVersionText = (TextView) findViewById( R.id.tvSwitchVersionText);
		tvSwitchVersionText.setText( "Version: " + version );

		Button btnSwitch = (Button) findViewById( R.id.btnSwitch );
		btnSwitch.setOnClickListener(mSwitchOnClickListener);
		
		// Sets the initial environment label and button text.
		updateSwitchPageData();
	}

	private void updateSwitchPageData() {
		final TextView tvSwitchEnvText = (TextView) findViewById( R.id.tvSwitchEnvText);
		tvSwitchEnvText.setText( "Environment: " + AppData.getEnvironment() );
		
		final Button btnSwitch = (Button) findViewById( R.id.btnSwitch );
		// If the environment is neither PROD nor DEV, the button keeps its current text.
		if( AppData.isProd() ){
			btnSwitch.setText( "Switch to DEV" );
		} else if( AppData.isDev() ){
			btnSwitch.setText( "Switch to PROD" );
		}
		
		updateSignInVersionInfo();
	}
	
	// =============================================================================
    // Private methods
    // =============================================================================
	private void gotoDashboard( final boolean showRewards ) {
		// finish removes this activity, so Back from HomeActivity does not return here.
		final Intent intent = new Intent( this, HomeActivity.class );
		startActivity(intent);
		finish();
    }
	
	@Override
	public void onBackPressed() {
		// Any page other than the landing page goes back to child 0; from child 0 the default Back
		// runs.
		if( mStartNavVF.getDisplayedChild() > 0 )
			mStartNavVF.setDisplayedChild(0);
		else
			super.onBackPressed();
	}
	
	/**
	 * Every check runs rather than returning early; fields are trimmed, so "abc " and "abc" count
	 * as matching passwords.
	 */
	private boolean validateRegistrationFields() {
		boolean valid = true;
		
		if( mEmail.getEditableText().toString().trim().isEmpty() )
			valid = false;
		if( mPassword.getEditableText().toString().trim().isEmpty() )
			valid = false;
		if( mPasswordConfirm.getEditableText().toString().trim().isEmpty() )
			valid = false;
		if( mFirstName.getEditableText().toString().trim().isEmpty() )
			valid = false;
		if( mLastName.getEditableText().toString().trim().isEmpty() )
			valid = false;
		if( !mPasswordConfirm.getEditableText().toString().trim().equals( mPassword.getEditableText().toString().trim() ) )
			valid = false;
		
		return valid;
	}
	
	private boolean validateSwitch( final View view, final String password ) {
	    boolean valid = true;

	    // The MD5 of the typed text is compared case-insensitively against a fixed hex digest.
	    final String md5 = Utilities.md5( password );
	    
	    // A blank entry shows "Password is required." and refocuses the field; a wrong one also
	    // clears it.
	    if( StringUtils.isBlank( password ) ) {
	        new AlertDialog.Builder( this )
	                .setTitle( "Alert" )
	                .setMessage( "Password is required." )
	                .setIcon( R.drawable.ic_launcher )
	                .setNeutralButton( "Ok", null )
	                .show();
	        findViewById( R.id.etSwitchPassword ).setFocusableInTouchMode( true );
            findViewById( R.id.etSwitchPassword ).requestFocus();
	        valid = false;
	    } else if( !md5.equalsIgnoreCase( "706E3EA02E664CDD60C3C261FF7DB54D" ) ) {
	        new AlertDialog.Builder( this )
	        .setTitle( "Alert" )
	        .setMessage( "Invalid password" )
	        .setIcon( R.drawable.ic_launcher )
	        .setNeutralButton( "Ok", null )
	        .show();
            mSwitchPassword.setText( "" );
            findViewById( R.id.etSwitchPassword ).setFocusableInTouchMode( true );
            findViewById( R.id.etSwitchPassword ).requestFocus();
	        valid = false;
	    }

	    return valid;
	}
	
	// =============================================================================
    // Public methods
    // =============================================================================
	@Override
	public void startActivityIndicator() {
		// Hides Continue, shows the overlay and runs the animation; stopActivityIndicator undoes
		// each step and clears the flag last, and calling it twice just sets the same values
		// again.
		mAuthProcessing = true;
		mContinueButton.setVisibility(View.GONE);
		mAuthProcessingLayout.setVisibility(View.VISIBLE);
		mAuthProcessingAnimation.start();
	}
	
	@Override
	public void stopActivityIndicator() {
		mContinueButton.setVisibility(View.VISIBLE);
		mAuthProcessingLayout.setVisibility(View.GONE);
		mAuthProcessingAnimation.stop();
		mAuthProcessing = false;
	}
	
}
