/*
 * Binds a list of Message objects to rows that show an icon, subject, short description, formatted
 * push date and an unread marker, and gives each row a touch listener for swipes and taps. A tap
 * marks the message read through mTH and the web service, then opens an order, store or message
 * detail screen depending on the kind of message. A left swipe, or a tap whose detail screen can't
 * be built, stores the message in selectedMessage and shows a YES/CANCEL dialog whose YES button
 * runs the shared delete listener. The read path and the delete path both end in
 * sendBroadcastMessageCountChanged, which sends a local "message_count_changed" broadcast and
 * reloads the rows from mTH.getMessages().
 */
package com.dalbevel.app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbevel.app.R;
import com.dalbevel.app.DalbeVel;
import com.dalbevel.app.DalbeVelApp;
import com.dalbevel.app.activity.MessageDetailActivity;
import com.dalbevel.app.activity.OrderDetailsActivity;
import com.dalbevel.app.activity.StoreDetailActivity;
import com.dalbevel.app.listener.MessageOnSwipeTouchListener;
import com.dalbevel.app.model.Message;
import com.dalbevel.app.model.Order;
import com.dalbevel.app.model.Store;
import com.dalbevel.app.utility.ImageDownloader;
import com.dalbevel.app.utility.Utilities;

import java.util.ArrayList;

import timber.log.Timber;

public class MessagesAdapter extends THBaseAdapter {
	
	private static final String TAG = "MessagesAdapter";
	
	/**
	 * Null until setItems is called; getCount then reports 0, but getItem expects a non-null list
	 * and an index in range.
	 */
	private ArrayList<Message> mMessages;
	/**
	 * Written just before either dialog is shown and read later, when YES is pressed. Because one
	 * field serves every row, the delete acts on whichever message opened a dialog most recently.
	 */
	private Message selectedMessage = null;
	
