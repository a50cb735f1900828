package com.dalbevel.app.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.dalbevel.app.R;
import com.dalbevel.app.fragment.WebViewFragment;

/**
 * Shows an ad page in the layout's web view fragment, using the URL passed in the "AdUrl" intent
 * extra.
 */
public class AdShoppingActivity extends THActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad_shopping);
		
    	String adUrl = getIntent().getStringExtra("AdUrl");
    	// The layout's R.id.fragment must be a WebViewFragment, or the cast below throws.
    	WebViewFragment wvf = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
    	wvf.setUrl(adUrl);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_ad_shopping, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// Returning true marks the settings item as handled here.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
