package com.dalbevel.app.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a fling on a list row into a swipe callback and a tap into onSingleTap, each given the
 * row's item.
 */
public abstract class OnSwipeTouchListener<T> implements View.OnTouchListener {

	private final T mItem;
	private GestureDetector mGestureDetector;

	private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// Taking the down event lets the detector see the rest of the gesture.
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			onSingleTap(mItem);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			float dx = e2.getX() - e1.getX();
			float dy = e2.getY() - e1.getY();
			if (Math.abs(dx) > Math.abs(dy)) {
				if (dx > 0) {
					onSwipeRight(mItem);
				} else {
					onSwipeLeft(mItem);
				}
			} else if (dy > 0) {
				onSwipeBottom(mItem);
			} else {
				onSwipeTop(mItem);
			}
			return true;
		}
	};

	public OnSwipeTouchListener(T item) {
		mItem = item;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Built on first touch, since the constructor has no context.
		if (mGestureDetector == null) {
			mGestureDetector = new GestureDetector(v.getContext(), mGestureListener);
		}
		return mGestureDetector.onTouchEvent(event);
	}

	public abstract void onSwipeLeft(T item);

	public abstract void onSwipeRight(T item);

	public abstract void onSwipeTop(T item);

	public abstract void onSwipeBottom(T item);

	public abstract void onSingleTap(T item);
}
