package com.dalbevel.app.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dalbevel.app.model.Message;

/**
 * Turns a fling on a message's row into a swipe callback and a tap into onSingleTap, each given the
 * row's message.
 */
public abstract class MessageOnSwipeTouchListener implements View.OnTouchListener {

	private final Message mMessage;
	private GestureDetector mGestureDetector;

	private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// Taking the down event lets the detector see the rest of the gesture.
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			onSingleTap(mMessage);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			float dx = e2.getX() - e1.getX();
			float dy = e2.getY() - e1.getY();
			if (Math.abs(dx) > Math.abs(dy)) {
				if (dx > 0) {
					onSwipeRight(mMessage);
				} else {
					onSwipeLeft(mMessage);
				}
			} else if (dy > 0) {
				onSwipeBottom(mMessage);
			} else {
				onSwipeTop(mMessage);
			}
			return true;
		}
	};

	public MessageOnSwipeTouchListener(Message message) {
		mMessage = message;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Built on first touch, since the constructor has no context.
		if (mGestureDetector == null) {
			mGestureDetector = new GestureDetector(v.getContext(), mGestureListener);
		}
		return mGestureDetector.onTouchEvent(event);
	}

	public abstract void onSwipeLeft(Message message);

	public abstract void onSwipeRight(Message message);

	public abstract void onSwipeTop(Message message);

	public abstract void onSwipeBottom(Message message);

	public abstract void onSingleTap(Message message);
}
