/*
 * Inflates the settings screen and runs the shared initUI on it. It fills the name, email, address
 * and phone labels from mTH.user when a user is set. It also wires the change password button to
 * start ChangePasswordActivity.
 */
package com.dalbevel.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbevel.app.R;
import com.dalbevel.app.activity.ChangePasswordActivity;
import com.dalbevel.app.model.User;

/**
 * Shows the signed-in user's details and opens the change password screen.
 */
public class SettingsFragment extends THScreenFragment {

	public static final String TAG = SettingsFragment.class.getSimpleName();
	private static final String SCHEME = "settings";
	private static final String AUTHORITY = "settings";
	public static final Uri URI = new Uri.Builder().scheme(SCHEME).authority(AUTHORITY).build();

	/**
	 * One listener per fragment instance is reused for every view it inflates. getActivity is read
	 * at click time, so the fragment must still be attached when the click arrives.
	 */
	private final View.OnClickListener mChangePasswordOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, container, false);

		initUI(view);

		// The user arrives from the web service after sign-in, so it may not be loaded yet.
		User user = mTH.user;
		// With no user the labels keep the layout's own text, and the button is still wired below.
		if (user != null) {
			((TextView) view.findViewById(R.id.tvSettingsName)).setText(user.firstName + " " + user.lastName);
			((TextView) view.findViewById(R.id.tvSettingsEmail)).setText(user.email);
			((TextView) view.findViewById(R.id.tvSettingsAddress)).setText(user.getAddress());
			((TextView) view.findViewById(R.id.tvSettingsPhone)).setText(user.phoneNumber);
		}

		view.findViewById(R.id.btnChangePassword).setOnClickListener(mChangePasswordOnClickListener);
		return view;
	}
}
