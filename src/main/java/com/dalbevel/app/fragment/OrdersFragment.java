/*
 * Shows the user's past orders below an advertisement header. Orders are fetched through
 * WebService.getOrders only when mTH has none cached, and a successful result is stored back on
 * mTH. initUI, run from onCreateView, creates the adapter and the header before any orders are
 * set. The item listener maps list positions past the header onto mOrders. Users who are not
 * authenticated are logged off instead.
 */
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
import com.dalbevel.app.activity.AdvertisementActivity;
import com.dalbevel.app.activity.OrderDetailsActivity;
import com.dalbevel.app.adapter.OrdersAdapter;
import com.dalbevel.app.api.WebService;
import com.dalbevel.app.model.APIResult;
import com.dalbevel.app.model.Order;
import com.dalbevel.app.utility.ImageDownloader;

import java.util.ArrayList;

public class OrdersFragment extends THScreenFragment {

	public static final String TAG = OrdersFragment.class.getSimpleName();
	private static final String SCHEME = "settings";
	private static final String AUTHORITY = "orders";
	public static final Uri URI = new Uri.Builder().scheme(SCHEME).authority(AUTHORITY).build();

	private OrdersAdapter mOrdersAdapter;
	private AsyncTask<?, ?, ?> mGetOrdersTask;
	private ArrayList<Order> mOrders;
		
	//
	// Users tapped on an order item
	//
	private final AdapterView.OnItemClickListener lvOrdersOnItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			//Handle an attempt to TAP on the advertisement
			if(position == 0){
				if(mTH.adInfo == null) return; // no ad loaded, nothing to open
				Intent i = new Intent(mTHActivity, AdvertisementActivity.class);
				startActivity(i);	
			}
			//Handle the order tap
			else {
				
				Intent intent = new Intent(mTHActivity, OrderDetailsActivity.class);
				// The ad header takes position 0, so list positions run one ahead of mOrders: a
				// tap at position 3 opens mOrders.get(2).
				intent.putExtra("com.dalbevel.mobile.order", mOrders.get(position - 1));
				startActivity(intent);
			}
		}
		
	};

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_orders, container, false);
		initUI(v);

		// A cached order list is shown at once; otherwise the activity indicator runs until the
		// listener stops it.
		if(mTH.isAuthenticated) {
			if(!mTH.hasOrders()) {
				mTHActivity.startActivityIndicator();
				WebService ws = mTH.getWebService();
				mGetOrdersTask = ws.getOrders(mGetOrdersListener);
			} else {
				mOrders = mTH.getOrders();
				// mOrdersAdapter exists at this point because initUI, called above, creates it.
				mOrdersAdapter.setItems(mOrders);
			}

		} else { 
			mTHActivity.logoff();
		}

		return v;
	}

	@Override
	public void onDestroy() {
		// A fetch still running ends with this screen, and so does its indicator.
		if(mGetOrdersTask != null && mGetOrdersTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTHActivity.stopActivityIndicator();
		}
		cancelTask(mGetOrdersTask);
		super.onDestroy();
	}

	@Override
	protected void initUI(View v){
		super.initUI(v);

		mOrdersAdapter = new OrdersAdapter(mTHActivity);

		ListView lv = (ListView)v.findViewById(R.id.lvOrders);
		lv.setOnItemClickListener(lvOrdersOnItemClickListener);

		//Add the header
    	ImageView ivAd = (ImageView)LayoutInflater.from(mTHActivity).inflate(R.layout.header_advertisement, null);
    	// Reserves banner height at 0.3125 of the screen width, so a screen 1080 pixels wide gets
    	// 337 after the int cast truncates 337.5.
    	ivAd.setMinimumHeight((int)(mTHActivity.getResources().getDisplayMetrics().widthPixels * 0.3125));
    	ImageDownloader imageDownloader = new ImageDownloader();
    	// The header is added before setAdapter below, an order ListView requires on older
    	// platform versions.
    	lv.addHeaderView(ivAd);
    	
    	//Get the metrics for the density of the screen dots per inch
		DisplayMetrics metrics = new DisplayMetrics();

		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// The header stays empty while mTH.adInfo has not loaded.
		if(mTH.adInfo != null) {
			// The inline ad's medium image URL is picked by screen density.
			imageDownloader.download(mTH.adInfo.getInlineAdInfo().getMediumURL(metrics.densityDpi), ivAd, null);
		}
		
		lv.setAdapter(mOrdersAdapter);
	}
	
	private final WebService.GetOrdersListener mGetOrdersListener = new WebService.GetOrdersListener() {

		@Override
		public void onAfter(APIResult ar, ArrayList<Order> orders) {

			// base call will handle common errors
			boolean handledByBase = mTHActivity.maybeHandleResult(ar);
			
			if (!handledByBase) {

				mTHActivity.stopActivityIndicator();

				if(ar.statusCode == WebService.API_STATUS_OK && ar.success) {
					// A successful fetch updates the cache on mTH, so later visits skip the
					// request.
					mTH.setOrders(orders);
					mOrders = orders;
					mOrdersAdapter.setItems(mOrders);
				} else {
					mTHActivity.stopActivityIndicator();
					// Any other status, or a false success flag, ends in a generic Failed dialog
					// with a single Ok button.
					String messageString = "There was a problem, please try again later.";
					AlertDialog.Builder alertDlgB = new AlertDialog.Builder(mTHActivity)
							.setTitle("Failed")
							.setMessage(messageString)
							.setIcon(R.drawable.ic_launcher)
							.setNeutralButton("Ok", null);
					alertDlgB.show();
				}
			}
		}

	};
}
