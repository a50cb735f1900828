/*
 * Lists the signed-in user's orders under an advertisement header. onCreate reuses orders already
 * held by mApp.dalbeVel, or fetches them when there are none and stores the result there for later
 * visits; users who are not signed in are logged off. The header row opens the advertisement
 * screen when ad info is loaded, and each other row opens OrderDetailsActivity with the matching
 * order as an extra. The fetch task is cancelled in onDestroy.
 */
package com.dalbevel.app.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalbevel.app.R;
import com.dalbevel.app.adapter.OrdersAdapter;
import com.dalbevel.app.api.WebService;
import com.dalbevel.app.model.APIResult;
import com.dalbevel.app.model.Order;
import com.dalbevel.app.utility.ImageDownloader;

import java.util.ArrayList;

public class OrdersActivity extends THActivity {
	
	/**
	 * Must be the same list given to the adapter, because clicks index into it.
	 */
	private ArrayList<Order> mOrders;
	private OrdersAdapter mOrdersAdapter;
	private AsyncTask<?, ?, ?> mGetOrdersTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orders);
		
		initUI();

		if (mApp.dalbeVel.isAuthenticated) {
			if(!mApp.dalbeVel.hasOrders()) {
				startActivityIndicator();
				WebService ws = mApp.dalbeVel.getWebService();
				// The task is kept so onDestroy can cancel it.
				mGetOrdersTask = ws.getOrders(mGetOrdersListener);
			} else {
				mOrders = mApp.dalbeVel.getOrders();
				mOrdersAdapter.setItems(mOrders);
			}
		} else {
			logoff();
		}
	}
	
	@Override
    protected void initUI() {
		super.initUI();
		
		mOrdersAdapter = new OrdersAdapter(this);
		ListView lv = (ListView) findViewById(R.id.lvOrders);
		lv.setOnItemClickListener(mOrdersOnItemClickListener);

		ImageView ivAd = (ImageView) LayoutInflater.from(this).inflate(R.layout.header_advertisement, null);
		// The header spans the screen's width; its own width is still 0 before layout.
		ivAd.setMinimumHeight((int) (getResources().getDisplayMetrics().widthPixels * (5.0d/16.0d)));

		ImageDownloader imageDownloader = new ImageDownloader();
		// The header is added before setAdapter, so it becomes list position 0.
		lv.addHeaderView(ivAd);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		if (mTH.adInfo != null) {
			// densityDpi picks the image size for the screen; without ad info the header keeps its
			// minimum height but shows no image.
			imageDownloader.download(mTH.adInfo.getInlineAdInfo().getMediumURL(metrics.densityDpi), ivAd, null);
		}
		lv.setAdapter(mOrdersAdapter);
	}
	
	private final AdapterView.OnItemClickListener mOrdersOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View view, final int position, long id) {
        	if (position == 0) {
        		if (mTH.adInfo == null) return; // no ad loaded, nothing to open
        		Intent i = new Intent(OrdersActivity.this, AdvertisementActivity.class);
        		startActivity(i);
        	} else {
        		Intent intent = new Intent(OrdersActivity.this, OrderDetailsActivity.class);
        		// Subtracting 1 skips the header, so position 1 maps to mOrders index 0.
        		intent.putExtra("com.dalbevel.mobile.order", mOrders.get(position - 1));
        		startActivity(intent);
        	}
        }
    };
    
	private final WebService.GetOrdersListener mGetOrdersListener = new WebService.GetOrdersListener() {
	    @Override
	    public void onAfter(APIResult result, ArrayList<Order> orders) {
	        // There was a processing error, expired session
	        if (maybeHandleResult(result))
	            return;

	        stopActivityIndicator();

	        // Both checks must pass; otherwise the cache is left as it was and an error dialog is
	        // shown.
	        if (result.statusCode == WebService.API_STATUS_OK && result.success == true) {
	            // Store a copy
	            mApp.dalbeVel.setOrders(orders);
	            
	            // TASK SUCCESS - show orders
	            mOrders = orders;
	            mOrdersAdapter.setItems(mOrders);
	            return;
	            
	        } else {
	            stopActivityIndicator();

	            // We failed somewhere, or the REST API failed
	            String messageString = "There was a problem, please try again later.";

	            new AlertDialog.Builder(OrdersActivity.this)
	                    .setTitle("Failed")
	                    .setMessage(messageString)
	                    .setIcon(R.drawable.ic_launcher)
	                    .setNeutralButton("Ok", null).show();
	            
	            return;
	        }
	    }
	};
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		cancelTask(mGetOrdersTask);
	}
}
