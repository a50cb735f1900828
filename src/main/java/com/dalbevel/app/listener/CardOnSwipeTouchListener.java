package com.dalbevel.app.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dalbevel.app.model.Card;

/**
 * Turns a fling on a card's row into a swipe callback and a tap into onSingleTap, each given the
 * row's card.
 */
public abstract class CardOnSwipeTouchListener implements View.OnTouchListener {

	private final Card mCard;
	private GestureDetector mGestureDetector;

	private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// Taking the down event lets the detector see the rest of the gesture.
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			onSingleTap(mCard);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			float dx = e2.getX() - e1.getX();
			float dy = e2.getY() - e1.getY();
			if (Math.abs(dx) > Math.abs(dy)) {
				if (dx > 0) {
					onSwipeRight(mCard);
				} else {
					onSwipeLeft(mCard);
				}
			} else if (dy > 0) {
				onSwipeBottom(mCard);
			} else {
				onSwipeTop(mCard);
			}
			return true;
		}
	};

	public CardOnSwipeTouchListener(Card card) {
		mCard = card;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Built on first touch, since the constructor has no context.
		if (mGestureDetector == null) {
			mGestureDetector = new GestureDetector(v.getContext(), mGestureListener);
		}
		return mGestureDetector.onTouchEvent(event);
	}

	public abstract void onSwipeLeft(Card card);

	public abstract void onSwipeRight(Card card);

	public abstract void onSwipeTop(Card card);

	public abstract void onSwipeBottom(Card card);

	public abstract void onSingleTap(Card card);
}
