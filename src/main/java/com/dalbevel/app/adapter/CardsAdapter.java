/*
 * List adapter for the user's cards, where each row's card type decides whether it shows a
 * sharpening count or a US-dollar balance. Every row gets a swipe listener bound to its card. A
 * single tap opens CardDetailActivity with that card, and a left swipe records it in selectedCard
 * and asks for confirmation. Confirming sends a removal request, and that request's success
 * callback removes the card from the list, publishes the list as mTH.cards and refreshes the view.
 * Until setItems supplies a list, the adapter reports zero rows.
 */
package com.dalbevel.app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbevel.app.R;
import com.dalbevel.app.DalbeVel;
import com.dalbevel.app.DalbeVelApp;
import com.dalbevel.app.activity.CardDetailActivity;
import com.dalbevel.app.api.WebService;
import com.dalbevel.app.listener.CardOnSwipeTouchListener;
import com.dalbevel.app.model.APIResult;
import com.dalbevel.app.model.Card;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import timber.log.Timber;

public class CardsAdapter extends THBaseAdapter {
	private static final String TAG = "CardsAdapter";

	private ArrayList<Card> mCards;
	private NumberFormat mCurrencyFormat;
	private NumberFormat mIntegerFormat;
	/**
	 * Card awaiting removal; set on a left swipe and read by both the YES listener and the removal
	 * callback, so a later swipe overwrites it.
	 */
	private Card selectedCard = null; // helper for deleting a card

	public CardsAdapter(Activity context, DalbeVel th) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mTH = th;
		// Fixed US formats: an amountLeft of 12.5 shows as $12.50 for a balance card and 1234
		// shows as 1,234 for a sharpening card.
		mCurrencyFormat = NumberFormat.getCurrencyInstance(Locale.US);
		mIntegerFormat = NumberFormat.getIntegerInstance(Locale.US);
	}

	public void setItems(ArrayList<Card> cards) {

		mCards = cards;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		// A null list before setItems counts as empty, so the ListView draws no rows.
		return mCards != null ? mCards.size() : 0;
	}

	@Override
	public Card getItem(int position) {

		return mCards.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Child views are looked up once per inflated row and cached in the tag; recycled rows
		// reuse that holder.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.list_row_card, null);

			holder = new ViewHolder();
			holder.llCard = (LinearLayout) convertView.findViewById(R.id.llCard);
			holder.ivCardType = (ImageView) convertView.findViewById(R.id.ivCardType);
			holder.tvAmountLeftLabel = (TextView) convertView.findViewById(R.id.tvAmountLeftLabel);
			holder.tvCardNumber = (TextView) convertView.findViewById(R.id.tvCardNumber);
			holder.tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);

			convertView.setTag(holder);

			// Fonts are applied only at inflation, since recycled rows keep them; mContext must be
			// an Activity whose application is a DalbeVelApp.
			Activity context = (Activity) mContext;
			DalbeVelApp app = (DalbeVelApp) context.getApplication();
			app.overrideFonts(mContext, convertView);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		Card c = getItem(position);

		holder.tvCardNumber.setText(String.valueOf(c.cardNumber));
		if (c.isSharpening) {
			holder.ivCardType.setImageResource(R.drawable.card_sharpen);
			holder.tvAmountLeftLabel.setText("Sharpenings Remaining");
			holder.tvAmount.setText(mIntegerFormat.format(c.amountLeft));
		} else {
			holder.ivCardType.setImageResource(R.drawable.card_skate);
			holder.tvAmountLeftLabel.setText("Balance");
			holder.tvAmount.setText(mCurrencyFormat.format(c.amountLeft));
		}

		// A new listener is attached on every bind, because a recycled view may now show a
		// different card than its old listener holds.
		convertView.setOnTouchListener(new CardOnSwipeTouchListener(c) {

			@Override
			public void onSwipeTop(Card c) {
				
				Timber.w(" onSwipeTop: " + c.cardNumber);
			}

			@Override
			public void onSwipeRight(Card c) {
				
				Timber.w(" onSwipeRight: " + c.cardNumber);
			}

			@Override
			public void onSwipeLeft(Card c) {
				
				selectedCard = c;
				String cardString = "Do you want to unassociate this card with your account?";
				// The YES button triggers removal through mDialogRemoveOnClickListener; CANCEL has
				// no listener and only closes the dialog.
				AlertDialog ad = new AlertDialog.Builder(mContext)
				.setTitle("Warning")
				.setMessage(cardString)
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton("YES", mDialogRemoveOnClickListener)
				.setNegativeButton("CANCEL", null)
				.create();
				ad.show();
				Timber.w(" onSwipeLeft: " + c.cardNumber);
			}

			@Override
			public void onSwipeBottom(Card c) {
			}

			@Override
			public void onSingleTap(Card c) {

				singleTap(c);
			}
		 });
	
		return convertView;
	}

	private final DialogInterface.OnClickListener mDialogRemoveOnClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			Timber.w(" onClick delete a card");  
			mTH.getWebService().removeCards(selectedCard, mRemoveCardsListener);
		}
	};	

	private final WebService.RemoveCardsListener mRemoveCardsListener = new WebService.RemoveCardsListener() {
		@Override
		public void onAfter(APIResult result) {
			// The list changes only when both the status is OK and the success flag is set;
			// otherwise the card stays shown.
			if (result.statusCode == WebService.API_STATUS_OK && result.success) {
				// Update the Card array
				// Removes the card from the list shown, which then becomes mTH.cards.
				mCards.remove(selectedCard);
				mTH.cards = mCards;
				notifyDataSetChanged();
			}
		}
	};

	private void singleTap(Card card) {
		Timber.w("singleTap for card: " + card.cardNumber);

		// call the Card Detail Activity
		Intent intent = new Intent(mContext, CardDetailActivity.class);
		intent.putExtra("com.dalbevel.mobile.card", card);
		Activity context = (Activity) mContext;
		if (intent != null) {
			context.startActivity(intent);
		}
	}

	/**
	 * Caches a row's child views so getView avoids repeated findViewById calls on recycled rows.
	 */
	class ViewHolder {
		LinearLayout llCard;
		ImageView ivCardType;
		TextView tvAmountLeftLabel;
		TextView tvCardNumber;
		TextView tvAmount;
	}
}
