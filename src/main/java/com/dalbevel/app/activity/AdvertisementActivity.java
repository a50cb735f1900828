/*
 * Shows the inline ad's large image, sized for the screen density, and when the image is tapped
 * hands the ad's click URL to HomeActivity as the "AdUrl" extra. Both the image URL and the click
 * URL are read from mTH.adInfo at the moment they are needed. A GA event is sent when the screen
 * opens and on each tap that has a URL.
 */
package com.dalbevel.app.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.dalbevel.app.R;
import com.dalbevel.app.DalbeVel;
import com.dalbevel.app.fragment.WebViewFragment;
import com.dalbevel.app.utility.ImageDownloader;

public class AdvertisementActivity extends THActivity {
	private AsyncTask<?, ?, ?> mDownloadAdTask;
	private String mAdUrl;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement);
        
        initUI();
        
        ImageDownloader imgDownloader = new ImageDownloader();
        ImageView ivAd = (ImageView)findViewById(R.id.ivAd);

        // The display's densityDpi picks which large image URL the ad info returns, so the
        // downloaded image matches the screen.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
		imgDownloader.download(this.mTH.adInfo.getInlineAdInfo().getLargeURL(metrics.densityDpi), ivAd, null);
        ivAd.setOnClickListener(mOnClickListener);
        
        // Send GA event
        this.mTH.sendEvent(DalbeVel.GA_AD_DETAIL, DalbeVel.GA_EVT_AD_DETAIL);
    }

	@Override
	protected void onPause() {
		super.onPause();
	}

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			String adURL = mTH.adInfo.getInlineAdInfo().getAdClickURL();
			
			// A null click URL makes the tap do nothing: no navigation and no event.
			if (adURL != null)
			{
				WebViewFragment wvf = new WebViewFragment();
		    	wvf.setUrl(adURL); 
		    	
		    	// Show the web view fragment
		    	FragmentManager fragmentManager = getSupportFragmentManager();
		    	fragmentManager.beginTransaction().setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out).show(wvf).commit();
		    	
    			// Launch the home activity with the ad click URL
    			Intent intent = new Intent(AdvertisementActivity.this, HomeActivity.class);
    			intent.putExtra("AdUrl",  adURL);
    			// If HomeActivity is already in the task, the activities above it, including this
    			// one, are closed, and the URL reaches HomeActivity on top instead of a second
    			// copy stacking up.
    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			AdvertisementActivity.this.startActivity(intent);
	        	
	        	// Send GA event
	        	AdvertisementActivity.this.mTH.sendEvent(DalbeVel.GA_AD_DETAIL, DalbeVel.GA_EVT_AD_SITE);
			}
		}
    };
}
