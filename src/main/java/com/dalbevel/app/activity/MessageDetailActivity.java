package com.dalbevel.app.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dalbevel.app.R;
import com.dalbevel.app.DalbeVel;
import com.dalbevel.app.fragment.WebViewFragment;
import com.dalbevel.app.model.Message;

/**
 * Shows a message's subject and its detail page. The message arrives as the
 * "com.dalbevel.mobile.message" parcelable extra.
 */
public class MessageDetailActivity extends THActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);

		Message message = getIntent().getParcelableExtra(DalbeVel.PARCEL_MESSAGE);

		initUI();

		((TextView) findViewById(R.id.tvMessageSubject)).setText(message.subject);

		// The layout's R.id.fragment is a WebViewFragment, which loads the URL once its view is ready.
		WebViewFragment wvf = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
		wvf.setUrl(message.messageDetailUrl);

		if (!mApp.dalbeVel.isAuthenticated) {
			logoff();
		}
	}
}
