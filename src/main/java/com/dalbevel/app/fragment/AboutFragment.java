/*
 * Inflates the about screen, runs the shared initUI on it and writes the build's version name and
 * code into the version label, giving a line such as "Version: 2.1 - build: 42".
 */
package com.dalbevel.app.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbevel.app.BuildConfig;
import com.dalbevel.app.R;

/**
 * Shows the app's version and build. Its button calls HomeActivity.onSourceCodeClick through the
 * layout's android:onClick.
 */
public class AboutFragment extends THScreenFragment {

	public static final String TAG = AboutFragment.class.getSimpleName();
	private static final String SCHEME = "settings";
	private static final String AUTHORITY = "about";
	public static final Uri ABOUT_URI = new Uri.Builder().scheme(SCHEME).authority(AUTHORITY).build();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_about, container, false);

		initUI(view);

		((TextView) view.findViewById(R.id.tvAboutVersion)).setText(
				"Version: " + BuildConfig.VERSION_NAME + " - build: " + BuildConfig.VERSION_CODE);
		return view;
	}
}
