/*
 * Binds a list of Order objects to rows showing order number, date, status and amount, with the
 * amount formatted as US currency. Rows alternate between a gray and a white background by
 * position.
 */
package com.dalbevel.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbevel.app.R;
import com.dalbevel.app.DalbeVelApp;
import com.dalbevel.app.model.Order;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class OrdersAdapter extends THBaseAdapter {

	/**
	 * Null until setItems is called; getCount then reports 0.
	 */
	private ArrayList<Order> mOrders;
	private NumberFormat mCurrencyFormat;
	
	public OrdersAdapter(Activity context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		// The US locale fixes the currency form whatever the device locale, so 1234.5 becomes
		// "$1,234.50".
		mCurrencyFormat = NumberFormat.getCurrencyInstance(Locale.US);
	}
	
	public void setItems(ArrayList<Order> items) {
		mOrders = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (mOrders != null ? mOrders.size() : 0);
	}

	@Override
	public Order getItem(int position) {
		return mOrders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_row_order, null);
			holder = new ViewHolder();
			holder.llOrder = (LinearLayout) convertView.findViewById(R.id.llOrder);
			holder.tvOrderNumber = (TextView) convertView.findViewById(R.id.tvOrderNumber);
			holder.tvOrderDate = (TextView) convertView.findViewById(R.id.tvOrderDate);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
			holder.tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);

			convertView.setTag(holder);
			
			// Override Fonts
			Activity parentActivity = (Activity) mContext;
			DalbeVelApp app = (DalbeVelApp) parentActivity.getApplication();
			app.overrideFonts(mContext, convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Order order = getItem(position);
		
		holder.tvOrderNumber.setText(order.orderNumber);
		holder.tvOrderDate.setText(order.orderDate.toString());
		holder.tvStatus.setText(order.orderStatus);
		holder.tvAmount.setText(mCurrencyFormat.format(order.orderAmount));
		
		// The background is set on every bind because recycled rows keep their last one. Position
		// 0 is gray, 1 is white, 2 is gray again.
		if(position % 2 == 0) {
			holder.llOrder.setBackgroundResource(R.color.th_row_background_gray); 
		} else {
			holder.llOrder.setBackgroundResource(R.color.white);
		}

		return convertView;
	}

	class ViewHolder {
		LinearLayout llOrder;
		TextView tvOrderNumber;
		TextView tvOrderDate;
		TextView tvStatus;
		TextView tvAmount;
	}
}
