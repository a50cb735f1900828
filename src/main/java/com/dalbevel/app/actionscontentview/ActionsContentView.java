package com.dalbevel.app.actionscontentview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * Side-menu container. Child 0 is the actions view and child 1 the content view, which covers the
 * actions until showActions moves it aside.
 */
public class ActionsContentView extends ViewGroup implements ContainerController {

	/** The spacing width is the part of the content still shown beside the actions. */
	public static final int SPACING_RIGHT_OFFSET = 0;
	/** The spacing width is the width of the shown actions. */
	public static final int SPACING_ACTIONS_WIDTH = 1;

	private final EffectsController mEffectsController;
	private int mSpacingType = SPACING_RIGHT_OFFSET;
	private int mSpacingWidth;
	private int mActionsSpacingWidth;
	private boolean mActionsShown;
	private boolean mIgnoreTouchEvents;

	public ActionsContentView(Context context) {
		this(context, null);
	}

	public ActionsContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mEffectsController = new EffectsController(context);
	}

	public void setSpacingType(int type) {
		mSpacingType = type;
		requestLayout();
	}

	public void setSpacingWidth(int width) {
		mSpacingWidth = width;
		requestLayout();
	}

	/**
	 * Sets how much of the actions stays visible while the content is shown.
	 */
	public void setActionsSpacingWidth(int width) {
		mActionsSpacingWidth = width;
		requestLayout();
	}

	public boolean isActionsShown() {
		return mActionsShown;
	}

	public void showActions() {
		mActionsShown = true;
		mEffectsController.apply(getChildAt(0));
		requestLayout();
	}

	public void showContent() {
		mActionsShown = false;
		requestLayout();
	}

	@Override
	public EffectsController.Effect[] getEffects() {
		return mEffectsController.getEffects();
	}

	@Override
	public void setEffects(int effect) {
		mEffectsController.setEffect(effect);
	}

	@Override
	public void setEffects(Animation animIn) {
		mEffectsController.setEffect(animIn);
	}

	@Override
	public boolean isIgnoringTouchEvents() {
		return mIgnoreTouchEvents;
	}

	@Override
	public void setIgnoreTouchEvents(boolean ignore) {
		mIgnoreTouchEvents = ignore;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return !mIgnoreTouchEvents && super.dispatchTouchEvent(ev);
	}

	private int getActionsWidth(int width) {
		return mSpacingType == SPACING_ACTIONS_WIDTH ? mSpacingWidth : width - mSpacingWidth;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);

		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		getChildAt(0).measure(MeasureSpec.makeMeasureSpec(getActionsWidth(width), MeasureSpec.EXACTLY), heightSpec);
		getChildAt(1).measure(MeasureSpec.makeMeasureSpec(width - mActionsSpacingWidth, MeasureSpec.EXACTLY), heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View actions = getChildAt(0);
		View content = getChildAt(1);
		actions.layout(0, 0, actions.getMeasuredWidth(), b - t);
		// Drawn after the actions, the content covers them except where it is moved aside.
		int left = mActionsShown ? actions.getMeasuredWidth() : mActionsSpacingWidth;
		content.layout(left, 0, left + content.getMeasuredWidth(), b - t);
	}
}
