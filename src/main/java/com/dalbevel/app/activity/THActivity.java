/*
 * Base activity that the app's screens extend. Its onCreate caches the application object, the
 * shared DalbeVel helper (mTH) and the private preferences file with an editor, so subclasses must
 * call super.onCreate before using those fields. maybeHandleResult inspects an API result that
 * asks for login. It either shows an expiry dialog that logs off when dismissed, or starts a
 * re-login with the stored credentials. That re-login's listener saves the new credentials and
 * token and then calls the reLoggedIn hook. logoff clears the session and cached user data and
 * returns to StartActivity; a progress dialog pair and task cancellation round out the shared
 * helpers.
 */
package com.dalbevel.app.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.dalbevel.app.R;
import com.dalbevel.app.DalbeVel;
import com.dalbevel.app.DalbeVelApp;
import com.dalbevel.app.api.WebService;
import com.dalbevel.app.model.APIResult;

import timber.log.Timber;

/**
 * Custom activity to provide a base for all the activities within the app
 */
public class THActivity extends FragmentActivity {
	private static final String TAG = "THActivity";

	public DalbeVelApp mApp;

	protected SharedPreferences.Editor mEditor;
	/**
	 * Holds the task returned by reLogin so a subclass can pass it to cancelTask.
	 */
	protected AsyncTask<?, ?, ?> mReLoginTask;
	protected boolean mBound = false;
	protected SharedPreferences mPrefs;
	protected ProgressDialog mProcessingDialog;
	public DalbeVel mTH;

	// Total Hockey Listeners
	private final WebService.ReLoginListener mReLoginListener = new WebService.ReLoginListener() {
		@Override
		public void onAfter(APIResult result, String username, String password, String token) { 
			if (result.statusCode == WebService.API_STATUS_OK) {
				// This is the same preferences file as mPrefs.
				SharedPreferences prefs = getSharedPreferences("com.dalbevel.app", MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("username", username);
				editor.putString("password_hash", password);
				// commit writes synchronously, so the new credentials are stored before reLoggedIn
				// lets a subclass retry its work.
				editor.commit();

				mTH.isAuthenticated = true;
				mTH.saveAuthenticationToken(getApplicationContext(), token); 
				reLoggedIn();
			}
		}
	};

	/**
	 * Attached to the expired-login dialog, so any dismissal, whether by OK or otherwise, ends the
	 * session.
	 */
	private final DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			logoff();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (DalbeVelApp) getApplication();
		mTH = mApp.dalbeVel;

		mPrefs = getSharedPreferences("com.dalbevel.app", MODE_PRIVATE);
		mEditor = mPrefs.edit();
	}

	protected void initUI() {

		// Applies the app fonts across the whole content view; subclasses call this through
		// super.initUI after setContentView.
		mApp.overrideFonts(this, findViewById(android.R.id.content));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void cancelTask(AsyncTask<?, ?, ?> task) {
		// Only a RUNNING task is cancelled; null, pending or finished tasks are left alone, and
		// cancel(true) allows the worker thread to be interrupted.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			Timber.d("Cancel Task: " + task.toString());
			task.cancel(true);
		}
	}

	/**
	 * Will perform default processing for the result
	 */
	public boolean maybeHandleResult(APIResult result) {
		// if there is a server side error auto handle
		boolean resultHandled = false;
		// goToLogin with no stored hash shows the expiry dialog; goToLogin with both hash and
		// username starts a re-login; any other case returns false so the caller handles the
		// result itself.
		String passwordHash = mPrefs.getString("password_hash", null);
		String username = mPrefs.getString("username", null);
		if (result.goToLogin && passwordHash == null) {
			String messageString = "Your login has expired.  Please login again.";

			AlertDialog ad = new AlertDialog.Builder(this)
					.setTitle("Login")
					.setMessage(messageString)
					.setIcon(R.drawable.ic_launcher)
					.setNeutralButton("OK", null)
					.create();
			ad.setOnDismissListener(mOnDismissListener);
			ad.show();
			resultHandled = true;
		} else if (result.goToLogin && passwordHash != null && username != null) {
			Toast.makeText(this, "ReLogin", Toast.LENGTH_SHORT).show();
			mReLoginTask = mTH.getWebService().reLogin(username, passwordHash,
					mTH.getDeviceId(),
					mReLoginListener, 
					DalbeVel.getName(),
					DalbeVel.getSystemVersion(),
					DalbeVel.getAppVersionName(this),
					DalbeVel.getModel());
			resultHandled = true;
		}
		return resultHandled;
	}

	/**
	 * Empty hook; subclasses override it to resume work after a successful re-login.
	 */
	protected void reLoggedIn() {
	}

	public void logoff() {
		Timber.i("-------Logout-------");
		// Clears the token and all cached user state before navigating, so the start screen finds
		// no session.
		mTH.deleteAuthenticationToken(getApplicationContext());
		mTH.isAuthenticated = false;

		// orders as well
		mTH.setOrders(null);

		// rewards as well
		mTH.rewards = null;

		// skates as well
		mTH.setSkates(null);

		// user as well
		mTH.user = null;

		Intent i = new Intent(THActivity.this, StartActivity.class);
		// CLEAR_TOP removes activities above an existing StartActivity in the back stack, and
		// finish closes this one as well.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	public void startActivityIndicator(String message) {
		// Indeterminate spinner with an empty title; each call replaces the stored reference, so
		// stopActivityIndicator dismisses only the latest dialog.
		mProcessingDialog = ProgressDialog.show(this, "", message, true);
	}

	public void startActivityIndicator() {
		startActivityIndicator("Loading. Please wait...");
	}

	public void stopActivityIndicator() {
		// The null check covers a stop call made before any start.
		if (mProcessingDialog != null) {
			mProcessingDialog.dismiss();
		}
	}
}
