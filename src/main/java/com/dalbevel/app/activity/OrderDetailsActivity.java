/*
 * Shows one order passed in the launching intent's extras under "com.dalbevel.mobile.order".
 * onCreate reads it and sets up the list and adapter, and for a signed-in user starts a fetch
 * whose listener replaces the order with the server's copy and calls loadOrder. loadOrder builds a
 * header whose layout depends on the order type, then lists the order's items followed by its
 * shipments. Tapping a shipment whose tracking number starts with 1Z opens a tracking page in the
 * browser, and the pending fetch is cancelled in onDestroy.
 */
package com.dalbevel.app.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevel.app.R;
import com.dalbevel.app.DalbeVel;
import com.dalbevel.app.adapter.Listable;
import com.dalbevel.app.adapter.OrderDetailsAdapter;
import com.dalbevel.app.api.WebService;
import com.dalbevel.app.model.APIResult;
import com.dalbevel.app.model.Order;
import com.dalbevel.app.model.PushNotification;
import com.dalbevel.app.model.Shipment;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class OrderDetailsActivity extends THActivity {

	private Order mOrder;
	private View mHeaderView;
	private ListView mOrderDetails;
	private OrderDetailsAdapter mOrderDetailsAdapter;
	private AsyncTask<?, ?, ?> mGetOrderTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);

		Bundle b = getIntent().getExtras();
		// The passed order is used as the request for the fetch; nothing is drawn from it until
		// the fetch succeeds and loadOrder runs.
		mOrder = b.getParcelable("com.dalbevel.mobile.order");

		// initUI must run first so the list and adapter exist by the time the listener calls
		// loadOrder.
		initUI();
		
		//Only fetch the full order if the user is signed in
		if (mApp.dalbeVel.isAuthenticated) {
			startActivityIndicator();

			WebService ws = mApp.dalbeVel.getWebService();
			// The task is kept so onDestroy can cancel it.
			mGetOrderTask = ws.getOrder(mOrder, mGetOrderListener);
		}
	}
	
	@Override
    protected void initUI() {
		super.initUI();
		
		//Load Listviews
		mOrderDetails = (ListView) findViewById(R.id.lvOrderDetails);
		
		//Initiate Adapters
		mOrderDetailsAdapter = new OrderDetailsAdapter(this);
	}

	/**
	 * Field initializers run when the activity is constructed, so this listener exists before
	 * onCreate passes it to getOrder.
	 */
	private final WebService.GetOrderListener mGetOrderListener = new WebService.GetOrderListener() {
	    @Override
	    public void onAfter(APIResult result, Order order) {
	        // There was a processing error, expired session
	        if (maybeHandleResult(result))
	            return;

	        stopActivityIndicator();

	        // Both the HTTP status and the API's success flag must pass; if either fails, a
	        // generic dialog is shown and the current order and list stay as they were.
	        if (result.statusCode != WebService.API_STATUS_OK
	                || result.success == false) {
	            // We failed somewhere, or the REST API failed
	            String messageString = "There was a problem, please try again later.";

	            new AlertDialog.Builder(OrderDetailsActivity.this)
	                .setTitle("Failed")
	                .setMessage(messageString)
	                .setIcon(R.drawable.ic_launcher)
	                .setNeutralButton("Ok", null)
	                .show();

	            return;
	        }
	        
	        // TASK SUCCESS - show the order
            mOrder = order;
	        loadOrder();
	    }
	};

	/**
	 * Can run more than once, so the old header is removed first to keep the list from stacking a
	 * second one.
	 */
	private void loadOrder() {
		//Populate headers
		if (mHeaderView != null) {
			mOrderDetails.removeHeaderView(mHeaderView);
		}
		
		LayoutInflater inflator = LayoutInflater.from(this);
		// Store orders show transaction number, phone and address, and web orders show status and
		// email; both then get number, total and date below.
		if (mOrder.orderType == Order.TYPE_STORE) {
			//Inflate store layout
			mHeaderView = inflator.inflate(R.layout.header_store_order_detail, null);
			
			//Customize/Populate header view
			((TextView) mHeaderView.findViewById(R.id.tvTransaction)).setText(String.valueOf(mOrder.transactionNumber));
			((TextView) mHeaderView.findViewById(R.id.tvStorePhone)).setText(mOrder.locationPhone);
			((TextView) mHeaderView.findViewById(R.id.tvStoreAddress)).setText(mOrder.getAddress());
		} else if(mOrder.orderType == Order.TYPE_WEB) {
			mHeaderView = inflator.inflate(R.layout.header_web_order_detail, null);
			
			((TextView) mHeaderView.findViewById(R.id.tvOrderStatus)).setText(mOrder.orderStatus);
			((TextView) mHeaderView.findViewById(R.id.tvEmail)).setText(mOrder.orderEmail);
		}

		((TextView) mHeaderView.findViewById(R.id.tvOrderNumber)).setText(mOrder.orderNumber);
		// The currency symbol and grouping come from the device's default locale.
		NumberFormat format = NumberFormat.getCurrencyInstance();
		((TextView) mHeaderView.findViewById(R.id.tvOrderTotal)).setText(format.format(mOrder.orderAmount));
		((TextView) mHeaderView.findViewById(R.id.tvOrderDate)).setText(mOrder.orderDate.toString());
		
		//Add headerView to ListView
		mOrderDetails.addHeaderView(mHeaderView);
		
		ArrayList<Listable> listableItems = new ArrayList<Listable>(mOrder.shipments.size() + mOrder.orderItems.size());
		listableItems.addAll(mOrder.orderItems);
		// Inserting at orderItems.size() appends, so shipments follow every item; with 3 items and
		// 2 shipments, indexes 0 to 2 are items and 3 to 4 are shipments.
		listableItems.addAll(mOrder.orderItems.size(), mOrder.shipments);

		mOrderDetailsAdapter.setItems(listableItems);
		
		mOrderDetails.setAdapter(mOrderDetailsAdapter);
		mOrderDetails.setOnItemClickListener(mOnItemClickListener);
		
		//Load Fonts
		mApp.overrideFonts(this, mHeaderView);
	}
	
	private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The header takes list position 0, so position 1 maps to adapter index 0.
			Listable item = mOrderDetailsAdapter.getItem(position - 1); //Header
			if (item instanceof Shipment) {
				Shipment s = (Shipment) item;
				
		        //1Z - UPS
				if (s.trackingNumber.startsWith("1Z") || s.trackingNumber.startsWith("1z")) {
				    mTH.sendEvent(DalbeVel.GA_SCREEN_ORDER_DETAIL, DalbeVel.GA_EVT_TRACK_SHIPPING);
				    
				    // Locale.US keeps the upper-cased letters in plain ASCII whatever the device
				    // locale, before they are appended to the query string.
				    Uri trackingUri = Uri.parse("http://wwwapps.ups.com/WebTracking/track?track=yes&trackNums=" + s.trackingNumber.toUpperCase(Locale.US));
				    Intent browserIntent = new Intent(Intent.ACTION_VIEW, trackingUri);
				    startActivity(browserIntent);
				}
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//Ensure user is signed in
		if (!mApp.dalbeVel.isAuthenticated) {
			logoff();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		cancelTask(mGetOrderTask);
	}
	
	/**
	 * Runs when the fetch finishes, so any push notification that opened this screen appears only
	 * after the order loads, and only while a processing dialog exists.
	 */
	@Override
	public void stopActivityIndicator() {
	    if (mProcessingDialog != null) {
	    	mProcessingDialog.dismiss();
	    	
	    	//If a notification was provided, display that notification
            Bundle b = getIntent().getExtras();
            if (b.containsKey("com.dalbevel.mobile.notification")) {
                PushNotification pushNotification = b.getParcelable("com.dalbevel.mobile.notification");
		        new AlertDialog.Builder(OrderDetailsActivity.this)
		           .setTitle(pushNotification.getTitle())
		           .setMessage(pushNotification.getAlert())
		           .setIcon(R.drawable.ic_launcher)
		           .setNeutralButton("OK", null)
		           .show();
            }
	    }
	}
}
