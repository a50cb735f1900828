/*
 * Draws a 270-degree ring gauge: a white arc for the full track and a red arc over it. The red arc
 * sweeps 270 degrees times the shown fraction. setRewardsPercentage sets the target fraction and
 * either draws it at once or starts timerRunnable on the shared Handler. The runnable raises the
 * shown fraction every 100 ms and redraws until it reaches the target. Arc bounds are computed
 * once, on the first draw with a nonzero size.
 */
package com.dalbevel.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class RewardsView extends View {

	Paint whitePaint, redPaint;
	RectF whiteArcRect, redArcRect, innerArcRect;

	/**
	 * mViewRewardPercent is the fraction currently drawn. rewardsPercentage is the target, capped
	 * at 1.
	 */
	private float mViewRewardPercent = 0.f;
	private float rewardsPercentage = 0.f;
	Handler timerHandler = new Handler();
	Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			// Each step adds 0.05, so a target of 0.3 takes roughly six steps at 100 ms each. The
			// value is then clamped so the arc never overshoots the target.
			mViewRewardPercent += 0.05f;
			if (mViewRewardPercent >= rewardsPercentage) {
				mViewRewardPercent = rewardsPercentage;
				invalidate();
				timerHandler.removeCallbacks(timerRunnable);
			} else {
				invalidate();
				timerHandler.postDelayed(this, 100);
			}
		}
	};

	public RewardsView(Context context) {
		super(context);
		init();
	}

	public RewardsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RewardsView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		whitePaint = new Paint();
		whitePaint.setDither(true);
		whitePaint.setAntiAlias(true);
		whitePaint.setStrokeWidth(25.f);
		whitePaint.setColor(Color.WHITE);
		whitePaint.setStyle(Paint.Style.STROKE);
		whitePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		redPaint = new Paint();
		redPaint.setDither(true);
		redPaint.setAntiAlias(true);
		redPaint.setStrokeWidth(25.f);
		redPaint.setColor(0xFFE21B23);
		redPaint.setStyle(Paint.Style.STROKE);
		redPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int vWidth = getWidth();
		int vHeight = getHeight();

		if (vWidth != 0 && vHeight != 0) {

			// The rect is inset by half the stroke width so the stroke stays inside the view. For
			// example, a 200x200 view with a 25 px stroke gives bounds 12.5 to 187.5. Because the
			// rects are cached, a later resize does not move them.
			if (whiteArcRect == null) {
				whiteArcRect = new RectF(whitePaint.getStrokeWidth() / 2, whitePaint.getStrokeWidth() / 2, vWidth
						- whitePaint.getStrokeWidth() / 2, vHeight - whitePaint.getStrokeWidth() / 2);
			}

			if (redArcRect == null) {
				redArcRect = new RectF(redPaint.getStrokeWidth() / 2, redPaint.getStrokeWidth() / 2, vWidth
						- redPaint.getStrokeWidth() / 2, vHeight - redPaint.getStrokeWidth() / 2);
			}
		}

		if (whiteArcRect != null) {
			// In canvas angles, which run clockwise from three o'clock, the arc starts at 135°
			// (lower left) and ends at 45° (lower right), leaving the bottom quarter open.
			canvas.drawArc(whiteArcRect, 135.f, 270.f, false, whitePaint);
		}

		if (redArcRect != null) {
			canvas.drawArc(redArcRect, 135.f, 270.f * mViewRewardPercent, false, redPaint);
		}
	}

	// Clamps the percentage to 1 and animates the red arc up from 0, or sets it at once
	public void setRewardsPercentage(float value, boolean animated) {
		if (value > 1) {
			rewardsPercentage = 1;
		} else {
			rewardsPercentage = value;
		}
		// An animated call starts the arc from empty. Otherwise it jumps straight to the target.
		mViewRewardPercent = animated ? 0.f : rewardsPercentage;

		// Restarts the fill from 0 after 30 ms, in place of one still running.
		timerHandler.removeCallbacks(timerRunnable);
		if (animated) {
			timerHandler.postDelayed(timerRunnable, 30);
		} else {
			invalidate();
		}
	}

	/**
	 * Sets the stroke width to 10 scaled by density, so density 2 gives 20 px. Arc rects already
	 * cached by an earlier draw keep their old inset.
	 */
	public void setDensity(float density) {
		whitePaint.setStrokeWidth(10.f * density);
		redPaint.setStrokeWidth(10.f * density);
		invalidate();
	}
}
