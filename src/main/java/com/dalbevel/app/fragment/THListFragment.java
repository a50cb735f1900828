/*
 * Base class for list screens. initUI links the fragment to its THActivity, the shared DalbeVel
 * object and the app's private preference file, and applies the app fonts to the view. Subclasses
 * must call initUI before maybeHandleResult, which reads those preferences, and may keep a relogin
 * task in mReLoginTask for onPause to cancel.
 */
package com.dalbevel.app.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.Toast;

import com.dalbevel.app.R;
import com.dalbevel.app.DalbeVel;
import com.dalbevel.app.activity.THActivity;
import com.dalbevel.app.model.APIResult;

import timber.log.Timber;

public class THListFragment extends ListFragment {

	public static final String TAG = CardsFragment.class.getSimpleName();
	
	protected DalbeVel mTH;
	protected THActivity mTHActivity;
	
	protected SharedPreferences mPrefs;
	protected SharedPreferences.Editor mEditor;	

	/**
	 * Cancelled in onPause, but only while it is running.
	 */
	protected AsyncTask<?,?,?> mReLoginTask;	
	
	protected void initUI(View v) {
		//assign vars
		mTHActivity = (THActivity) getActivity();
		mTH = mTHActivity.mTH;

        mTHActivity.mApp.overrideFonts(mTHActivity, v);
		
		//load preferences
		mPrefs = mTHActivity.getSharedPreferences("com.dalbevel.app", Context.MODE_PRIVATE);
		mEditor = mPrefs.edit();		
    }

    @Override
    public void onPause() {
    	super.onPause();

    	cancelTask(mReLoginTask);
    }
    
	/**
	 * Returns true when the result asked for login and was handled here: with no stored hash it
	 * shows an expiry dialog, and with both hash and username it shows a short toast. goToLogin
	 * with a hash but no username, or no goToLogin at all, returns false, so the caller handles
	 * the result itself.
	 */
	protected boolean maybeHandleResult(APIResult result) {
		String passwordHash = mPrefs.getString("password_hash", null);
		String username = mPrefs.getString("username", null);
		//check if we need to do any processing
		if(result.goToLogin && passwordHash == null) {
			//get the message
	        final String messageString = "Your login has expired.  Please login again.";

			//alert We need to Sign Out or an error with our password hash came up.
			AlertDialog ad = new AlertDialog.Builder(getActivity())
    		.setTitle("Login")
    		.setMessage(messageString)
    		.setIcon(R.drawable.ic_launcher)
    		.setNeutralButton("OK", null)
    		.create();
			ad.show();
		} else if(result.goToLogin && passwordHash != null && username != null) {
			//credentials are stored, a relogin is needed
			Toast.makeText(getActivity(), "ReLogin", Toast.LENGTH_SHORT).show();
		} else {
			return false;
		}
		
		//result was handled
		return true;
	}	
	
	/**
	 * Only a RUNNING task is cancelled, with interruption; a null, pending or finished task is
	 * left alone.
	 */
	protected void cancelTask(AsyncTask<?, ?, ?> task){
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING){
			Timber.d("Cancel Task: " + task.toString());
			task.cancel(true);	            
		}
	}	
}
