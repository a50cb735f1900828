package com.dalbevel.app.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

/**
 * A count badge added to its target's parent and drawn over the target's top-right corner.
 * Hidden until show is called.
 */
public class BadgeView extends TextView {

	private final View mTarget;
	private float mOffsetX;
	private float mOffsetY;

	public BadgeView(Context context, View target) {
		super(context);
		mTarget = target;

		float density = getResources().getDisplayMetrics().density;
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(8 * density);
		setBackground(background);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(12);
		int padding = (int) (5 * density);
		setPadding(padding, 0, padding, 0);
		setVisibility(GONE);

		((ViewGroup) target.getParent()).addView(this, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A badge sizes to its text, whatever room the parent has left.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		super.onMeasure(unspecified, unspecified);
	}

	/**
	 * Moves the badge by x pixels from the target's top-right corner.
	 */
	@Override
	public void setX(float x) {
		mOffsetX = x;
		requestLayout();
	}

	/**
	 * Moves the badge by y pixels from the target's top-right corner.
	 */
	@Override
	public void setY(float y) {
		mOffsetY = y;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		super.setX(mTarget.getRight() - getWidth() + mOffsetX);
		super.setY(mTarget.getTop() + mOffsetY);
	}

	public void show() {
		show(false);
	}

	public void show(boolean animate) {
		setVisibility(VISIBLE);
		if (animate) {
			startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
		}
	}

	public void hide() {
		setVisibility(GONE);
	}
}
