/*
 * Binds a list of Skate objects to rows showing each skate's description and a marker when it is
 * the default skate. Rows alternate between gray and white backgrounds by position.
 */
package com.dalbevel.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbevel.app.R;
import com.dalbevel.app.DalbeVelApp;
import com.dalbevel.app.model.Skate;

import java.util.ArrayList;

public class SkatesAdapter extends THBaseAdapter {
	
	/**
	 * Null until setItems is called; getCount then reports 0.
	 */
	private ArrayList<Skate> mSkates;
	
	public SkatesAdapter(Activity context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void setItems(ArrayList<Skate> skates) {
		mSkates = skates;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (mSkates != null ? mSkates.size() : 0);
	}

	@Override
	public Skate getItem(int position) {
		return mSkates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_row_skate, null);
			holder = new ViewHolder();
			holder.llSkate = (LinearLayout) convertView.findViewById(R.id.llSkate);
			holder.ivDefaultSkate = (ImageView) convertView.findViewById(R.id.ivDefaultSkate);
			holder.tvSkateName = (TextView) convertView.findViewById(R.id.tvSkateName);

			convertView.setTag(holder);
			
			// Override Fonts
			Activity parentActivity = (Activity) mContext;
			DalbeVelApp app = (DalbeVelApp) parentActivity.getApplication();
			app.overrideFonts(mContext, convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Skate skate = getItem(position);
				
		if(skate.isDefault) {
			holder.ivDefaultSkate.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the marker's space, so names line up whether or not
			// a skate is the default.
			holder.ivDefaultSkate.setVisibility(View.INVISIBLE);
		}
		
		holder.tvSkateName.setText(skate.description);

		// Set on every bind, since a recycled row keeps its previous background. Even positions
		// are gray and odd ones white.
		if(position % 2 == 0) {
			holder.llSkate.setBackgroundResource(R.color.th_row_background_gray); 
		} else {
			holder.llSkate.setBackgroundResource(R.color.white);
		}
		
		return convertView;
	}

	class ViewHolder {
		LinearLayout llSkate;
		ImageView ivDefaultSkate;
		TextView tvSkateName;
	}
}