	public MessagesAdapter(Activity context, DalbeVel th) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mTH = th;
	}
	
	/**
	 * Keeps the caller's list reference, so changes the caller makes to that list show up only
	 * after another notifyDataSetChanged.
	 */
	public void setItems(ArrayList<Message> messages) {
		mMessages = messages;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return (mMessages != null ? mMessages.size() : 0);
	}

	@Override
	public Message getItem(int position) {
		return mMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A fresh downloader is configured on every bind, for recycled rows as well as new ones.
		ImageDownloader imageDownloader = new ImageDownloader();
		imageDownloader.setMode(ImageDownloader.Mode.CORRECT);
		imageDownloader.setOptimizeImage(true);

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_row_message, null);
			holder = new ViewHolder();
			holder.ivMessageType = (ImageView) convertView.findViewById(R.id.ivMessageType);
			holder.tvSubject = (TextView) convertView.findViewById(R.id.tvSubject);
			holder.tvShortDescription = (TextView) convertView.findViewById(R.id.tvShortDescription);
			holder.tvPushDate = (TextView) convertView.findViewById(R.id.tvPushDate);
			holder.ivUnreadIcon = (ImageView) convertView.findViewById(R.id.ivUnreadIcon);
			
			convertView.setTag(holder);
			
			// Override Fonts
			Activity parentActivity = (Activity) mContext;
			// Fonts are overridden only when a row is first inflated, because recycled rows keep
			// them. This cast needs mContext to be an Activity whose application is a
			// DalbeVelApp.
			DalbeVelApp app = (DalbeVelApp) parentActivity.getApplication();
			app.overrideFonts(mContext, convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Message message = getItem(position);
		
		if (message.iconUrl != null) {
			Timber.v("url: "+message.iconUrl);
			imageDownloader.download(message.iconUrl, holder.ivMessageType, null);
		} else {
			// Clearing both the tag and the drawable keeps a recycled row from showing the icon of
			// the message it displayed before.
			holder.ivMessageType.setTag(null);
			holder.ivMessageType.setImageDrawable(null);
		}
		
		holder.tvSubject.setText(message.subject);
		holder.tvShortDescription.setText(message.shortDescription);
		
		if (message.pushDate != null) {
			holder.tvPushDate.setText(Utilities.formatDate(message.pushDate));
		} else {
			// Set to empty rather than left alone, so a recycled row doesn't keep the previous
			// message's date.
			holder.tvPushDate.setText("");
		}
		
		if (message.isRead()) {
			// INVISIBLE keeps the icon's space, so the text lines up the same for read and unread
			// rows.
			holder.ivUnreadIcon.setVisibility(View.INVISIBLE);
		} else {
			holder.ivUnreadIcon.setVisibility(View.VISIBLE);
		}
		
		// A new listener is attached on each bind and replaces the old one, so gestures on a
		// recycled row act on the message now shown. Top and right swipes only log, and a bottom
		// swipe does nothing.
		convertView.setOnTouchListener(new MessageOnSwipeTouchListener(message) {
			public void onSwipeTop(Message message) {
				Timber.v(TAG + " onSwipeTop: " + message.messageId);				
			}
			public void onSwipeRight(Message message) {
				Timber.v(TAG + " onSwipeRight: " + message.messageId);
			}
			public void onSwipeLeft(Message message) {
				selectedMessage = message;
				
				String messageString = "Are you sure you want to permanently remove this message?";

				AlertDialog ad = new AlertDialog.Builder(mContext)
			    	.setTitle("Warning")
			    	.setMessage(messageString)
			    	.setIcon(R.drawable.ic_launcher)
			        .setPositiveButton("YES", mDialogRemoveOnClickListener)
				    .setNegativeButton("CANCEL", null)
					.create();
				
				ad.show();
				Timber.v(TAG + " onSwipeLeft: " + message.messageId);
			}
			public void onSwipeBottom(Message message) {
			}
			public void onSingleTap(Message message) {
				singleTap(message);
				Timber.v(TAG + " onSingleTap: " + message.messageId);
			}
		});

		return convertView;
	}
	
	/**
	 * Chooses the detail screen from the message kind. For a service-center message the intent
	 * stays null when mTH.getStore finds no store, which leads to the error dialog below.
	 */
	private void singleTap(Message message) {
		Intent intent = null;
		if (message.isUpdateForOrder()) {
			intent = new Intent(mContext, OrderDetailsActivity.class);
			Order order = mTH.getOrder(message.orderId);
			intent.putExtra("com.dalbevel.mobile.order", order);
		} else if (message.isUpdateForServiceCenter()) {
			Store store = mTH.getStore(message.locationId);
			if (store != null) {
				intent = new Intent(mContext, StoreDetailActivity.class);
				intent.putExtra("com.dalbevel.mobile.store", store);
			}
		} else {
			intent = new Intent(mContext, MessageDetailActivity.class);
			intent.putExtra("com.dalbevel.mobile.message", message);
		}
		
		// Requires mContext to be an Activity, as the constructor's parameter type ensures.
		Activity parentActivity = (Activity) mContext;
		
		//mark message as read
		mTH.markMessageAsRead(message);
		// The message is marked read before any screen opens, so the broadcast below already
		// reflects the new unread count.
		mTH.getWebService().messageRead(message.messageId, null);
		
		sendBroadcastMessageCountChanged();
		
		// A null intent means no detail screen could be built, so the user is offered deletion
		// instead.
		if (intent != null) { 
			//track message detail page
			mTH.sendEvent(DalbeVel.GA_SCREEN_MESSAGES_DETAIL, DalbeVel.GA_EVT_MESSAGE_DETAIL_VIEW);
			parentActivity.startActivity(intent);
		} else {
			selectedMessage = message;
			
			String messageString = "There was a problem loading the message details.  Would you like to delete the message?";
			AlertDialog ad = new AlertDialog.Builder(mContext)
				.setTitle("Error")
				.setMessage(messageString)
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton("YES", mDialogRemoveOnClickListener)
				.setNegativeButton("CANCEL", null)
				.create();

			ad.show();
		}
	}
	
	/**
	 * Shared by both dialogs. It removes selectedMessage from mTH, asks the web service to delete
	 * it by id, then refreshes the count and the list.
	 */
	private final DialogInterface.OnClickListener mDialogRemoveOnClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			Timber.v(TAG + " onClick delete a message");
			mTH.removeMessage(selectedMessage);
			mTH.getWebService().messageDelete(selectedMessage.messageId, null);
			sendBroadcastMessageCountChanged();
		}
	};
	
	/**
	 * Called after every read or delete. The broadcast tells listeners outside this adapter, and
	 * setItems replaces the rows with mTH's current list so read markers and removed rows redraw.
	 */
	private void sendBroadcastMessageCountChanged() {
		Timber.v(TAG + " Broadcasting message");
		Intent intent = new Intent("message_count_changed");
		// You can also include some extra data.
		intent.putExtra("message", "Message count changed");
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		setItems(mTH.getMessages());
	}

	/**
	 * Stored on each inflated row with setTag so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		ImageView ivMessageType;
		ImageView ivUnreadIcon;
		TextView tvSubject;
		TextView tvShortDescription;
		TextView tvPushDate;
	}
}
