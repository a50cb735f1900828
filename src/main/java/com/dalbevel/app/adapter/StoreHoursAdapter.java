/*
 * Binds a list of StoreHoursItem objects to two-column rows of day and hours. setItems swaps the
 * list and redraws; getCount reports 0 until it is called.
 */
package com.dalbevel.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbevel.app.R;
import com.dalbevel.app.DalbeVelApp;
import com.dalbevel.app.model.StoreHoursItem;

import java.util.ArrayList;

public class StoreHoursAdapter extends THBaseAdapter {

	private ArrayList<StoreHoursItem> mHours;
	
	public StoreHoursAdapter(Activity context) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}
	
	public void setItems(ArrayList<StoreHoursItem> hours) {
		mHours = hours;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (mHours != null ? mHours.size() : 0);
	}

	@Override
	public StoreHoursItem getItem(int position) {
		return mHours.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// A row is inflated only when there is no recycled view. Recycled rows reuse the
			// holder stored with setTag and keep the fonts set when they were first inflated.
			convertView = mInflater.inflate(R.layout.list_row_store_hour_item, null);
			holder = new ViewHolder();
			holder.tvDay = (TextView) convertView.findViewById(R.id.tvDay);
			holder.tvHour = (TextView) convertView.findViewById(R.id.tvHour);
			
			convertView.setTag(holder);
			
			// Override Fonts
			Activity parentActivity = (Activity) mContext;
			DalbeVelApp app = (DalbeVelApp) parentActivity.getApplication();
			app.overrideFonts(mContext, convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		StoreHoursItem storeHour = getItem(position);
		
		// Both fields are set on every bind, so a recycled row never keeps text from another day.
		holder.tvDay.setText(storeHour.day);
		holder.tvHour.setText(storeHour.hour);

		return convertView;
	}
	
	class ViewHolder {
		TextView tvDay;
		TextView tvHour;
	}
}
