package com.dalbevel.app.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalbevel.app.R;
import com.dalbevel.app.DalbeVel;
import com.dalbevel.app.activity.AdvertisementActivity;
import com.dalbevel.app.activity.SkateProfileActivity;
import com.dalbevel.app.adapter.SkatesAdapter;
import com.dalbevel.app.api.WebService;
import com.dalbevel.app.model.APIResult;
import com.dalbevel.app.model.Skate;
import com.dalbevel.app.utility.ImageDownloader;

import java.util.ArrayList;

public class SkateFragment extends THScreenFragment {

	public static final String TAG = SkateFragment.class.getSimpleName();

	private static final String SCHEME = "settings";
	private static final String AUTHORITY = "skates";
	public static final Uri URI = new Uri.Builder().scheme(SCHEME).authority(AUTHORITY).build();
	
	private AsyncTask<?, ?, ?> mGetAccountSkatesTask;

	public ArrayList<Skate> mSkates;
	public SkatesAdapter mSkatesAdapter;
	
	public SkateFragment(){
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//Inflate the Layout View for this Fragment
		View v = inflater.inflate(R.layout.activity_skate_sharpen, container, false);
		
		//initialize UI Components
		initUI(v);
		
		//GA
		mTH.sendEvent(DalbeVel.GA_SCREEN_SKATE_SHARPEN_LIST, DalbeVel.GA_EVT_SHARPEN_LIST_VIEW);
		
		//are we authenticated?
		if(mTH.isAuthenticated) {
			//do we have skates?
			if(mTH.getSkates() == null) {
				//go async to the webservice to get the skates
				mTHActivity.startActivityIndicator();
				
				WebService service = mTH.getWebService();
				mGetAccountSkatesTask = service.getAccountSkates(mGetAccountSkatesListener);
			} else {
				//we have skates already, use them
				mSkates = mTH.getSkates();

                //set adapter items
                mSkatesAdapter.setItems(mSkates);
			}
		} else {
			//go back to login screen, we're not recognized
			mTHActivity.logoff();

		}
		
		return v;
	}
	
	@Override
	protected void initUI(View v) {
		super.initUI(v);
		
		mSkatesAdapter = new SkatesAdapter(mTHActivity);		
		
		ListView lv = (ListView) v.findViewById(R.id.lvSkates);
		lv.setOnItemClickListener(mSkatesOnItemClickListener);
		
		//Advertising

		LayoutInflater inflator = LayoutInflater.from(mTHActivity);
		ImageView ivAd = (ImageView) inflator.inflate(R.layout.header_advertisement, null);
		
		//lets load the ad
		ImageDownloader downloader = new ImageDownloader();		
		
		
		lv.addHeaderView(ivAd);
		
		//footer
		View addSkateFooter = inflator.inflate(R.layout.footer_add_skate, null);
		lv.addFooterView(addSkateFooter);
		
		lv.setAdapter(mSkatesAdapter);
		//download the Ad
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		if(mTH.adInfo != null) {
			downloader.download(mTH.adInfo.getInlineAdInfo().getSmallURL(displayMetrics.densityDpi), ivAd, null);
		}
	}
	
	private final AdapterView.OnItemClickListener mSkatesOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			//is ad? Launch Ad Activity
			if(position == 0) {
				if(mTH.adInfo == null) return; // no ad loaded, nothing to open
				//okie doke, ad it is, handle it
				Intent i = new Intent(mTHActivity, AdvertisementActivity.class);
				startActivity(i);
				return;
				
			}
			
			//are we adding a new sharpen?
			if(mSkates!= null && position == mSkates.size()+1) {
				Intent intent = new Intent(mTHActivity, SkateProfileActivity.class);				
	
				startActivityForResult(intent, DalbeVel.TH_ACTIVITY_RELOAD_SKATES);
			} else if(mSkates != null){
				//we're editing an existing skate
				Intent intent = new Intent(mTHActivity, SkateProfileActivity.class);				
				intent.putExtra("skate", mSkates.get(position-1));	
				startActivityForResult(intent, DalbeVel.TH_ACTIVITY_RELOAD_SKATES);
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();

        //set adapter items
        mSkates = mTH.getSkates();
        mSkatesAdapter.setItems(mSkates);
	}
	
	private final WebService.GetAccountSkatesListener mGetAccountSkatesListener = new WebService.GetAccountSkatesListener() {
		
		@Override
		public void onAfter(APIResult result, ArrayList<Skate> skates) {
			if (mTHActivity.maybeHandleResult(result)) {
				return;
			}
			
			mTHActivity.stopActivityIndicator();
			
			if(result.statusCode == WebService.API_STATUS_OK && result.success) {
				//round trip success
				//set on Object
				mTH.setSkates(skates);
				
				//set locally
				mSkates = skates;
				
				//set the adapater items
				mSkatesAdapter.setItems(mSkates);
				return;
			}
			
			//problem
			mTHActivity.stopActivityIndicator();
			//get the message
            final String messageString = "There was a problem, please try again later.";

			//alert bad signin
			new AlertDialog.Builder(mTHActivity)
    		.setTitle("Failed")
    		.setMessage(messageString)
    		.setIcon(R.drawable.ic_launcher)
    		.setNeutralButton("Ok", null)
    		.show();		
		}
	};
}
