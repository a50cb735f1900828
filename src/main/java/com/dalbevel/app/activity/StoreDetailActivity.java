/*
 * Shows one store's details passed in through the launching intent: its name, address, image and
 * opening hours, plus controls that dial, email or get directions to it. onCreate reads the
 * parcelled store before calling initUI, because initUI and all three click listeners read mStore.
 * If the intent also carries a push notification, its title and alert are shown in a dialog over
 * the screen. Each user action records an analytics event through the base activity's mTH helper
 * before handing off to another app with an implicit intent.
 */
package com.dalbevel.app.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevel.app.R;
import com.dalbevel.app.DalbeVel;
import com.dalbevel.app.adapter.StoreHoursAdapter;
import com.dalbevel.app.model.PushNotification;
import com.dalbevel.app.model.Store;
import com.dalbevel.app.model.StoreHoursItem;
import com.dalbevel.app.utility.ImageDownloader;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class StoreDetailActivity extends THActivity {

	/**
	 * Store parsed from the intent extras in onCreate; it must be set before initUI runs and stays
	 * in use for the listeners' lifetime.
	 */
	private Store mStore;
	private StoreHoursAdapter mHoursAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_detail);
		// Only an authenticated session records the view event; otherwise logoff clears the
		// session and starts the start screen.
		if (mApp.dalbeVel.isAuthenticated) {
			mTH.sendEvent(DalbeVel.GA_SCREEN_STORE_DETAIL,
					DalbeVel.GA_EVT_STORE_VIEWED);
		} else {
			logoff();
		}

		Bundle b = getIntent().getExtras();
		mStore = b.getParcelable("com.dalbevel.mobile.store");

		initUI();

		// check if we were called from a notification
		if (b.containsKey("com.dalbevel.mobile.notification")) {
			PushNotification pushNotification = b
					.getParcelable("com.dalbevel.mobile.notification");
			// The neutral OK button has a null listener, so pressing it just dismisses the dialog.
			new AlertDialog.Builder(this).setTitle(pushNotification.getTitle())
					.setMessage(pushNotification.getAlert())
					.setIcon(R.drawable.ic_launcher)
					.setNeutralButton("OK", null).show();
		}
	}

	@Override
	protected void initUI() {
		// The base initUI applies the app fonts to the content view, which needs the layout
		// already set by setContentView.
		super.initUI();
		TextView tvDirections = (TextView) findViewById(R.id.tvDirections);
		tvDirections.setOnClickListener(mDirectionsOnClickListener);

		TextView tv = (TextView) findViewById(R.id.tvStoreName);
		tv.setText(mStore.locationName);

		tv = (TextView) findViewById(R.id.tvStoreAddress);
		tv.setText(mStore.getAddress());

		mHoursAdapter = new StoreHoursAdapter(this);
		ListView lv = (ListView) findViewById(R.id.lvStoreHours);
	
		ImageDownloader imageDownloader = new ImageDownloader();
		
		Map<String, String> storeHours = mStore.getStoreHours();
		// Turns the hours map into one StoreHoursItem per entry, with the key as the first
		// constructor argument and its value as the second; rows follow the map's key iteration
		// order.
		ArrayList<StoreHoursItem> hours = new ArrayList<StoreHoursItem>(storeHours.size());
		for (String key : storeHours.keySet()){
			StoreHoursItem hour = new StoreHoursItem(key, storeHours.get(key));
			hours.add(hour);
		}
		mHoursAdapter.setItems(hours);

		ImageView storeImage = (ImageView)findViewById( R.id.ivStore); 
		imageDownloader.download(mStore.getStoreImageUrl(), storeImage, null);

		lv.setAdapter(mHoursAdapter);

		Button btnCall = (Button) findViewById(R.id.btnCall);
		btnCall.setText(mStore.phone);
		btnCall.setOnClickListener(mCallOnClickListener);

		Button btnEmail = (Button) findViewById(R.id.btnEmail);
		btnEmail.setOnClickListener(mEmailOnClickListener);
	}

	private final View.OnClickListener mCallOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mTH.sendEvent(DalbeVel.GA_SCREEN_STORE_DETAIL,
					DalbeVel.GA_EVT_CALLED_STORE);
			Intent i = new Intent(Intent.ACTION_DIAL);
			// ACTION_DIAL only opens the dialer with the number filled in and does not place the
			// call, so no call permission is needed.
			i.setData(Uri.parse("tel:" + mStore.phone));
			startActivity(i);
		}
	};
	private final View.OnClickListener mEmailOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mTH.sendEvent(DalbeVel.GA_SCREEN_STORE_DETAIL,
					DalbeVel.GA_EVT_EMAILED_STORE);
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			// EXTRA_EMAIL takes an array of recipients, so the single store address is wrapped in
			// a one-element array; the chooser lets the user pick the mail app.
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { mStore.getEmail() });
			emailIntent.setType("text/plain");
			startActivity(Intent.createChooser(emailIntent, "Send Email"));
		}
	};
	private final View.OnClickListener mDirectionsOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mTH.sendAction(DalbeVel.GA_SCREEN_STORE_DETAIL,
						DalbeVel.GA_EVT_STORE_GETDIRECTIONS, "menubar");

			// Locale.ENGLISH keeps a period as the decimal separator, so latitude 45.5 becomes
			// 45.500000 rather than 45,500000, which would make the comma-separated coordinate
			// pair ambiguous.
			String uri = String.format(Locale.ENGLISH,
					"http://maps.google.com/maps?daddr=%f,%f",
					mStore.latitude, mStore.longitude);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			startActivity(intent);
		}
	};
}
