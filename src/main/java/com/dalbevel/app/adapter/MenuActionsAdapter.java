/*
 * Builds the navigation menu from four parallel resource arrays of names, analytics events, links
 * and icons, all read by position. The links array decides the item count, so the other three must
 * have at least as many entries. Each link's URI scheme picks the row kind. "category" gives an
 * upper-cased, disabled header, while any other scheme gives a clickable action row with an icon.
 * The row titled "Messages" also gets a badge with the unread count from the DalbeVel helper.
 */
package com.dalbevel.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalbevel.app.R;
import com.dalbevel.app.DalbeVel;
import com.dalbevel.app.view.BadgeView;

import timber.log.Timber;

public class MenuActionsAdapter extends BaseAdapter {
	public static final String TAG = MenuActionsAdapter.class.getSimpleName();

	private final String[] mTitles;
	private final String[] mGAEvents;
	private final String[] mUrls;
	private final int[] mIcons;

	private final LayoutInflater mInflater;
	private Context context;
	private DalbeVel dalbeVel;

	private static final int VIEW_TYPE_CATEGORY = 0;
	private static final int VIEW_TYPE_SETTINGS = 1;
	private static final int VIEW_TYPE_SITES = 2;
	/**
	 * Three view types let ListView recycle header and action rows separately, so getView never
	 * receives a category layout as convertView for an action row.
	 */
	private static final int VIEW_TYPES_COUNT = VIEW_TYPE_SITES + 1;

	public MenuActionsAdapter(Context context, DalbeVel th) {

		mInflater = LayoutInflater.from(context);
		this.context = context;
		dalbeVel = th;

		final Resources res = context.getResources();
		mTitles = res.getStringArray(R.array.actions_names);
		mGAEvents = res.getStringArray(R.array.ga_events);
		mUrls = res.getStringArray(R.array.actions_links);

		final TypedArray iconsArray = res.obtainTypedArray(R.array.actions_icons);

		final int count = iconsArray.length();
		mIcons = new int[count];
		for (int i = 0; i < count; i++) {
			// Entries with no icon resource yield 0, which getView treats as no icon.
			mIcons[i] = iconsArray.getResourceId(i, 0);
		}

		// Returns the TypedArray to the system pool; it must not be read after this.
		iconsArray.recycle();
	}

	public String getGAEvent(int position) {
		return mGAEvents[position];
	}

	@Override
	public int getCount() {
		return mUrls.length;
	}

	@Override
	public Uri getItem(int position) {
		return Uri.parse(mUrls[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("DefaultLocale")
	public View getView(int position, View convertView, ViewGroup parent) {
		final int viewType = getItemViewType(position);
		ViewHolder holder;

		if (convertView == null) {
			if (viewType == VIEW_TYPE_CATEGORY) {
				convertView = mInflater.inflate(R.layout.category_list_item, parent, false);
			} else {
				convertView = mInflater.inflate(R.layout.action_list_item, parent, false);
			}
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(android.R.id.text1);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (viewType != VIEW_TYPE_CATEGORY) {
			final int iconResId = mIcons[position];
			if (iconResId != 0) {
				final Drawable icon = convertView.getContext().getResources()
						.getDrawable(iconResId);
				// The icon is forced to a 63 by 63 pixel square (3 × 21) whatever its own size;
				// setCompoundDrawables draws nothing sensible without explicit bounds.
				final int width = 3 * 21;
				final int height = 3 * 21;
				icon.setBounds(0, 0, width, height);
				holder.textView.setCompoundDrawables(icon, null, null, null);
			} else {
				holder.textView.setCompoundDrawables(null, null, null, null);
			}

			final String text = mTitles[position];
			holder.textView.setText(text);
			// The match is on the displayed title text, so the badge depends on that exact
			// resource string.
			if (text.equals("Messages")) {

				// A recycled row may still carry a badge from an earlier bind, so existing
				// BadgeViews in the parent are removed before a new one is added.
				ViewGroup g = (ViewGroup) holder.textView.getParent();
				for (int i = 0; i < g.getChildCount(); i++) {
					View view = g.getChildAt(i);
					if (view instanceof BadgeView) {
						Timber.d("Found the badgeview");
						g.removeView(view);
					}
				}

				// Init an empty badge
				BadgeView badge = new BadgeView(context, holder.textView);
				badge.setX(-50);
				badge.setY(32);

				// A positive unread count is shown as text, for example 3 shows "3"; zero hides
				// the badge.
				if (dalbeVel.getUnreadMessageCount() > 0) {
					badge.setText(Integer
							.toString(dalbeVel.getUnreadMessageCount()));
					badge.show();
				} else {
					badge.hide();
				}
			}
		} else {
			// Header titles are upper-cased with the default locale, which is what the
			// DefaultLocale suppression covers.
			final String text = mTitles[position].toUpperCase();
			holder.textView.setText(text);
		}

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPES_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		final Uri data = Uri.parse(mUrls[position]);
		final String scheme = data.getScheme();

		return "category".equals(scheme) ? VIEW_TYPE_CATEGORY : ("settings".equals(scheme) ? VIEW_TYPE_SETTINGS
				: VIEW_TYPE_SITES);
	}

	@Override
	public boolean isEnabled(int position) {
		// Category headers are disabled, so they cannot be clicked or selected.
		return getItemViewType(position) != VIEW_TYPE_CATEGORY;
	}

	private static class ViewHolder {
		private TextView textView;
	}
}
