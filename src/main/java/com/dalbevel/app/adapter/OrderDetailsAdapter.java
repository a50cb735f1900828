/*
 * Shows an order's OrderItem and Shipment entries, held as Listable, in one list whose row layout
 * has a block for each kind, with only the matching block visible. setItems finds the index of the
 * first Shipment and stores it in indexOfFirstShipment. getView then puts an "Items" header on
 * position 0 and a "Shipments" header on that index, and hides the header on every other row.
 * Prices are formatted as US currency.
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
import com.dalbevel.app.model.OrderItem;
import com.dalbevel.app.model.Shipment;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class OrderDetailsAdapter extends THBaseAdapter {

	private ArrayList<Listable> mOrderDetails;
	private NumberFormat mCurrencyFormat;
	/**
	 * Integer.MIN_VALUE means the list has no Shipment. The value is recomputed on every setItems
	 * call.
	 */
	private Integer indexOfFirstShipment;
	
	public OrderDetailsAdapter(Activity context) {
		mInflater = LayoutInflater.from(context);
		mCurrencyFormat = NumberFormat.getCurrencyInstance(Locale.US);
		mContext = context;
	}

	/**
	 * The list must not be null, since its size is read right away. For [item, item, shipment,
	 * shipment] the scan stops at 2, so headers appear on rows 0 and 2.
	 */
	public void setItems(ArrayList<Listable> orderDetails) {
		mOrderDetails = orderDetails;
		indexOfFirstShipment = Integer.MIN_VALUE;
		 
		for (int i=0; i<mOrderDetails.size(); i++) {
			Listable orderDetail = mOrderDetails.get(i);
			if (orderDetail instanceof Shipment) {
				indexOfFirstShipment = i;
				break;
			}
		}
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return (mOrderDetails != null ? mOrderDetails.size() : 0);
	}

	/**
	 * Returns null for an empty list or an index out of range instead of throwing, since the
	 * exception is caught and item stays null.
	 */
	@Override
	public Listable getItem(int position) {
		Listable item = null;
		if (mOrderDetails.isEmpty()) {
			return null;
		}
		try {
			item = mOrderDetails.get(position);
		} catch(IndexOutOfBoundsException e) {
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_row_order_detail, null);
			holder = new ViewHolder();
			holder.tvSectionHeader = (TextView) convertView.findViewById(R.id.tvSectionHeader);
			
			holder.llOrderItem = (LinearLayout) convertView.findViewById(R.id.llOrderItem);
			holder.tvItemName = (TextView) convertView.findViewById(R.id.tvItemName);
			holder.tvQuantity = (TextView) convertView.findViewById(R.id.tvQuantity);
			holder.tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			
			holder.llShipment = (LinearLayout) convertView.findViewById(R.id.llOrderShipment);
			holder.tvShipDate = (TextView) convertView.findViewById(R.id.tvShipDate);
			holder.tvTrackingNumber = (TextView) convertView.findViewById(R.id.tvTrackingNumber);

			convertView.setTag(holder);
			
			// Override Fonts
			Activity parentActivity = (Activity) mContext;
			DalbeVelApp app = (DalbeVelApp) parentActivity.getApplication();
			app.overrideFonts(mContext, convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		//if the first item, show items header
		if (position == 0) {
			// Position 0 always gets the "Items" header, whatever kind of entry sits there.
			holder.tvSectionHeader.setVisibility(View.VISIBLE);
			holder.tvSectionHeader.setText("   Items");
		} else {
			if((indexOfFirstShipment != Integer.MIN_VALUE) && (position == indexOfFirstShipment)) {
				holder.tvSectionHeader.setVisibility(View.VISIBLE);
				holder.tvSectionHeader.setText("   Shipments");
			} else {
				// GONE removes the header's space, so rows inside a section sit directly under one
				// another.
				holder.tvSectionHeader.setVisibility(View.GONE);
			}
		}
		
		Listable item = getItem(position);
		
		// Each branch shows one block and hides the other, because a recycled row may last have
		// shown the other kind. A null item matches neither branch.
		if (item instanceof OrderItem) {
			holder.llOrderItem.setVisibility(View.VISIBLE);
			holder.llShipment.setVisibility(View.GONE);
			holder.tvItemName.setText(((OrderItem) item).itemName);
			holder.tvQuantity.setText("Qty: " + ((OrderItem) item).quantityOrdered);
			holder.tvDescription.setText(((OrderItem) item).description);
			// For a price of 12.5 the US currency format gives "$12.50".
			holder.tvPrice.setText(mCurrencyFormat.format(((OrderItem) item).price));	
		} else if (item instanceof Shipment) {
			holder.llOrderItem.setVisibility(View.GONE);
			holder.llShipment.setVisibility(View.VISIBLE);
			holder.tvShipDate.setText(((Shipment) item).shipDate.toString());
			holder.tvTrackingNumber.setText(((Shipment) item).trackingNumber);
		}

		return convertView;
	}

	class ViewHolder {
		TextView tvSectionHeader;
		LinearLayout llOrderItem;
		TextView tvItemName;
		TextView tvQuantity;
		TextView tvDescription;
		TextView tvPrice;
		LinearLayout llShipment;
		TextView tvShipDate;
		TextView tvTrackingNumber;
	}

}
